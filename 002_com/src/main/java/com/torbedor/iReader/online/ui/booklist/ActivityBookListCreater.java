/*
 * This screen runs in one of two modes, chosen by an int extra. In create mode the user types a
 * name or picks one of the shelf's local folders to turn into a book list. In request mode the
 * user sends a list name with a description. onCreate loads the folder names from the database
 * into chapterEndShown, wires the input, the folder list and the request form, then shows the
 * section for the mode. Every create path runs through submitBookList, which gives BookListManager
 * a CreateBookListCallback; its runnables report back through a CreateCallback. The createdItems
 * list and the submitting flag are shared with the adapter and listener classes in this package.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dj.qinxian.R;
import com.dj.qinxian.booklist.BookListManager;
import com.dj.qinxian.booklist.CreateResult;
import com.dj.qinxian.floatwindow.FloatWindowRely;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.util.ArrayList;
import java.util.LinkedList;

public class ActivityBookListCreater extends ActivityBase {

    /**
     * These are the values for the CreateType extra; any other value makes onCreate finish the
     * screen at once.
     */
    public static final int TYPE_CREATE = 0;
    public static final int TYPE_REQUEST = 1;
    public static final String CREATE_TYPE_EXTRA = "CreateType";

    private EditText searchInput;
    private TextView createSubmitView;
    private View createBookListView;
    private View autoCreateView;
    private View autoCreateEmptyView;
    private View clearView;
    private View requestBookListView;
    private EditText requestNameInput;
    private EditText requestDescInput;
    private TextView requestSubmitView;
    /**
     * This is the toolbar's play-trend view, built and bound in assembleToolbar.
     */
    private PlayTrendsView hasPendingPage;
    /**
     * The field is package-private so that AutoCreateClickListener can reach the list's adapter
     * and read row names.
     */
    ListView folderListView;
    /**
     * This inline prompt sits under the name input; error callbacks show it for codes 31213 to
     * 31220, and the text watcher hides it on the next edit.
     */
    private TextView filterPromptView;

    private int createType;

    /**
     * Folder names from the shelf database, one per row of the auto-create list; the array stays
     * empty when the query gives null or nothing, and then the list section is swapped for its
     * empty view.
     */
    String[] chapterEndShown = new String[]{};

    private String emptyText = "";

    /**
     * Rows whose auto-create reply carried a code from 31213 to 31220; the list is null until the
     * adapter's getCount first runs and creates it.
     */
    ArrayList<CreatedItem> createdItems = null;

    /**
     * submitBookList sets this before calling BookListManager and CreateBookListCallback clears it
     * on error; while it is set, a new submit returns before sending anything.
     */
    boolean submitting = false;

    /**
     * The clear button is visible only while the input holds text, and any edit hides a visible
     * filter prompt so an old server message does not stay beside a changed name.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable searchContent) {
            // This guards edits that arrive before onCreate has looked up clearView, since the
            // watcher is attached first.
            if (clearView == null) {
                return;
            }
            if (searchContent.length() == 0) {
                clearView.setVisibility(View.GONE);
            } else {
                clearView.setVisibility(View.VISIBLE);
            }
            if (filterPromptView != null && filterPromptView.getVisibility() == View.VISIBLE) {
                filterPromptView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent extra defaults to -1, and only that value makes the saved state be read. With
        // no intent at all, createType keeps its field default 0, which is TYPE_CREATE, and the
        // saved state is skipped.
        Intent intent = getIntent();
        if (intent != null) {
            createType = intent.getIntExtra(CREATE_TYPE_EXTRA, -1);
        }
        if (createType == -1 && savedInstanceState != null) {
            createType = savedInstanceState.getInt(CREATE_TYPE_EXTRA);
        }
        setContentView(R.layout.book_list__create_book_list_view);
        // Null or an empty result leaves chapterEndShown as the empty array set on the field.
        LinkedList<String> bookFolderList = DBAdapter.getInstance().queryAllClassfy();
        if (bookFolderList != null && !bookFolderList.isEmpty()) {
            chapterEndShown = bookFolderList.toArray(new String[0]);
        }
        // With no folders to pick from, the keyboard opens at once for manual entry; when folders
        // exist it stays hidden and the list is in view.
        if (chapterEndShown.length == 0) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        createBookListView = findViewById(R.id.book_list__create_book_list_view__create_book_list);
        searchInput = (EditText) createBookListView.findViewById(R.id.book_list__create_manipulative__input_view);
        searchInput.addTextChangedListener(searchTextWatcher);
        // The keyboard's Done action behaves like the submit button. A name that trims to empty
        // shows a toast and stops. Otherwise the name is passed both as list name and as shelf
        // class, with no books uploaded. Returning true consumes the action.
        searchInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int imeOption, KeyEvent event) {
                if (imeOption == EditorInfo.IME_ACTION_DONE) {
                    String folderName = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(folderName)) {
                        APP.showToast(R.string.book_list_general__input_null);
                        return true;
                    }
                    UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, searchInput);
                    submitBookList(folderName, folderName, false, new CreateCallback() {

                        @Override
                        public void onError(int code, String message) {
                            if (code >= 31213 && code <= 31220) {
                                showPrompt(filterPromptView, message);
                            } else {
                                APP.showToast(message);
                            }
                        }

                        @Override
                        public void onSucess() {
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        // The activity's gesture handling is turned off while a finger is down on the field and
        // back on at release. Returning false lets the EditText still get the touch.
        searchInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setGuestureEnable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        setGuestureEnable(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        clearView = createBookListView.findViewById(R.id.book_list__create_manipulative__clear_view);
        clearView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        filterPromptView = (TextView) createBookListView.findViewById(R.id.booklist_filter_prompt_create_booklist);
        // A click trims the input and submits it the same way as the keyboard's Done action.
        createSubmitView = (TextView) createBookListView.findViewById(R.id.book_list__create_manipulative__submit_view);
        createSubmitView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String folderName = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(folderName)) {
                    APP.showToast(R.string.book_list_general__input_null);
                    return;
                }
                UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, searchInput);
                submitBookList(folderName, folderName, false, new CreateCallback() {

                    @Override
                    public void onError(int code, String message) {
                        if (code >= 31213 && code <= 31220) {
                            showPrompt(filterPromptView, message);
                        } else {
                            APP.showToast(message);
                        }
                    }

                    @Override
                    public void onSucess() {
                    }
                });
            }
        });
        autoCreateView = (View) findViewById(R.id.book_list__create_book_list_view__create_auto);
        autoCreateEmptyView = (View) findViewById(R.id.book_list__create_book_list_view__create_auto_empty);
        folderListView = (ListView) createBookListView.findViewById(R.id.book_list__create_book_list_view__folder_list);
        // A tap on a row makes a list from that folder's local books. The network check comes
        // before any database or dialog work. A code from 31213 to 31220 marks the row through
        // markCreated instead of showing a toast.
        folderListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> gridView, View view, final int position,
                                    long timestamp) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    return;
                }
                // getItem returns null past the end of the array, and the empty check below treats
                // that as no row.
                final String folderName = (String) ((BaseAdapter) folderListView.getAdapter()).getItem(position);
                if (TextUtils.isEmpty(folderName)) {
                    return;
                }
                submitBookList(folderName, folderName, true, new CreateCallback() {

                    @Override
                    public void onError(int code, String message) {
                        if (code >= 31213 && code <= 31220) {
                            markCreated(message, position);
                        } else {
                            APP.showToast(message);
                        }
                    }

                    @Override
                    public void onSucess() {
                    }
                });
            }
        });
        folderListView.setAdapter(new BookListAutoCreateAdapter(this));

        requestBookListView = (View) findViewById(R.id.book_list__create_book_list_view__request_book_list);
        requestNameInput = (EditText) requestBookListView.findViewById(R.id.book_list__request_book_list_view__name_input_view);
        requestDescInput = (EditText) requestBookListView.findViewById(R.id.book_list__request_book_list_view__description_input_view);
        requestSubmitView = (TextView) requestBookListView.findViewById(R.id.book_list__request_book_list_view__submit);
        // The name and description are passed as typed, without trimming.
        requestSubmitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBookList(requestNameInput.getText().toString(), requestDescInput.getText().toString());
            }
        });
        requestBookListView.findViewById(R.id.book_list__request_book_list_view__cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request section is only made visible in request mode, and the create section only in
        // create mode.
        switch (createType) {
            case TYPE_CREATE:
                createBookListView.setVisibility(View.VISIBLE);
                autoCreateView.setVisibility(View.VISIBLE);
                autoCreateEmptyView.setVisibility(View.GONE);
                // With no folders, the auto-create list is replaced by its empty view.
                if (chapterEndShown.length == 0) {
                    autoCreateView.setVisibility(View.GONE);
                    autoCreateEmptyView.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_REQUEST:
                requestBookListView.setVisibility(View.VISIBLE);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Sends a type-2 list with the given name and note and no book ids. Success does nothing and
     * the screen stays open; errors are shown as a toast.
     */
    private void requestBookList(String name, String note) {
        String[] aid = new String[0];
        BookListManager.getInstance().createBookList(2, name, note, aid, new BookListManager.CreateListener() {
            @Override
            public void onCreateSuccess(CreateResult<Integer> result) {

            }

            @Override
            public void onCreateError(int code, String msg) {
                APP.showToast(msg);
            }
        });
    }

    /**
     * Marks one auto-create row as already existing. position names the row. When folderIndex
     * equals the row, the adapter shows folderName as the row's prompt. When updateIndex equals
     * the row, the button becomes the update action and AutoCreateClickListener opens the rename
     * dialog instead of submitting.
     */
    public class CreatedItem {
        int folderIndex = -1;
        int updateIndex = -1;
        /**
         * This is the default prompt text; markCreated and AutoCreateItemErrorListener replace it
         * with the server's message.
         */
        String folderName = APP.getString(R.string.booklist_detail_filter_prompt);
        int position = -1;

        @Override
        public boolean equals(Object o) {
            CreatedItem item = (CreatedItem) o;
            return position == item.position;
        }
    }

    /**
     * A null view is skipped; otherwise the text is set and the view made visible.
     */
    final void showPrompt(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * desc becomes the list name sent to the server, while name picks the shelf class whose local
     * book ids are uploaded. The two differ only on the rename dialog path. Example: tapping
     * folder X sends desc X, name X and X's ids; renaming it to Y sends desc Y with X's ids.
     */
    final void submitBookList(String desc, String name, boolean uploadBookAids, CreateCallback callback) {
        String[] bookPids = new String[0];
        // 自动创建时，上传书架本地书到书单，如果书架没有本地书，提示信息并结束
        if (uploadBookAids) {
            DBAdapter adapter = DBAdapter.getInstance();
            bookPids = adapter.queryStoreBookIdsByClass(name);
            // With no local books in the class, the method returns before the progress dialog or
            // the submitting flag are touched.
            if (bookPids == null || bookPids.length == 0) {
                APP.showToast(R.string.book_list__general__local_book_can_not_create_book_list);
                return;
            }
        }
        // The dialog is shown before the submitting check, so a repeat tap while a request is
        // running re-shows the dialog and returns.
        APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));
        if (submitting) {
            return;
        }
        // Only manual creation, with no uploaded books, is counted by the hBklist_submit event.
        if (!uploadBookAids) {
            BEvent.event("hBklist_submit");
        }
        submitting = true;

        // This is a type-1 create with an empty note. The listener keeps desc so that the add-book
        // screen receives the name chosen here.
        BookListManager.getInstance().createBookList(1, desc, "", bookPids, new CreateBookListCallback(this, callback, uploadBookAids, desc));
    }

    /**
     * Records the row as existing and redraws the list. createdItems must already exist, which the
     * adapter's getCount ensures once the list has been laid out. The row, folderIndex and
     * updateIndex are all set to the same index, so the row gets both the prompt and the update
     * button.
     */
    final void markCreated(String folderName, int position) {
        BaseAdapter adapter = (BaseAdapter) folderListView.getAdapter();
        CreatedItem createdItem = new CreatedItem();
        createdItem.folderName = folderName;
        createdItem.position = position;
        createdItem.updateIndex = position;
        createdItem.folderIndex = position;
        createdItems.remove(createdItem);
        createdItems.add(createdItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the toolbar title and adds a play-trend view sized from dimension resources. The view
     * is colored with a fixed animation color and the theme's title color as a filter, then bound
     * to FloatWindowRely.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.book_list_add_to_book_list_dialog__create_new);
        hasPendingPage= new PlayTrendsView(this);
        int trendLong = getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long);
        int trendItempad = (int) getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad);
        int trendItemwidth = (int) getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf);
        hasPendingPage.setViewCustom((int) trendLong, (int) trendItempad, trendItemwidth);
        hasPendingPage.setApplyTheme(false);
        hasPendingPage.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        hasPendingPage.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int play_icon_size_pdding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        hasPendingPage.setPadding(play_icon_size_pdding, play_icon_size_pdding, play_icon_size_pdding, play_icon_size_pdding);
        mToolbar.addCustomView(hasPendingPage);
        FloatWindowRely.bindPlayTrendsView(hasPendingPage);
    }

    /**
     * Back press finishes the screen through closePage.
     */
    @Override public void onBackPressed() {
        closePage();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This per-submit hook is called on the main thread by CreateErrorRunnable and
     * CreateSuccessRunnable; onSucess runs before the activity is finished.
     */
    interface CreateCallback {

        void onError(int code, String message);

        void onSucess();
    }

}

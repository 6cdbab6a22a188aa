/*
 * Runs the screen for creating a book list in one of two modes chosen by the CreateType extra.
 * Auto mode lets the user type a name or pick a local folder (classify) from a list; request mode
 * shows a name-and-description form. Typed names, folder rows and the adapter's row buttons all go
 * through createBookList. It gathers the folder's store book ids and calls BookListApi with type
 * 1, then on the main looper either passes errors to the caller's BookListCallback, or shows a
 * toast, finishes and opens the new list. The creating flag and the items list are shared with the
 * folder adapter, where items marks rows whose request returned an error code in the 31213 to
 * 31220 range.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.guaman.R;
import com.dj.guaman.api.BookListApi;
import com.dj.guaman.api.ValueResult;
import com.dj.guaman.theme.ThemeBinder;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class ActivityBookListCreater extends ActivityBase {

    /**
     * Key read first from the launching intent, then from the saved bundle when the intent lacks
     * it.
     */
    public final static String EXTRA_CREATE_TYPE = "CreateType";

    /**
     * Auto mode: typed name plus the folder list.
     */
    public final static int CREATE_TYPE_AUTO = 0;

    /**
     * Request mode: the name and description form sent through submitRequest.
     */
    public final static int CREATE_TYPE_REQUEST = 1;

    private View createBookListContainer;

    private EditText inputView;

    private View clearView;

    private TextView submitView;

    private View autoCreateView;

    private View autoCreateEmptyView;

    private View requestBookListView;

    private EditText nameInput;

    private EditText descriptionInput;

    private TextView requestSubmitView;

    /**
     * Package-private so the adapter can read the list's adapter when it opens the rename dialog.
     */
    ListView folderListView;

    private PlayTrendsView trendView;

    /**
     * Starts as an empty array and is replaced only when the database returns at least one
     * classify, so its length is always safe to read.
     */
    String[] classifies = new String[0];

    /**
     * Shows in-range error messages for typed names; the input watcher hides it again on the next
     * edit.
     */
    private TextView filterPromptView;

    private int createType;

    private String filterText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onCreate", true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing extra; with a null intent the field keeps its default 0, which is
            // auto mode.
            createType = intent.getIntExtra(EXTRA_CREATE_TYPE, -1);
        }

        // The saved bundle is consulted only when the intent gave no type.
        if (createType == -1 && savedInstanceState != null) {
            createType = savedInstanceState.getInt(EXTRA_CREATE_TYPE);
        }

        setContentView(R.layout.book_list__create_book_list_view);
        // A null or empty result keeps the empty array, which later selects the empty view.
        LinkedList<String> data = DBAdapter.getInstance().queryAllClassfy();
        if (data != null && !data.isEmpty()) {
            classifies = data.toArray(new String[0]);
        }

        // The keyboard starts hidden when there are folders to pick from and opens at once when
        // typing a name is the only choice.
        if (classifies.length != 0) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        createBookListContainer = findViewById(R.id.book_list__create_book_list_view__create_book_list);

        inputView = (EditText) createBookListContainer.findViewById(R.id.book_list__create_manipulative__input_view);
        // The watcher is attached before clearView is looked up, which is why it checks clearView
        // for null.
        inputView.addTextChangedListener(inputWatcher);

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled and consumed; other actions return false and
                // keep their default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        final String name = inputView.getText().toString().trim();
                        // The name is trimmed first, so a name of only spaces counts as empty and
                        // sends no request.
                        if (TextUtils.isEmpty(name)) {
                            APP.showToast(R.string.book_list_general__input_null);
                            return true;
                        }
                        UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this,
                                inputView);
                        // A typed name is used as both name and folder with fromFolder false, so
                        // no book ids are attached.
                        createBookList(name, name, false, new BookListCallback() {

                            @Override
                            public void onSucess() {

                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // In-range codes appear in the prompt under the input field; any
                                // other code is toasted.
                                if (errorCode >= 31213 && errorCode <= 31220) {
                                    showTip(filterPromptView, errorMsg);
                                } else {
                                    APP.showToast(errorMsg);
                                }
                            }
                        });
                        return true;
                }
                return false;
            }
        });
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Gestures are turned off while a finger is down on the field and back on when it
                // lifts; returning false leaves the touch for the EditText to handle as usual.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        setGuestureEnable(true);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        setGuestureEnable(false);
                        break;
                }
                return false;
            }
        });
        clearView = createBookListContainer.findViewById(R.id.book_list__create_manipulative__clear_view);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button again.
                inputView.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        filterPromptView = (TextView) createBookListContainer.findViewById(R.id.booklist_filter_prompt_create_booklist);

        submitView = (TextView) createBookListContainer.findViewById(R.id.book_list__create_manipulative__submit_view);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Same checks and request as the keyboard's Done action.
                String name = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    APP.showToast(R.string.book_list_general__input_null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this,
                        inputView);
                createBookList(name, name, false, new BookListCallback() {

                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (errorCode >= 31213 && errorCode <= 31220) {
                            showTip(filterPromptView, errorMsg);
                        } else {
                            APP.showToast(errorMsg);
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        autoCreateView = findViewById(R.id.book_list__create_book_list_view__create_auto);
        autoCreateEmptyView = findViewById(R.id.book_list__create_book_list_view__create_auto_empty);
        folderListView = (ListView) createBookListContainer.findViewById(R.id.book_list__create_book_list_view__folder_list);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                BaseAdapter adapter = (BaseAdapter) folderListView.getAdapter();

                // A net type of -1 shows the network tip before anything is read from the adapter.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // The adapter gives classifies[position], or null past the end, which stops here.
                String folderName = (String) adapter.getItem(position);
                if (TextUtils.isEmpty(folderName)) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                createBookList(folderName, folderName, true, new BookListCallback() {

                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (errorCode >= 31213 && errorCode <= 31220) {
                            // An in-range error marks the row through refreshItem so the adapter
                            // shows the message and the update button for it.
                            refreshItem(errorMsg, position);
                        } else {
                            APP.showToast(errorMsg);
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }

        });
        folderListView.setAdapter(new ActivityBookListCreater$ClassifyAdapter(this));

        requestBookListView = findViewById(R.id.book_list__create_book_list_view__request_book_list);

        nameInput = (EditText) requestBookListView.findViewById(R.id.book_list__request_book_list_view__name_input_view);
        descriptionInput = (EditText) requestBookListView.findViewById(R.id.book_list__request_book_list_view__description_input_view);
        requestSubmitView = (TextView) requestBookListView.findViewById(R.id.book_list__request_book_list_view__submit);
        requestSubmitView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Both fields are passed as typed, without trimming.
                submitRequest(nameInput.getText().toString(), descriptionInput.getText().toString());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        View cancelView = requestBookListView.findViewById(R.id.book_list__request_book_list_view__cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Picks which part of the layout is visible; only the chosen mode's views are switched on.
        switch (createType) {
            case CREATE_TYPE_AUTO:
                createBookListContainer.setVisibility(View.VISIBLE);
                autoCreateView.setVisibility(View.VISIBLE);
                autoCreateEmptyView.setVisibility(View.GONE);
                // With no classifies the empty view replaces the folder list, while the typed-name
                // container stays visible.
                if (classifies.length == 0) {
                    autoCreateView.setVisibility(View.GONE);
                    autoCreateEmptyView.setVisibility(View.VISIBLE);
                }

                break;

            case CREATE_TYPE_REQUEST:
                requestBookListView.setVisibility(View.VISIBLE);
                break;

            // Any other value, including -1 when neither intent nor bundle gave a type, closes the
            // screen.
            default:
                finish();
                break;
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onCreate", false);
    }

    /**
     * Created with the activity instance, so it exists before onCreate attaches it.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (clearView == null)
                return;

            if (editable.length() == 0) {
                clearView.setVisibility(View.GONE);
            } else {
                clearView.setVisibility(View.VISIBLE);
            }
            // Editing the name hides an earlier error tip.
            if (filterPromptView != null && filterPromptView.getVisibility() == View.VISIBLE) {
                filterPromptView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds one book list from a name and, when fromFolder is set, from every store book id of
     * folderName. The result reaches the callback only through the API; the handlers post to the
     * main looper so toasts, callbacks and view changes run on the UI thread whichever thread the
     * API calls back on.
     */
    final void createBookList(final String name, String folderName, boolean fromFolder, final BookListCallback callback) {
        String bookIds[] = new String[0];


        if (fromFolder) {
            // A folder must hold at least one store book; null or none shows a toast and returns
            // without calling the callback.
            bookIds = DBAdapter.getInstance().queryStoreBookIdsByClass(folderName);
            if (bookIds == null || bookIds.length == 0) {
                APP.showToast(R.string.book_list__general__local_book_can_not_create_book_list);
                return;
            }
        }

        APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));

        // While a request is in flight, later calls return here without a second request.
        if (creating)
            return;

        if (!fromFolder) {
            // The behaviour event is logged only for typed names, not for folder picks.
            BEvent.event("hBklist_submit");
        }
        creating = true;

        // Type 1 with an empty description; bookIds stays empty for typed names.
        BookListApi.getInstance().create(1, name, "", bookIds, new BookListApi.Callback() {
            @Override
            public void onCreateError(final int code, final String message) {
                // The flag is cleared on error so the user can try again; on success the activity
                // finishes instead.
                creating = false;
                APP.hideProgressDialog();
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A code of 0 with the network-error text is only toasted and the caller's
                        // callback is not called.
                        if (code == 0 && APP.getString(R.string.tip_net_error).equals(message)) {
                            APP.showToast(message);
                        } else {
                            if (callback != null) {
                                callback.onError(code, message);
                            }
                        }
                    }
                });
            }

            @Override
            public void onCreateSuccess(final ValueResult<Integer> result) {
                APP.hideProgressDialog();
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: times 3 shows the divided-into-parts toast with 3; times 0 or 1
                        // shows the plain success toast.
                        if (result.times != 1 && result.times != 0) {
                            APP.showToast(String.format(APP.getString(R.string.booklist_create_divide_parts), result.times));
                        } else {
                            APP.showToast(R.string.booklist_create_success);
                        }
                        if (callback != null) {
                            callback.onSucess();
                        }

                        // The creator closes before the next screen opens, so it is not left on
                        // the back stack.
                        finish();
                        if (fromFolder) {
                            // A folder list opens directly by its id as text; a typed list opens
                            // the add-book screen with its id and name so books can be added next.
                            BookListEntrance.openBookList(ActivityBookListCreater.this, "" + result.value);
                        } else {
                            Intent intent = new Intent(ActivityBookListCreater.this, ActivityBookListAddBook.class);
                            intent.putExtra("BOOK_LIST_ID", (Serializable) result.value);
                            intent.putExtra("BOOK_LIST_NAME", name);
                            intent.addFlags(0x01000000);
                            intent.addFlags(0x02000000);
                            startActivity(intent);
                            Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });

            }
        });
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the screen; nothing typed is kept.
        exitPage();
    }

    @Override
    public void assembleToolbar() {
        // The toolbar gets the create title and a play-trend view sized from dimension resources
        // and tinted with the theme's big-title colour.
        mToolbar.setTitle(R.string.book_list_add_to_book_list_dialog__create_new);
        trendView = new PlayTrendsView(this);
        trendView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        trendView.setApplyTheme(false);
        trendView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        trendView.setColorFilter(ThemeManager.getInstance().getColor(
                R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        trendView.setPadding(padding, padding, padding, padding);
        mToolbar.addCustomView(trendView);
        ThemeBinder.bind(trendView);
    }

    @Override
    public void onRestart() {
        // Trace markers bracket the superclass call.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Marks one folder row after an in-range error. The -1 defaults match no position, so an unset
     * field never triggers a mark in getView, and folderName starts as the filter prompt text.
     */
    public class CreateItem {
        int folderPos = -1;
        int updatePos = -1;
        String folderName = APP.getString(R.string.booklist_detail_filter_prompt);
        int position = -1;

        @Override
        public boolean equals(Object o) {
            CreateItem t = (CreateItem) o;
            // Equality uses position only, so removing an item from the list drops any existing
            // entry for the same row, whatever its other fields hold.
            return position == t.position;
        }
    }

    private void submitRequest(String name, String description) {
        String[] bookIds = new String[0];
        // Type 2 with the text exactly as entered and no books. Success does not change the
        // screen; an error is shown.
        BookListApi.getInstance().create(2, name, description, bookIds, new BookListApi.Callback() {
            @Override
            public void onCreateSuccess(final ValueResult<Integer> result) {
            }

            @Override
            public void onCreateError(final int code, final String message) {
                // The server message is toasted as is, for any code.
                APP.showToast(message);
            }
        });
    }

    /**
     * Null until the adapter's getCount creates it; holds at most one entry per row position,
     * since each add is preceded by a remove of that position.
     */
    ArrayList<CreateItem> items = null;

    /**
     * A null tip view is ignored, so callers need no check of their own.
     */
    final void showTip(TextView tipView, String msg) {
        if (tipView != null) {
            tipView.setText(msg);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set just before the API call and cleared in its error handler.
     */
    boolean creating = false;

    /**
     * Replaces the row's mark with one using the new message and refreshes the list; items must
     * already exist, which the adapter's getCount has ensured. Example: refreshItem("msg", 4)
     * drops any entry for row 4, appends one with all three positions 4, and row 4 then shows
     * "msg" and the update button.
     */
    final void refreshItem(String folderName, int position) {
        BaseAdapter adapter = (BaseAdapter) folderListView.getAdapter();
        CreateItem t = new CreateItem();
        t.folderName = folderName;
        t.position = position;
        t.updatePos = position;
        t.folderPos = position;
        items.remove(t);
        items.add(t);
        adapter.notifyDataSetChanged();
    }

    /**
     * onSucess runs on the main thread just before the activity finishes; onError runs on the main
     * thread, except that a folder with no books and the network-error case never reach the
     * callback.
     */
    interface BookListCallback {

        void onSucess();

        void onError(int errorCode, String errorMsg);
    }

}

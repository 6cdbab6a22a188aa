/*
 * Runs the shelf page. It builds a BookShelfAdapter for the ViewGridBookShelf and rebuilds it
 * through refresh, which also updates the book count. refresh runs on resume, after an import,
 * sort or restore, when a folder dialog closes, when edit mode closes, and on any shelf change the
 * grid reports. While edit mode is open, taps go to ToolsShelfFragment; otherwise they open the
 * import screen from the add tile, a folder dialog, or the book. Around the grid it manages the
 * sign bar, the login tip, the new-chapter card, and the sort and cloud sync dialogs. The
 * chapter-update callback is registered only between onResume and onPause.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.DB.SPHelper;
import com.dj.qinxian.qXqNNNXq.SignFetcher;
import com.dj.qinxian.tip.LoginGuideTip;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdate;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateContainer;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateManager;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateRequest;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;
import com.torbedor.iReader.bookshelf.ui.Interface.LoginGuideChecker;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.NotificationSwitchManager;
import com.torbedor.iReader.bookshelf.manager.ShortcutHelper;
import com.torbedor.iReader.bookshelf.ui2.ShelfTopSignBar;
import com.torbedor.iReader.bookshelf.ui2.ToolsShelfFragment;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.office.OfficeManager;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The shelf page of the shelf tab: the grid of the user's books and folders, with the buttons
 * that import a local book, sort the shelf and start edit mode. A tap opens a book or a folder;
 * the add tile opens the local import.
 */
public class BookShelfFragment extends BaseFAVFragment<FragmentPresenter> implements AdapterView.OnItemClickListener,
        ViewGridBookShelf.OnShelfChangedListener, LoginGuideChecker {

    /**
     * Request code of the local import screen; any result for it triggers a refresh.
     */
    public static final int REQUEST_IMPORT = 9;
    /** Sent by BookshelfSyncManager when a restore has rewritten the shelf. */
    public static final int MSG_SHELF_RESTORED = 10112;
    /** Set once the user closes the login tip. */
    static final String KEY_LOGIN_GUIDE_CLOSED = "shelf_login_guide_closed";
    /** The login screen. */
    static final String LOGIN = "com.torbedor.iReader.account.Login.ui.LoginActivity";
    /**
     * Indexed by the sort dialog's choice, so this order must match the entries of the
     * bookshelf_sort_modes array.
     */
    private static final int[] SORT_MODES = {BookShelfManager.SORT_NAME, BookShelfManager.SORT_TIME, BookShelfManager.SORT_PROGRESS};

    private ViewGridBookShelf mGrid;
    private BookShelfAdapter mAdapter;
    private TextView mCountView;
    private Dialog mFolderDialog;
    private ToolsShelfFragment mTools;
    private ViewGroup mTipContainer;
    private LoginGuideTip mLoginTip;
    private ShelfTopSignBar mSignBar;
    private final SignFetcher mSignFetcher = new SignFetcher();
    /**
     * The card for a followed book that has new chapters.
     */
    private BookChapUpdateContainer mChapUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bookshelf_fragment, container, false);
        mGrid = root.findViewById(R.id.bookshelf_grid);
        mCountView = root.findViewById(R.id.bookshelf_count);
        mTipContainer = root.findViewById(R.id.bookshelf_tip_container);
        mSignBar = root.findViewById(R.id.Id_shelf_top_signBar);
        // The sign bar's action switches to the welfare tab.
        mSignBar.setActionListener(text -> MainTabNavigator.openTab(getActivity(), "welfare"));
        mChapUpdate = root.findViewById(R.id.bookshelf_chap_update);
        mChapUpdate.setListener((action, update) -> {
            if (action == BookChapUpdateContainer.BookChapUpdateListener.ACTION_CONTINUE_READ) {
                // the reader drops the book from the reminders and tells the server it was read
                BookOpener.openBook(update.getBookId(), null);
            } else {
                // Any other action drops this book from the reminders and shows the next one, or
                // hides the card.
                BookChapUpdateManager.getInstance().removeBook(update);
                showChapUpdate();
            }
        });
        mAdapter = new BookShelfAdapter(getActivity());
        mGrid.setShelfAdapter(mAdapter);
        // The grid keeps this page as its holder.
        mGrid.setFavFragment(this);
        mGrid.setOnItemClickListener(this);
        // The grid reports shelf changes through onShelfChanged, which refreshes.
        mGrid.setOnShelfChangedListener(this);
        root.findViewById(R.id.bookshelf_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocalImport();
            }
        });
        root.findViewById(R.id.bookshelf_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
        root.findViewById(R.id.bookshelf_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSyncDialog();
            }
        });
        root.findViewById(R.id.bookshelf_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shelf is read again first, then the tips and bars over it are updated.
        refresh();
        showLoginGuide();
        refreshSignBar();
        // The callback posts to the card, so showChapUpdate runs on the main thread; it is cleared
        // again in onPause.
        BookChapUpdateManager.getInstance().setCallback(() -> mChapUpdate.post(this::showChapUpdate));
        // The answer to this request reaches the card through the callback just set.
        new BookChapUpdateRequest().requestUpdateList();
        Activity activity = getActivity();
        ShortcutHelper.getInstance().addShortcut(activity);
        NotificationSwitchManager.refreshSwitchState(activity);
        // The notification dialog appears only when the manager says so, after its state has been
        // refreshed.
        if (NotificationSwitchManager.shouldShowSwitchDialog(activity)) {
            NotificationSwitchManager.showOverStatusDialog(activity, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unhooked so the manager no longer calls into this page while it is paused.
        BookChapUpdateManager.getInstance().setCallback(null);
    }

    /**
     * The top bar: today's reading minutes as the server counted them and the sign-in button, from
     * the sign data; a tap opens the welfare tab, where the sign-in is.
     */
    void refreshSignBar() {
        // The locally known time is shown first, then replaced when the sign data arrives.
        mSignBar.updateTimeText();
        // The answer is handed back to the main thread before the stored read time and the bar are
        // updated.
        mSignFetcher.requestSignData(info -> IreaderApplication.getInstance().runOnUiThread(() -> {
            ReadTimeHelper.getInstance().updateReadTime(info.readTime);
            mSignBar.setSignInfo(info);
        }), false);
    }

    /**
     * Asks a guest to log in, so the shelf is kept in the cloud: a tip at the bottom, until the
     * user logs in or closes it.
     */
    void showLoginGuide() {
        // The tip is shown only to a guest who has not closed it; after logging in, or once the
        // flag is stored, the next call removes it.
        boolean show = !Account.getInstance().isLogin() && !SPHelper.getInstance().getBoolean(KEY_LOGIN_GUIDE_CLOSED, false);
        if (!show) {
            mTipContainer.removeAllViews();
            mLoginTip = null;
            return;
        }
        // Built once and kept, so repeated resumes don't stack tips in the container.
        if (mLoginTip == null) {
            mLoginTip = new LoginGuideTip(getActivity());
            View tip = mLoginTip.getView();
            mLoginTip.setLabel(getString(R.string.shelf_login_guide_label));
            mLoginTip.setRootClickListener(v -> startActivity(new Intent().setClassName(getActivity(), LOGIN)));
            mLoginTip.setCloseListener(v -> {
                SPHelper.getInstance().setBoolean(KEY_LOGIN_GUIDE_CLOSED, true);
                // Running this again after storing the flag takes the hide branch and removes the
                // tip at once.
                showLoginGuide();
            });
            mTipContainer.addView(tip);
        }
    }

    /** Shows the next followed book of the shelf that has new chapters, or hides the card when none has. */
    void showChapUpdate() {
        BookChapUpdate next = BookChapUpdateManager.getInstance().getNextBook();
        // GONE rather than INVISIBLE, so the card takes no space when there is nothing to show.
        mChapUpdate.setVisibility(next == null ? View.GONE : View.VISIBLE);
        if (next != null) {
            mChapUpdate.bind(next);
        }
    }

    public BookChapUpdateContainer getChapUpdateView() {
        return mChapUpdate;
    }

    @Override
    public boolean isLoginGuideShowing() {
        // True exactly while a tip built by showLoginGuide is kept.
        return mLoginTip != null;
    }

    /** Reads the shelf again and shows it. */
    public void refresh() {
        // This can be called before onCreateView has built the adapter, for example by the
        // container when its tab is shown; then nothing is done.
        if (mAdapter == null) {
            return;
        }
        mAdapter.reload();
        int books = 0;
        for (ShelfItem row : mAdapter.getRows()) {
            // Folders count their books and every other row counts 1: three book rows and a folder
            // of four show 7.
            books += row.type == DBAdapter.SHELF_TYPE_FOLDER ? BookShelfManager.getInstance().queryFolderBooks(row.name).size() : 1;
        }
        mCountView.setText(String.format(APP.getString(R.string.shelf_all_counts_tips), books));
    }

    public ViewGridBookShelf getGridView() {
        return mGrid;
    }

    public BookShelfAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onShelfChanged() {
        refresh();
    }

    /** Starts edit mode: taps choose books, the edit bars show over the shelf. */
    public ToolsShelfFragment enterEditMode() {
        // A second call returns the existing tools. The selection is cleared only when edit mode
        // starts.
        if (mTools == null) {
            BookShelfManager.getInstance().clearSelection();
            mTools = new ToolsShelfFragment();
            mTools.setShelf(this);
            mAdapter.setEditMode(true);
            // commitNow attaches the edit bars before this returns, so the caller can use them at
            // once.
            getChildFragmentManager().beginTransaction().add(R.id.bookshelf_edit_container, mTools).commitNow();
        }
        return mTools;
    }

    public ToolsShelfFragment getToolsFragment() {
        return mTools;
    }

    /** Told by the edit mode when it closes. */
    public void onEditModeClosed() {
        if (mTools != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getChildFragmentManager().beginTransaction().remove(mTools).commitAllowingStateLoss();
            mTools = null;
        }
        // Leaving edit mode brings the add tile back, and the refresh reads the shelf again.
        mAdapter.setEditMode(false);
        refresh();
    }

    @Override
    public boolean onBackPress() {
        if (mTools != null) {
            // While editing, back closes edit mode and is consumed.
            mTools.close();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mTools != null) {
            // In edit mode a tap only toggles the row's selection; the add tile is not shown then.
            ShelfItem row = mAdapter.getItem(position);
            if (row != null) {
                mTools.toggle(row);
            }
            return;
        }
        // Checked before getItem, since the add tile's position has no row.
        if (mAdapter.isAddTile(position)) {
            openLocalImport();
            return;
        }
        ShelfItem row = mAdapter.getItem(position);
        if (row == null) {
            return;
        }
        if (row.type == DBAdapter.SHELF_TYPE_FOLDER) {
            showFolder(row.name);
        } else {
            BookShelfItem book = BookShelfManager.getInstance().getShelfBook(row.id);
            // A row whose book is no longer found does nothing.
            if (book != null) {
                openBook(book);
            }
        }
    }

    public void openLocalImport() {
        Intent intent = new Intent(getActivity(), ActivityLocalImage.class);
        intent.putExtra("BookPath", "");
        startActivityForResult(intent, REQUEST_IMPORT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the import, a cancel included, refreshes the shelf.
        if (requestCode == REQUEST_IMPORT) {
            refresh();
        }
    }

    /**
     * Opens the book in the reader, which takes up its file at the place it was left; a comic opens
     * in the comic reader, an office document goes to the office app.
     */
    public void openBook(BookShelfItem book) {
        // The comic check comes first. The stored read position is parsed into two numbers, passed
        // as the comic's start position.
        if (CartoonTool.isDownloadedFlag(book.mDownTotalSize)) {
            int[] position = CartoonTool.parseReadPosition(book.mReadPosition);
            CartoonTool.openCartoonDefault(book.mBookId, position[0], position[1]);
            return;
        }
        if (book.mBookType == FileItem.TYPE_OFFICE) {
            // An office document is handed to the office app; a false answer gives an error toast.
            if (!OfficeManager.openBook(book.mBookPath)) {
                APP.showToast(R.string.book_open_error);
            }
            return;
        }
        // Every other book opens in the reader by its file path.
        BookOpener.openBook(book.mBookPath, null);
    }

    public void showSortDialog() {
        String[] names = getResources().getStringArray(R.array.bookshelf_sort_modes);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bookshelf_sort)
                .setItems(names, (dialog, which) -> sort(SORT_MODES[which]))
                .show();
    }

    /** Sorts the shelf, keeps the mode for the next start, and shows the result. */
    public void sort(int mode) {
        BookShelfManager.getInstance().sort(mode);
        // Stored under CURRENT_SORT_KEY, so the chosen mode outlives this run.
        SPHelper.getInstance().setInt(BookSHUtil.CURRENT_SORT_KEY, mode);
        refresh();
    }

    public void showSyncDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bookshelf_sync)
                .setItems(new String[]{getString(R.string.bookshelf_sync_backup), getString(R.string.bookshelf_sync_restore)},
                        (dialog, which) -> {
                            // Item 0 is backup and item 1 restore, in the order of the array
                            // above.
                            if (which == 0) {
                                backupShelf();
                            } else {
                                restoreShelf();
                            }
                        })
                .show();
    }

    /** Sends the shelf (its books from the store, and their folders) to the cloud. */
    public void backupShelf() {
        BookshelfSyncManager data = BookshelfSyncManager.getInstance();
        data.markDataChanged();
        // The same mark-and-reload as the adapter's, so the upload reflects the shelf as it is
        // now.
        data.reloadData(true);
        String payload = data.buildUploadPayload();
        // A null payload means there is nothing to upload.
        if (payload == null) {
            APP.showToast(R.string.bookshelf_sync_backup_empty);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, result) -> {
            // Success needs a JSON body whose code is 0. A missing code reads as -1, and a body
            // that isn't JSON also counts as failure.
            if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                boolean ok;
                try {
                    ok = new JSONObject((String) result).optInt("code", -1) == 0;
                } catch (Exception e) {
                    ok = false;
                }
                APP.showToast(ok ? R.string.bookshelf_sync_backup_success : R.string.bookshelf_sync_backup_fail);
            } else if (event == AbsHttpChannel.EVENT_ON_ERROR) {
                APP.showToast(R.string.bookshelf_sync_backup_fail);
            }
        });
        // The body is the gzip of the payload, so the content type is set to match.
        channel.setRequestProperty("Content-Type", "application/gzip");
        try {
            channel.getUrlString(URL.appendURLParam(URL.URL_BKSHELF_BACKUP), Zip.gZip(payload));
        } catch (IOException e) {
            APP.showToast(R.string.bookshelf_sync_backup_fail);
        }
    }

    /** Asks whether to merge the cloud's shelf into this one or take it instead, then does. */
    public void restoreShelf() {
        BookshelfSyncManager data = BookshelfSyncManager.getInstance();
        // The pending mark stays until MSG_SHELF_RESTORED arrives in handleMessage.
        data.markSyncPending();
        data.showRestoreDialog(getString(R.string.bookshelf_sync_restore_tip_msg), URL.appendURLParam(URL.URL_BKSHELF_BACKUP), true, true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_SHELF_RESTORED) {
            // Clears the mark set by restoreShelf and shows the restored shelf.
            BookshelfSyncManager.getInstance().clearSyncPending();
            refresh();
            return true;
        }
        return super.handleMessage(msg);
    }

    /** Shows a folder's books; its name can be changed there. */
    public void showFolder(final String name) {
        Activity activity = getActivity();
        // Queried once when the dialog opens; the dialog keeps this list, and taps look books up
        // in it by position.
        final List<BookShelfItem> books = BookShelfManager.getInstance().queryFolderBooks(name);
        View content = LayoutInflater.from(activity).inflate(R.layout.bookshelf_folder, null);
        final EditText title = content.findViewById(R.id.bookshelf_folder_name);
        title.setText(name);
        ViewGridMoveToFolder grid = content.findViewById(R.id.bookshelf_folder_grid);
        grid.setAdapter(new FolderAdapter(books));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing first runs the rename check and refresh below, then the book opens.
            mFolderDialog.dismiss();
            openBook(books.get(position));
        });
        mFolderDialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setOnDismissListener(dialog -> {
                    // The typed name is trimmed, so "A " for a folder named "A" counts as
                    // unchanged and no rename is tried.
                    String newName = title.getText().toString().trim();
                    // When renameFolder returns false, a toast says the name is not valid.
                    if (!newName.equals(name) && !BookShelfManager.getInstance().renameFolder(name, newName)) {
                        APP.showToast(R.string.bksh_folder_name_invalid);
                    }
                    // The shelf is refreshed on every dismissal, whether or not the folder was
                    // renamed.
                    refresh();
                })
                .create();
        mFolderDialog.show();
    }

    public Dialog getFolderDialog() {
        return mFolderDialog;
    }

    /** The cells of an opened folder. */
    private class FolderAdapter extends BaseAdapter {
        private final List<BookShelfItem> mBooks;

        FolderAdapter(List<BookShelfItem> books) {
            // Copied, so the cells stay fixed even if the passed list changes later.
            mBooks = new ArrayList<>(books);
        }

        @Override
        public int getCount() {
            return mBooks.size();
        }

        @Override
        public Object getItem(int position) {
            return mBooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a folder cell view when the grid offers one, and binds it to the book at this
            // position.
            BookImageFolderView view = convertView instanceof BookImageFolderView ? (BookImageFolderView) convertView
                    : new BookImageFolderView(parent.getContext());
            view.setBook(mBooks.get(position));
            return view;
        }
    }
}

/*
 * Declares the state of a fragment whose presenter type is BookBrowserPresenter and which
 * implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader and
 * ReadBrowserCallback, so one object can be registered in each of those roles. Its fields hold
 * views, windows, managers, listeners and runnables alongside boolean and int flags. Several are
 * package-private or public, so other classes can read or set them directly.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowActionHandler;
import com.torbedor.iReader.ui.view.ReadView;
import com.torbedor.iReader.ui.window.WindowBase;
import java.lang.ref.WeakReference;
import java.util.List;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Until assigned, reference fields here are null, booleans false and ints 0, so readers must
     * expect those defaults.
     */
    private WindowBase window;
    private PendingTaskManager pendingTaskManager;
    private RetentionPop retentionPop;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    private JNINavigationCallback navigationCallback;
    private boolean fragmentDetached;
    /**
     * Public, so code outside this package can reach the BookView directly.
     */
    public BookView bookView;
    private boolean bookmarkShown;
    private boolean isIntroPage;
    private int autoVipChapIndex;
    /**
     * Package-private with no modifier, so any class in com.torbedor.iReader.read.ui can read or
     * change this flag, and likewise the other flags declared without a modifier below.
     */
    boolean hasBookmark;
    private Rect contentRect;
    private boolean adVisible;
    boolean adRemovePatch;
    boolean isFullScreen;
    /**
     * Final, so it must be assigned exactly once during construction and the reference can never
     * be swapped afterwards.
     */
    private final RetentionPopManager retentionPopManager;
    private EndChapterRecommendedManager endChapterManager;
    /**
     * SparseArray maps int keys to ReadView without boxing the keys, and get on a missing key
     * returns null.
     */
    private SparseArray<ReadView> chapterFooterViews;
    private List<Integer> adIdList;
    private boolean readTaskEnabled;
    private com.torbedor.iReader.read.task.TaskUiListener readTaskManager;
    private SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    boolean redEnvelopeShown;
    private OpenBookByIdRunnable openBookByIdRunnable;
    private int pendingChapterIndex;
    private Runnable countdownRunnable;
    private ColdBook coldBook;
    public ChapterIndexRunnable chapterIndexRunnable;
    private Runnable drawRetryRunnable;
    private Runnable drawFallbackRunnable;
    private Runnable hideBarRunnable;
    boolean hideBarPending;
    Runnable dismissRunnable;
    private BrowserMenu.Listener menuListener;
    private Runnable dismissTtsGuideTask;
    private com.dj.qinxian.permission.PermissionUtils.PermissionCallback permissionCallback;
    private JNIAdItemCallback adItemCallback;
    private com.torbedor.iReader.ui.view.bookCityWindow.StringDataListener stringDataListener;
    private com.torbedor.iReader.ui.view.bookCityWindow.WindowStateListener cityWindowView;
    private com.torbedor.iReader.ui.view.bookCityWindow.WindowPanel cityWindowPanel;
    private WindowActionHandler bookCityHelper;
    private com.dj.qinxian.bookcity.listener.BookCityCallback bookCityCallback;
    private ActionObservable.ActionReceiver actionReceiver;
    private boolean bookCityShown;
    private int bookCityTabIndex;
    private boolean bookCityLoaded;
    private boolean bookCityOpened;
    private View.OnClickListener onClickListener;
    private int adPageIndex;
    /**
     * Also final, so this callback reference is fixed for the whole life of the fragment.
     */
    private final PageView.AdPageVideoBitmapCallback adPageVideoBitmapCallback;
    private ReaderWindow.Callback readerWindowCallback;
    private RatingBar2.OnRatingChangeListener ratingChangeListener;
    private BrowserDialogHelper dialogHelper;
    /**
     * Values are weak references, so a PageHolder stored here can be collected once nothing else
     * holds it. Both a missing key and a cleared reference yield null, and readers must check
     * both.
     */
    private SparseArray<WeakReference<PageHolder>> pageHolders;
    private BrowserStateHelper stateHelper;
    private ReadView.Listener readViewListener;
    private int readViewState;
    /**
     * Public float that stays 0f until something assigns it.
     */
    public float scrollOffset;
}

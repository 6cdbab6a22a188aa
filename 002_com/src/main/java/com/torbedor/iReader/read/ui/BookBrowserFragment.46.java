/*
 * Builds the reading screen for one book. onCreateView parses launch arguments only while no book
 * is held, creates the book from its path and settles its opening position. It then inflates the
 * browser layout and starts the presenter load plus the fee, idea, timer, ad and lifecycle
 * helpers. Three early exits (empty path, storage check, null book) each report an engine-init
 * failure, close the screen and return a null view. Process-wide state is read and written along
 * the way, including Activity_BookBrowser_TXT.sPositionPending, the Config_Read inset fields, the
 * APP open-from values and several static window indexes.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ApplicationLifeManager;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OnApplicationLifeCallback;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateManager;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.bean.OrderExt;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.read.ui.IdeaActionTask;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.online.OnlineBookManager;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.Class.CoreClassHelper;
import com.torbedor.iReader.read.Core.Class.EpubProgressHolder;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.NoAdChapterManager;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.read.util.AdPageSpeedUtil;
import com.torbedor.iReader.read.util.BookBrowserEventReporter;
import com.torbedor.iReader.read.util.ReadConfigUtil;
import com.torbedor.iReader.task.PageDurationEvent;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.ReadDurationListener;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FontUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Fragment that hosts reading of a single book. It also takes engine event and token callbacks and
 * EPUB font-switch notifications, and it registers itself for the latter while its view is
 * created.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    private int bookType;
    private FrameLayout adBannerLayout;
    public String openReadBillboard;
    public String openReadFrom;
    private BaseAnimProgressInterface animProgress;
    private boolean isExiting;
    private boolean isLoaded;
    private boolean audioCheckPosted;
    private boolean pageRefreshPending;
    private boolean removeBookUpdate;
    private String downloadPath;
    private boolean isFreeAdEntranceNewStyle;
    /**
     * Set true when an explicit goto position is given for a book that is already created, or when
     * the start-of-book position is chosen because the stored one was empty or default and the
     * network was available.
     */
    private boolean readyFlag;
    /**
     * Seeded from BookItem.mReadTime when the book is created from the arguments.
     */
    private long lastResumeTime;
    private OnApplicationLifeCallback applicationLifeCallback;
    private boolean guideShown;
    private boolean isAssetBook;
    private ReadDuration altReadTimer;
    private PageDurationEvent pageDurationEvent;
    private AdMonitoringLayout adMonitoringLayout;
    private FrameLayout bottomBarContainer;
    private FrameLayout bottomRecommendContainer;
    private FrameLayout adTimeEnterContainer;
    private ReadDuration readTimer;
    private boolean pageAdEnabled;
    private IdeaActionTask chapterIndexTracker;
    ChapCacheHelper chapterFeeHandler;
    /**
     * When non-empty, this argument replaces the stored read position as the opening position.
     */
    private String gotoPosition;
    ReadMenu_Bar readMenuBar;
    public String bookPath;
    private String extraInfo;
    private GalleryManager galleryManager;
    private boolean bookLoaded;
    public AbsBook book;
    private BrowserPageHelper browserPageHelper;
    private LayoutInflater layoutInflater;
    private BrowserViewHelper browserViewHelper;
    private ChapterController chapterController;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private BrowserStateHelper browserStateHelper;
    private GestureDetector gestureDetector;
    private View.OnKeyListener keyListener;
    private JNIDividePageCallback dividePageCallback;
    FeeListener feeListener;
    private boolean hasNewChapter;
    private Searcher searcher;
    HighLighter highLighter;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    private boolean isIdeaCommunityOn;
    /**
     * Comes from the arguments, defaulting to "". When still empty after the book is created, it
     * falls back to BookItem.mBookID as a string.
     */
    String bookId;
    private String pageTag;
    private String orderPage;
    private String orderTrace;
    private boolean preCheck;
    private String orderFrom;
    private String openBookSource;
    private boolean viewReady;
    private NightShadowRelativeLayout shadowLayout;
    private String kocValue;
    private String openBookExtParam;
    private String catalogSource;
    private long createViewTime;
    private boolean showWelfare;
    private boolean suppressAd;
    private boolean extraFlag;
    ChapterRecBookManager.RecordBookInfo backRecordBookInfo;
    /**
     * Reset to zero on every view creation.
     */
    private int downChapFailCount;
    private FrameLayout adContainer;
    Activity_BookBrowser_TXT activity;
    IdeaManager ideaManager;
    public BookView bookView;
    private boolean ideaCommunityGuideInitial;
    private boolean updateBook;
    private MotionEvent lastMotionEvent = null;
    public MotionEvent touchDownEvent = null;
    boolean firstLoad = true;
    private EpubProgressHolder bookOpenTracker = new EpubProgressHolder();
    public String fileTypeName = "";
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    /**
     * Zero until onCreateView reads the scaled touch slop from ViewConfiguration for the hosting
     * activity.
     */
    int touchSlop = 0;
    private ReadDurationListener taskCallback;
    /**
     * True only when positionDefault is set and ChapterRecBookManager reports a positive record
     * book id.
     */
    private boolean hasRecordBook;
    private boolean checkTtsOnForeground;
    private boolean returnedFromBackground;
    private UnlockMoreManager unlockMoreManager;
    /**
     * True only when the book opened at chapter 0, offset 0, because no usable stored position
     * existed and the network was available.
     */
    boolean positionDefault;
    private EndChapterRecommendedManager endChapterManager;
    private ColdBook coldBook;
    private ActionObservable.ActionReceiver actionReceiver;

    // Reads the launch arguments, opens the book and wires up the reading screen helpers.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before any other work, so it marks the start of view creation.
        this.createViewTime = System.currentTimeMillis();
        // The cast throws ClassCastException unless the fragment is hosted by
        // Activity_BookBrowser_TXT, and later code relies on that activity type.
        activity = (Activity_BookBrowser_TXT) getActivity();

        ViewConfiguration configuration = ViewConfiguration.get(activity);
        touchSlop = configuration.getScaledTouchSlop();

        isFreeAdEntranceNewStyle = ABTestUtil.isFreeAdEntranceNewStyle();

        // These resets run on every view creation, before the book is created, and clear flags and
        // singleton caches that an earlier open may have left set.
        preCheck = false;
        setTmpInsertBook(false);
        pageAdEnabled = false;
        downChapFailCount = 0;
        JNIPaintInfobar.clearReplaceTextMap();
        com.dj.qinxian.privilege.PrivilegeManager.getInstance().reset();
        com.dj.qinxian.privilege.PrivilegeManager.getInstance().clearCache();
        com.dj.qinxian.reader.ReadRecordManager.getInstance().reset();
        CartoonFeeManager.getInstance().setFeeChecked(false);

        // Arguments are parsed only when no book is held yet. If book is already set, all of this
        // is skipped and the existing field values are used.
        if (book == null) {
            Bundle args = getArguments();
            bookPath = args.getString(Activity_BookBrowser_TXT.BOOK_PATH_KEY);
            bookId = args.getString(Activity_BookBrowser_TXT.BOOK_ID_KEY, "");
            // Defaults to -1, meaning no chapter. Only an index of 0 or more is applied further
            // down.
            int chapterIndex = args.getInt(Activity_BookBrowser_TXT.CHAPTER_INDEX_KEY, -1);
            boolean skipPosition = args.getBoolean(Activity_BookBrowser_TXT.SKIP_POSITION_KEY, false);
            boolean shelfHide = args.getBoolean(Activity_BookBrowser_TXT.SHELF_HIDE_KEY, false);
            // Defaults to true when the key is absent, which overrides the false set above. The
            // result is later passed to book.setLoaded.
            preCheck = args.getBoolean(Activity_BookBrowser_TXT.PRE_CHECK_KEY, true);
            bookType = args.getInt(Activity_BookBrowser_TXT.BOOK_TYPE_KEY, 0);
            gotoPosition = args.getString(Activity_BookBrowser_TXT.GOTO_POSITION_KEY);
            openBookSource = args.getString(Activity_BookBrowser_TXT.OPEN_BOOK_SOURCE_KEY);
            orderFrom = args.getString(OrderExt.INTENT_EXTRA_FROM);
            orderTrace = args.getString(OrderExt.INTENT_EXTRA_TRACE);
            orderPage = args.getString(OrderExt.INTENT_EXTRA_PAGE);
            extraFlag = args.getBoolean(Activity_BookBrowser_TXT.EXTRA_FLAG_KEY);
            suppressAd = args.getBoolean(Activity_BookBrowser_TXT.SUPPRESS_AD_KEY);
            showWelfare = args.getBoolean(Activity_BookBrowser_TXT.WELFARE_KEY);
            openBookExtParam = args.getString("openBookExtParamByBookCatalog");
            catalogSource = args.getString(Activity_BookBrowser_TXT.CATALOG_SOURCE_KEY);

            // If the JSON is malformed, the exception is swallowed and kocValue stays null. If the
            // key is missing, optString yields an empty string.
            if (openBookExtParam != null) {
                try {
                    JSONObject json = new JSONObject(openBookExtParam);
                    kocValue = json.optString("kocValue");
                } catch (Throwable e) {
                }
            }

            // An empty or missing path ends creation: the pending-position flag is cleared, a
            // failure is reported, exitReading runs and no view is returned.
            if (bookPath == null || "".equals(bookPath)) {
                Activity_BookBrowser_TXT.sPositionPending = false;
                showToast(5);
                if (isToufangSource()) {
                    Map<String, String> properties = new HashMap<>();
                    // is_download_book is "true" only when IreaderApplication.GET_CHAPTER_TIME is
                    // positive. The same rule is repeated in the two later failure branches.
                    if (IreaderApplication.GET_CHAPTER_TIME > 0) {
                        properties.put("is_download_book", "true");
                    } else {
                        properties.put("is_download_book", "false");
                    }
                    SensorsTrackHelper.trackRegisterWithMap("task_toufang_engineiniti_req", 6, "fail", "eng1", bookId + "", properties);
                }
                SensorsTrackHelper.trackEngineInit(100, 6, "fail",
                        "无效路径:" + bookPath, bookId, -1);
                exitReading();
                return null;
            }

            // createBook may return null. Everything that needs the book is guarded here, and the
            // null case ends creation further down.
            book = AbsBook.createBook(bookPath);

            if (book != null) {
                if (book.getBookItem() != null && activity != null) {
                    if (isToufangSource()) {
                        book.getBookItem().mBookSrc = 7;
                    }
                    activity.setBookId(book.getBookItem().mID);
                }

                // An explicit goto position wins over the stored progress. readyFlag is raised
                // only if the book reports it is already created.
                if (!TextUtils.isEmpty(gotoPosition)) {
                    if (book.isCreated()) {
                        readyFlag = true;
                    }
                    book.setOpenBookPosition(gotoPosition);
                } else {
                    // The default is chapter 0, offset 0. A stored position that is empty or equal
                    // to it counts as unread. Only when online is the book then forced to open at
                    // the start, with readyFlag and positionDefault marked. Offline, the position
                    // is left untouched.
                    String defaultPosition = core.createPosition(0, 0, false);
                    if (TextUtils.isEmpty(book.getReadPosition()) || book.getReadPosition().equals(defaultPosition)) {
                        if (NetTypeUtil.isNetworkAvailable()) {
                            if (!TextUtils.isEmpty(book.getReadPosition())) {
                                LOG.E("lyy_first_open", "阅读进度是(0,0)：" + book.getReadPosition().equals(defaultPosition));
                            }
                            readyFlag = true;
                            positionDefault = true;
                            String pathPosition = core.createPosition(0, 0, false);
                            if (!TextUtils.isEmpty(pathPosition)) {
                                book.setOpenBookPosition(pathPosition);
                            }
                        }
                    }
                }

                // Passes the preCheck value from the arguments, which is true when the key was
                // absent.
                book.setLoaded(preCheck);
                if (book.getBookItem() != null) {
                    lastResumeTime = book.getBookItem().mReadTime;
                    if (TextUtils.isEmpty(bookId)) {
                        bookId = String.valueOf(book.getBookItem().mBookID);
                    }
                }
            }

            // When hasChapterDownload is true, the database row for this path is deleted. The
            // in-memory book object keeps its data.
            if (hasChapterDownload()) {
                DBAdapter.getInstance().deleteBook(bookPath);
            }

            // A chapter index from the arguments replaces any position chosen above, but only
            // while sPositionPending is set and skipPosition is false. For example, chapterIndex 5
            // gives createPosition(5, 0, false) as the opening position.
            if (book != null && chapterIndex >= 0 && !skipPosition) {
                if (Activity_BookBrowser_TXT.sPositionPending) {
                    LOG.D("jsy", "最后设置进 position 里面的 章节id是 ：" + chapterIndex);
                    String pathPosition = core.createPosition(chapterIndex, 0, false);
                    if (pathPosition != null) {
                        LOG.D("jsy", "position 的值是" + pathPosition);
                        book.setOpenBookPosition(pathPosition);
                    }
                }
            }

            if (book != null && shelfHide) {
                // The null check covers only book, so this line assumes getBookItem is non-null
                // whenever shelfHide is true.
                book.getBookItem().mShelfHide = true;
            }

            // Cleared on every path through this block, so a pending position is consumed by at
            // most one open.
            Activity_BookBrowser_TXT.sPositionPending = false;

            Integer recordBookId = ChapterRecBookManager.getInstance().getRecordBookId();
            // The record book is noted only for a book opened at its default start position. An id
            // of 0, a negative id or a null id is ignored.
            if (positionDefault) {
                if (recordBookId != null && recordBookId > 0) {
                    hasRecordBook = true;
                }
            }
        }

        // Unlike the argument block, this and the following steps run even when book was already
        // set.
        backRecordBookInfo = ChapterRecBookManager.getInstance().getCurrentBackRecordBookInfo();
        FontUtil.fixUseFontShowName();

        if (!isAssetBook) {
            LOG.I("付费书资产", "修正");
            resetRecommendSession();
        }

        // Requested orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
        activity.setRequestedOrientation(0);

        // adContainer is the root view that this method returns. The reader frame and all ad,
        // banner and recommend containers are looked up inside it, so the casts depend on the view
        // types in browser_txt.
        this.adContainer = (FrameLayout) View.inflate(getActivity(), R.layout.browser_txt, null);
        this.frameLayout = (NightShadowBookBrowserFrameLayout) adContainer.findViewById(R.id.brower_txt_id);
        bottomBarContainer = (FrameLayout) adContainer.findViewById(R.id.fl_insert_ad_container);
        adBannerLayout = (FrameLayout) adContainer.findViewById(R.id.no_ad_tips_fl);
        adTimeEnterContainer = (FrameLayout) adContainer.findViewById(R.id.fl_ad_time_enter_view_container);
        bottomRecommendContainer = (FrameLayout) adContainer.findViewById(R.id.fl_recommend_container);
        adMonitoringLayout = (AdMonitoringLayout) adContainer.findViewById(R.id.ad_chapter_start);
        // OnApplyWindowInsetsListener needs API 20 (KITKAT_WATCH). On older versions the
        // Config_Read inset fields are not written by this listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            adContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    // Each call stores the right, left and bottom insets in static Config_Read
                    // fields, or zeros them for null insets. The menu padding is adjusted only
                    // when both right and left differ from the stored values. For example, stored
                    // 0/0 and new left 0, right 80 leaves changed false. The insets are returned
                    // unconsumed.
                    boolean changed = false;
                    if (windowInsets != null) {
                        if (Config_Read.mSystemWindowInsetRight != windowInsets.getSystemWindowInsetRight()
                                && Config_Read.mSystemWindowInsetLeft != windowInsets.getSystemWindowInsetLeft()) {
                            changed = true;
                        }
                        Config_Read.mSystemWindowInsetRight = windowInsets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = windowInsets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
                    } else {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (readMenuBar != null && changed) {
                        readMenuBar.adjustPadding();
                    }

                    return windowInsets;
                }
            });
        }
        ConfigMgr.getInstance().mBakDBBookOpening = false;
        CoreClassHelper.getInstance().setTag("");

        // A true result from the storage check ends creation with finish() rather than
        // exitReading(), after the same failure reporting.
        if (checkSdcardBookAndExit()) {
            if (isToufangSource()) {
                Map<String, String> properties = new HashMap<>();
                if (IreaderApplication.GET_CHAPTER_TIME > 0) {
                    properties.put("is_download_book", "true");
                } else {
                    properties.put("is_download_book", "false");
                }
                SensorsTrackHelper.trackRegisterWithMap("task_toufang_engineiniti_req", 6, "fail", "eng2",
                        bookId + "", properties);
            }
            SensorsTrackHelper.trackEngineInit(100, 6, "fail",
                    "sd卡空间不够", bookId, -1);
            finish();
            return null;
        }

        // If the arguments carry no download path, BookArgumentsHelper writes one into the same
        // bundle and it is read back. The local variable shadows the field until it is assigned at
        // the end.
        if (getArguments() != null) {
            String downloadPath = getArguments().getString(Activity_BookBrowser_TXT.DOWNLOAD_PATH_KEY);
            if (TextUtils.isEmpty(downloadPath)) {
                BookArgumentsHelper.fillDownloadPath(getArguments(), bookId);
                downloadPath = getArguments().getString(Activity_BookBrowser_TXT.DOWNLOAD_PATH_KEY);
            }
            this.downloadPath = downloadPath;
        }

        // Reached when createBook returned null, or when book was null and no arguments were
        // parsed. A toast is shown, the failure reported and the screen finished.
        if (book == null) {
            APP.showToast(R.string.tip_openbook_fail);
            showToast(4);
            if (isToufangSource()) {
                Map<String, String> properties = new HashMap<>();
                if (IreaderApplication.GET_CHAPTER_TIME > 0) {
                    properties.put("is_download_book", "true");
                } else {
                    properties.put("is_download_book", "false");
                }
                SensorsTrackHelper.trackRegisterWithMap("task_toufang_engineiniti_req", 6, "fail", "eng3",
                        bookId + "", properties);
            }
            SensorsTrackHelper.trackEngineInit(100, 6, "fail",
                    "mBook==null", bookId, -1);
            finish();
            return null;
        }

        // Placed after the null check because it dereferences book.getBookItem().
        FileDownloadManager.getInstance().removeRecommedDb(bookPath, book.getBookItem().mType, getCurrentBookId());

        // The presenter starts from the chapter of the current read position, or chapter 0 when
        // that position is empty. The file type name derived from BookItem.mType is kept in
        // fileTypeName and passed along as well.
        String position = book.getReadPosition();
        int chapterIndex;
        if (STR.isEmpty(position)) {
            chapterIndex = 0;
        } else {
            chapterIndex = core.getPositionChapIndex(position);
        }
        fileTypeName = ReadConfigUtil.getFileTypeName(book.getBookItem().mType);
        mPresenter.loadBook(book.getBookItem(), chapterIndex, fileTypeName);

        // True when BookItem reports at least one new chapter.
        hasNewChapter = book.getBookItem().mNewChapCount > 0;
        layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        viewReady = false;

        // The fee listener is bound to this book instance before any later helpers are created.
        feeListener = new FeeListener();
        feeListener.setBook(book);
        OnlineBookManager.getInstance().onBookOpen(book.getBookItem().mID);

        // 魅族低版本系统隐藏导航栏
        if (Build.VERSION.SDK_INT < 23 && !TextUtils.isEmpty(
                Build.BRAND) && "Meizu".equalsIgnoreCase(Build.BRAND)) {
            frameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }

        // 初始化书签Tab
        // 重置阅读笔记的初始值
        WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
        // These static indexes are zeroed for every opened book, so the chapter list and font
        // windows start from their first entries.
        WindowUIChapList.gMarkLastIndex = 0;
        WindowUIChapList.gMarkLastOffset = 0;
        WindowUIChapList.gNotesLastIndex = 0;
        WindowUIChapList.gNotesLastOffset = 0;

        // 重置阅读设置字体的初始值
        WindowReadFont.gLastItemIndex = 0;

        // The fragment receives EPUB font switch notifications from the global observer from this
        // point on.
        GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);

        chapterFeeHandler = new ChapCacheHelper(this);
        ideaManager = new IdeaManager(book.getBookItem());

        // The idea tracker is built from the book item and bound to the presenter before the book
        // gets its idea reference.
        chapterIndexTracker = new IdeaActionTask(book.getBookItem());
        chapterIndexTracker.bindPresenter(mPresenter);
        // The book holds the idea manager only through a WeakReference, so the book does not keep
        // the manager reachable.
        book.setIdeaRef(new WeakReference<IdeaManager>(ideaManager));
        IntentFilter filter = new IntentFilter("action_delete_idea");
        // Registers actionReceiver for broadcasts with the action "action_delete_idea".
        ActionManager.registerBroadcastReceiver(actionReceiver, filter);

        // The stored switch defaults to false. Its value at open is also copied into
        // ideaCommunityGuideInitial.
        isIdeaCommunityOn = SPHelperTemp.getInstance().getBoolean("guide_idea_circel_communication", false);
        ideaCommunityGuideInitial = isIdeaCommunityOn;
        // readTimer has type "read" and reports to taskCallback. It must exist before it is handed
        // to unlockMoreManager below. The page duration event is linked to the end-chapter
        // recommend manager created just before it.
        readTimer = ReadDuration.create().setReadType("read").setListener(taskCallback);
        altReadTimer = ReadDuration.create();
        pageDurationEvent = new PageDurationEvent();
        endChapterManager = new EndChapterRecommendedManager();
        pageDurationEvent.setEndChapterRecommended(endChapterManager);
        unlockMoreManager.setReadTimeTask(readTimer);
        startPushBookTiming();
        initTimingProgress();

        // Exit and load flags start false for every created view.
        isExiting = false;
        isLoaded = false;

        initAudioLayout();
        audioCheckPosted = false;
        guideShown = SPHelperTemp.getInstance().getBoolean("sp_key_idea_guide", false);
        NoAdChapterManager.getInstance().loadNoAdChapIds(book.getBookItem().mBookID);
        com.dj.qinxian.redeem.NewRedeemAdManager.getInstance().refresh();
        // The chapter ad request always runs. initAd is skipped only when the activity is in no-ad
        // mode.
        requestLannoRia();
        if (!activity.isNoAdMode()) {
            initAd();
        }
        onReadEndHook();
        initTopMenuLayout();
        showSpeedCoin();
        com.dj.qinxian.privilege.PrivilegeManager.getInstance().requestPrivileges("16,19,20,28,29,30,31", null);
        initTips();

        // The global open-from and billboard values are moved into fields and then nulled, so they
        // apply to this open only and a later open that does not set them reads null.
        openReadFrom = APP.mCurOpenReadFrom;
        BookBrowserEventReporter.getInstance().init(openReadFrom);
        openReadBillboard = APP.mCurOpenReadBillboard;
        APP.mCurOpenReadFrom = null;
        APP.mCurOpenReadBillboard = null;

        // On return to the foreground, returnedFromBackground is set. If checkTtsOnForeground is
        // on, TTS is playing this same book, and its non-empty playing position is not on the
        // current page, the return-to-TTS view is shown. Going to the background clears the ad
        // page speed data.
        applicationLifeCallback = new OnApplicationLifeCallback() {
            @Override
            public void onApplicationForground() {
                returnedFromBackground = true;
                if (checkTtsOnForeground && TtsPlayerHelper.isSameBookPlaying(getBookFilePath(), getCurrentBookId())) {
                    if (layoutCore != null && !TextUtils.isEmpty(TtsPlayerHelper.getPlayingPosition()) && !layoutCore.isPositionInCurPage(TtsPlayerHelper.getPlayingPosition())) {
                        updateReturnToTtsView(true);

                    }
                }
            }

            @Override
            public void onApplicationBackgroud() {
                AdPageSpeedUtil.INSTANCE.clear(true, "退出到后台");
            }
        };
        // The lifecycle callback is registered with the global manager and keeps a reference to
        // this fragment through the anonymous class.
        ApplicationLifeManager.getInstance().addOnApplicationLifeCallback(applicationLifeCallback);

        UnlockMoreManager.getInstance().reset();

        initRecommendTimer();

        // When an update entry for this book id was removed, a chapter update refresh is requested
        // with type "3" for this book.
        removeBookUpdate = BookChapUpdateManager.getInstance().removeUpdate(bookId);
        if (removeBookUpdate) {
            new com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateRequest()
                    .refresh("3", this.getBookIdentifier());
        }

        // Returns the root container from the layout, not the inner reader frame.
        return adContainer;
    }
}

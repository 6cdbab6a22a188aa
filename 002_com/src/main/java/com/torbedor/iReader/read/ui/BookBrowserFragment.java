/*
 * Holds the state of a book-reading screen that extends BaseFragment with a BookBrowserPresenter.
 * The state includes handles to the native layout engine (LayoutCore, MainView, HighLighter,
 * ConfigChanger), the open book with its id and path, and the many ad, gold-task, text-to-speech,
 * idea and window views laid over the page. The class implements the epub font-switch observer,
 * the JNI event and token-loader callbacks and ReadBrowserCallback, so one instance can be
 * registered for all of them, and every callback works on the same fields. Static fields keep
 * values that outlive a single instance, volatile fields mark flags that are read across threads,
 * and a group of index, time-stamp and MotionEvent fields carries touch state from one event to
 * the next.
 */
package com.torbedor.iReader.read.ui;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.OnApplicationLifeCallback;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.view.GuideView;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.idea.ChapterCommentDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.video.IVideoView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginLoader;
import com.torbedor.iReader.plugin.PluginCallback;
import com.torbedor.iReader.read.Book.ChapFooter.AuthorAcknowledgementsJNIAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ImproveActiveUsrJNIADItem;
import com.torbedor.iReader.read.Book.ChapFooter.WithdrawReminderJNIAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterPageView;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterController;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Core.Class.CoreClassHelper;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.bean.ExemptAdTimeInfo;
import com.torbedor.iReader.read.TtsNew.ui.view.ExemptAdTimeEnterView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.dialog.ContinueExemptAdDialog;
import com.torbedor.iReader.read.task.dialog.ReadingExemptAdTimeDialogNew;
import com.torbedor.iReader.read.ui.Fetcher.ReadTaskFetcher;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.read.ui.bean.NameValueBean;
import com.torbedor.iReader.read.ui.bean.AdExtraData;
import com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.read.ui.manager.TtsFreeTimeDialogManager;
import com.torbedor.iReader.task.PageDurationEvent;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBChapterEndView;
import com.torbedor.iReader.ui.view.NewUserTwoRMBView;
import com.torbedor.iReader.ui.view.TimeChallengeView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.ReadView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.iReader.voice.entity.Relation;
import java.util.List;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Has no initializer, so like most reference fields here it is null until first assigned, and
     * code that reads it early must allow for that.
     */
    private List<Integer> chapterIndexList;
    private com.torbedor.iReader.read.task.ReadTaskHelper readTaskHelper;
    /**
     * Static and mutable, so one value is shared by every instance of the fragment; a flag set
     * while one instance is alive is still seen by the next instance created in the same process.
     */
    public static boolean isReloadPage;
    /**
     * This constant, intervalShortMs (25000) and intervalLongMs (65000) give three waits of 25, 35
     * and 65 seconds. They are ints, and adding one to a long time stamp promotes the sum to long,
     * so the addition does not overflow.
     */
    private static final int intervalMediumMs = 35000;
    private static final int intervalLongMs = 65000;
    /**
     * Starts at -1L and is shared by all instances. If it is subtracted from a current time before
     * it is ever set, the result is that time plus 1, which is larger than any of the three
     * intervals.
     */
    private static long lastNavigateTime = -1L;
    private static final int intervalShortMs = 25000;
    public static boolean pendingRedraw;
    /**
     * Unlike the final constants around it, this field is not final, so it can be reassigned at
     * run time, and the new value is then seen by every instance.
     */
    public static String AD_READ_END_VIEW_MAIN = "ad_read_end_view_main";
    public static final String ignoreTFEngineFailKey = "ignoreTFEngineFail";
    /**
     * Names a file, and dictDirectoryName on the next line names a folder; the two are kept as
     * separate constants.
     */
    public static final String dictDatabaseFileName = "dict.utf8.xdb";
    public static final String dictDirectoryName = "dict";
    public static boolean mirror;
    /**
     * Three distinct result codes, with -1 for none, 0 for ok and 1 for cancelled. Ok is 0 and
     * cancelled is 1, so any check must compare against these constants rather than treat a
     * non-zero value as success.
     */
    private static final int resultNoneCode = -1;
    private static final int resultCancelledCode = 1;
    private static final int resultOkCode = 0;
    public static final String logTag = "BookBrowserFragment";
    /**
     * 2000 ms, that is two seconds.
     */
    private static final int toastDelayMs = 2000;
    public static boolean isTtsOpen;
    private int bookFormat;
    private boolean isExiting;
    private String traceId;
    /**
     * The volatile keyword makes each write visible to other threads at once. A read-then-write
     * such as an increment or a check-then-set is still not atomic, though, so any change that
     * depends on the old value needs its own locking.
     */
    private volatile int viewState;
    private AlertDialog alertDialog;
    private boolean isIdeaInstalled;
    private int errorRetryCount;
    private WindowWebView webView;
    private GoldTasknd goldTaskInfo;
    private String goldTaskId;
    private FrameLayout adContainer;
    private Observer<MsgLiveData.Message2<NameValueBean>> epubSwitchObserver;
    private ValueAnimator valueAnimator;
    private ReadTaskProgressProxy readTaskProxy;
    private FrameLayout topAdContainer;
    /**
     * Public and mutable, as are durationMillis and bookPath below, so code outside the class can
     * read and replace these values directly, without any check.
     */
    public String bookId;
    private BookBrowserHelper bookBrowserHelper;
    private String pageId;
    private MsgLiveData<NameValueBean> epubSwitchLiveData;
    private ReadHandler readHandler;
    public long durationMillis;
    private boolean windowFocused;
    public String bookPath;
    private ReadView readView;
    private ChapDownloadManager chapDownloadManager;
    private boolean drmStatusPending;
    private PageTurnHelper pageTurnHelper;
    private JNIAdItem pageAdItem;
    private IVideoView videoView;
    private com.torbedor.iReader.read.Book.ChapFooter.ChapFooterState chapFooter;
    private AuthorAcknowledgementsJNIAdItem authorAcknowledgementsItem;
    private IAdView chapterEndAdView;
    private WithdrawReminderJNIAdItem withdrawReminderAdItem;
    private ImproveActiveUsrJNIADItem improveActiveAdItem;
    private ChapFooterPageView chapFooterPageView;
    private com.torbedor.iReader.read.Book.ChapFooter.WelfareFooter welfareFooter;
    private ChapFooterController chapFooterController;
    private int adItemId;
    private PointOutFloatLayout pointOutLayout;
    private boolean pageRefreshPending;
    private LinearLayout goldLayout;
    private TopMenuView topMenuView;
    private FrameLayout topMenuContainer;
    private TopMenuView secondTopMenuView;
    private LottieAnimationView lottieView;
    private FrameLayout ttsButtonContainer;
    private ReadTTSButtonLayout ttsButtonLayout;
    private HorizontalProgressBar horizontalProgressBar;
    private FrameLayout progressContainer;
    private BaseAnimProgressInterface animProgress;
    private ViewGroup rootLayout;
    private String feeUrl;
    private LinearLayout infoBar;
    private IdeaGuideHelper ideaGuideHelper;
    private boolean isBookLoaded;
    /**
     * Package-private fields such as this one, bookKey and isFeeOrderOn can be read and written
     * directly by other classes in com.torbedor.iReader.read.ui, so a change to how they are used
     * has to be checked across that package.
     */
    BookBrowserAudioBean audioBean;
    private boolean catalogLoaded;
    private BookBrowserAudioLayout audioLayout;
    private boolean chapterLoaded;
    private CommonWindow commonWindow;
    private FreeAdNotificationLayout freeAdNotification;
    String bookKey;
    private boolean isFreeChapterChecked;
    private Dialog goldDialog;
    private boolean isFreeChapterStart;
    boolean isFeeOrderOn;
    private boolean dictPluginLoaded;
    private boolean addShelfGuideShown;
    boolean eyeProtectChanged;
    boolean chapterSwitching;
    private Dialog exitDialog;
    private RecommendBookBean recommendBook;
    private PopupHelper popupHelper;
    private boolean recordBookHandled;
    private boolean showNewReadEndStyle;
    private boolean batchBuying;
    private boolean adDialogFlag;
    private boolean isPendingRead;
    private QinxianTaskCallback qinxianTaskCallback;
    private int drmChapterId;
    private ReadingExemptAdTimeDialogNew exemptAdTimeDialog;
    private View clipView;
    private TextView tipTextView;
    private ContinueExemptAdDialog continueExemptAdDialog;
    private NewUsrGiftData giftData;
    private boolean drmTimeStampChecked;
    private int pendingChapId;
    private IdeaManager ideaManager;
    private boolean drmTokenFailed;
    private boolean isBook2Book;
    private boolean isFeeHandling;
    /**
     * This field, touching and adLoading are volatile for the same cross-thread visibility as
     * viewState. Each one is a boolean that is only assigned whole, so a plain read or write needs
     * no extra lock.
     */
    private volatile boolean bottomShown;
    private volatile boolean touching;
    private boolean loading;
    private volatile boolean adLoading;
    private NewUserTwoRMBChapterEndView newUserChapterEndView;
    private String kocValue;
    private boolean serialNotified;
    private String adSignal;
    private String reloadTag;
    boolean pendingEndAd;
    private boolean isDirectReadOn;
    /**
     * The array reference is null until it is assigned, and its length is set at that point.
     * Elements of a newly created JNIAdItem array are null until they are filled in, so reads need
     * to check both the array and its entries.
     */
    private JNIAdItem[] adItems;
    private long highlightTimestamp;
    private String popupSource;
    private OnApplicationLifeCallback applicationLifeCallback;
    private Runnable hideTipRunnable;
    private long lastTouchTime;
    TTSDoubleClickTipsView ttsDoubleClickTips;
    private ExemptAdTimeEnterView exemptAdEnterView;
    private TTSReturnToTTSView ttsReturnView;
    private EpubConverter epubConverter;
    private int lastChapIndex;
    private int currentChapterIndex;
    private Dialog unlockDialog;
    private RectF highlightRect;
    private int downChapFailCount;
    private int bottomOffset;
    private long lastReportTime;
    private RecordConvert recordConvert;
    private boolean hasPageChanged;
    private boolean hasChapterChanged;
    private int currentHour;
    private long readStartTime;
    private long readEndTime;
    private boolean pageTurnedFlag;
    private boolean needVerPackageSyn;
    private AdExtraData adExtraData;
    private IdeaGuideView ideaGuideView;
    private boolean hasNotched;
    private com.torbedor.iReader.core.valviVio.task.ValviVioTask.EpubProgressListener epubProgress;
    private ReadTaskFetcher readTaskFetcher;
    private com.torbedor.iReader.read.ui.bean.FeeInfo feeInfo;
    private com.torbedor.iReader.read.ui.bookEnd.BookEndView bookEndView;
    private boolean findEndMark;
    private ChapterEndRecommendBookView chapterEndRecommendView;
    private IAdView bottomAdView;
    private AdProxy adProxy;
    private ReadDuration readDuration;
    private IAdView floatAdView;
    private IAdView insertAdView;
    private IAdView rewardAdView;
    private PageDurationEvent pageDurationEvent;
    private IAdView readEndAdView;
    private IAdView bannerAdView;
    private AdMonitoringLayout adMonitoringLayout;
    private FrameLayout bannerContainer;
    private BottomRecommendView bottomRecommendView;
    private FrameLayout chapterEndContainer;
    private FrameLayout floatAdContainer;
    private FrameLayout insertAdContainer;
    private int buyType;
    private com.torbedor.iReader.task.gold.task.GoldTaskTimer goldTaskTimer;
    private com.torbedor.iReader.task.gold.task.GoldTimingTask goldTimingTask;
    private GoldTask goldTask;
    private ReadDuration listenDuration;
    private boolean adReady;
    private PluginLoader dictPlugin;
    private boolean isAnimListener;
    private PluginCallback pluginCallback;
    private boolean drag;
    boolean needRedraw;
    private boolean loadingView;
    private boolean adTwo;
    private ChapterCommentDialog chapterCommentDialog;
    com.torbedor.iReader.idea.IdeaEmoji ideaEmoji;
    IdeaDialogCallback ideaDialogCallback;
    private Relation relation;
    private boolean isHiddenByAd;
    private int buyIndex;
    private String gotoPosition;
    private boolean isDialogCancelled;
    private AbsWindow bottomWindow;
    ReadMenu_Bar readMenuBar;
    public String bookType;
    private String bookShelfId;
    private GalleryManager galleryManager;
    private boolean isLoadFailed;
    SystemBarTintManager systemBarTintManager;
    private WindowBase window;
    private String keyStr;
    private com.torbedor.iReader.cloud3.vo.CloudBookInfo cloudBookInfo;
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    private BookVoiceHelper voiceHelper;
    private com.torbedor.iReader.guide.GuideHelper guideHelper;
    public com.torbedor.iReader.read.Book.AbsBook book;
    private AbsWindow autoScrollWindow;
    private WindowBase ttsWindow;
    private WindowBase settingWindow;
    private ConfigChangeListener configChangeListener;
    private LayoutInflater layoutInflater;
    private ReaderHintWindow hintWindow;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private WebViewTaskListener webTaskListener;
    private BroadcastReceiver systemReceiver;
    private GestureDetector gestureDetector;
    private boolean isInfoContentView;
    private BroadcastReceiver localBroadcastReceiver;
    private JNINavigationCallback navigationCallback;
    private View.OnKeyListener keyListener;
    private JNIDividePageCallback dividePageCallback;
    FeeController feeController;
    private AlertDialog confirmDialog;
    private boolean isPaused;
    boolean isViewFinishing;
    private Searcher searcher;
    /**
     * This field and configChanger and layoutCore below are public handles to the engine. Code
     * outside the class can use or replace them, so they must stay consistent with each other for
     * the whole reading session.
     */
    public MainView mainView;
    HighLighter highLighter;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    private boolean isFirstLoadDone;
    private boolean isVertical;
    private boolean chapterChanged;
    private String adShowNis;
    boolean isLoadSuccess;
    String debugInfo;
    private String bookFilePath;
    private boolean chapEndPending;
    private String adType;
    private boolean preDownLoadBuy;
    private String favShelfId;
    private boolean showWelfare;
    private String adHideDesc;
    private String pageKey;
    private boolean isSpecialAd;
    private long lastClickTime;
    private JNIAdItem chapterEndAdItem;
    private FrameLayout clickContainer;
    private LinearLayout bottomBar;
    com.torbedor.iReader.read.ui.Fetcher.ChapterFetcher chapterFetcher;
    boolean isPlayed;
    private boolean drawBackground;
    private long adTime;
    private boolean pendingNotifyRefresh;
    private NightShadowRelativeLayout nightShadowLayout;
    public com.torbedor.iReader.widget.BottomWidget bottomWidget;
    private boolean isShowFloatBar;
    private NewUserTwoRMBView newUserView;
    private String chapterName;
    private TimeChallengeView timeChallengeView;
    private ExemptAdTimeInfo exemptAdTimeInfo;
    private String adId;
    private String sourceTag;
    private long adShowTime;
    private boolean isAdShowing;
    private boolean isRewardShown;
    private boolean isWithdrawReminderShown;
    private int resumeTime;
    ChapterRecBookManager.RecordBookInfo recordBookInfo;
    private IdeaGuideView ideaGuideHint;
    private GuideView guideView;
    private int lastPageIndex;
    private boolean endPageShown;
    private IAdView lannoRiaView;
    private AbsWindow currentPopupWindow;
    boolean startedReading;
    private AbsWindow bookInlineNoteWindow;
    private FrameLayout coverFrameLayout;
    Activity_BookBrowser_TXT activity;
    private int pageCount;
    com.torbedor.iReader.idea.IdeaDialog ideaDialog;
    private float touchDownX;
    private String traceSource;
    private boolean isSerialized;
    public BookView bookView;
    private boolean isChapterLoading;
    private long lastPageTurnTime;
    private boolean isLongPressed;
    private Rect paperRect;
    private BookHighLight bookHighLight;
    private boolean isIdeaShown;
    private boolean hasSelection;
    private int touchSlop;
    /**
     * Both indices start at -1 rather than the default 0, a value that no valid list position
     * takes.
     */
    private int lastDownIndex = -1;
    private int lastUpIndex = -1;
    /**
     * One android.text.format.Time per instance, created when the fragment is built; the
     * no-argument constructor uses the default time zone, and the object holds no current time
     * until it is set.
     */
    private Time currentTime = new Time();
    boolean isScrolling = false;
    /**
     * These three fields start as null. A MotionEvent passed to a touch handler may be recycled by
     * the framework after dispatch, so an event that is kept past the call should be a copy made
     * with MotionEvent.obtain.
     */
    private MotionEvent lastMotionEvent = null;
    public MotionEvent downMotionEvent = null;
    private MotionEvent pendingSingleDownEvent = null;
    boolean canShowTip = true;
    boolean isUnlockDialogOpen = false;
    /**
     * Created eagerly with each instance, so the field is non-null from construction without a
     * later setup step.
     */
    private CoreClassHelper coreClassHelper = new CoreClassHelper();
    private boolean autoScrollEnabled = true;
    private boolean fontSwitchFlag = false;
    public String bookType2 = "";
    /**
     * ArrayMap keeps its keys in sorted hash arrays and finds them by binary search, so lookups
     * take O(log n) time but use less memory than a HashMap. It is created empty here and is
     * non-null from construction.
     */
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    private boolean isDictLoaded = false;
    /**
     * Starts at 1, not the default 0, so a check made before any assignment sees mode 1.
     */
    private int initialMode = 1;
    /**
     * Like currentPageIndex, selectIndex, lastAdIndex and lastGiftIndex, this starts at -1, while
     * the counters and scroll offsets around it start at 0.
     */
    int chapterIndex2 = -1;
    private int currentPageIndex = -1;
    boolean isSelecting = false;
    boolean isDragging = false;
    int selectIndex = -1;
    boolean isZooming = false;
    int pageTurnCount = 0;
    int scrollOffsetX = 0;
    int scrollOffsetY = 0;
    private boolean pendingRelayout = false;
    /**
     * A new four-element array for each instance, with all entries 0 at first, so writes in one
     * fragment never reach another fragment.
     */
    private int[] insets = {0, 0, 0, 0};
    /**
     * Util.dipToPixel2(6) is evaluated once per instance, when the field initializers run just
     * before the constructor body. A change in display metrics after that does not update the
     * value.
     */
    private int marginPx = Util.dipToPixel2(6);
    private int retryCount = 0;
    private boolean isFullScreen = false;
    private boolean showStatusBar = true;
    private int lastAdIndex = -1;
    private int lastGiftIndex = -1;
    private int giftShowCount = 0;
    /**
     * True at first so the first resume can be told apart from later ones. It only marks a first
     * pass if code clears it once that pass is handled.
     */
    private boolean isFirstResume = true;
    /**
     * A separate manager for each fragment, created with it; no instance shares one with another.
     */
    private TtsFreeTimeDialogManager ttsFreeTimeDialogManager = new TtsFreeTimeDialogManager();
    /**
     * This field and touchAreaHeight are final and have no initializer. Java requires every
     * constructor path to assign each of them exactly once, and after construction they cannot
     * change.
     */
    private final int touchAreaWidth;
    private final int touchAreaHeight;
    private long sessionStartTime;
    private long sessionDuration;
    private com.torbedor.iReader.task.ReadDurationListener readDurationListener;
    private QinxianAuxCallback qinxianAuxCallback;
    /**
     * Final with no initializer, the same as taskUiListener, so each constructor must assign it
     * once. The reference then stays fixed for the whole life of the fragment.
     */
    private final QinxianCallback qinxianCallback;
    private boolean isQinxianReady;
    private boolean isInMultiWindow;
    private boolean hasShownGuide;
    private boolean isExemptAdShown;
    private boolean isContinueExemptShown;
    private boolean isTimeChallengeShown;
    private UnlockMoreManager unlockMoreManager;
    private int unlockCount;
    private String unlockTips;
    private String minChapLimitTips;
    private List<String> chapterIdList;
    private ReadEndBottomRecommendManager readEndBottomRecommendManager;
    /**
     * Because it is final, this listener stays the same object for the fragment's lifetime, so
     * code that registers it and later unregisters it always uses the same reference.
     */
    private final com.torbedor.iReader.read.task.TaskUiListener taskUiListener;
    GiftRewardsManager giftRewardsManager;
    /**
     * An int counter that starts at 0 by default, like unlockCount above.
     */
    private int giftRewardCount;
}

/*
 * Turns the layout engine's report that a book has finished opening into either an abort or the
 * full start of a reading session. On failure, serialized books with certain engine error codes
 * keep a cancellable loading dialog up and wait, while any other failure is logged, reported and
 * closes the reader. On success it dismisses the loading UI, syncs catalog status, hands ad items
 * to the engine, picks the start position, links online chapter fetching to the layout core, and
 * starts duration, gold task, history and text-to-speech tracking. It relies on state set before
 * the event arrives, such as book, layoutCore, bookId2, gotoPosition and forceGotoPosition. It
 * sets bookOpened, which the dialog's cancel handler reads to decide whether a cancel still closes
 * the reader.
 */
package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Core.Class.CoreClassHelper;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.PageDurationEvent;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Monitor;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.widge.widget.WelfareWidget.WelfareWidgetUtil;
import com.torbedor.widge.widget.WidgetUtil;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Reader fragment that receives engine events, token loading and font switch notifications, and
 * keeps the per-book state that the open callback below fills in.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Static, so the value lasts across fragment instances for the life of the process; it works
     * together with the book id stored under tou_fang_show_toast_bookid.
     */
    public static boolean toufangToastShown;
    private int openChapterId;
    private volatile int loadState;
    /**
     * Set from readDuration's start time right after the read timer is started on a successful
     * open.
     */
    public long durationMillis;
    private boolean readPaused;
    public String fromSource;
    private ReadTTSButtonLayout ttsButtonLayout;
    private boolean ttsButtonShown;
    boolean bookOpened;
    /**
     * Set only when a serialized open fails with engine error 613, and cleared at the start of
     * every open callback.
     */
    private boolean needReopen;
    private boolean isLoadFailed;
    boolean chapEndPending;
    private TextView countText;
    boolean isToufangOpened;
    private IAdView lannoRiaView;
    private ReadDuration pageReadDuration;
    private PageDurationEvent pageDurationEvent;
    private IAdView bottomAdView;
    private com.torbedor.iReader.task.gold.task.ReadGoldTask readGoldTask;
    private GoldTask goldTask;
    private ReadDuration readDuration;
    private ChapterPresenter chapterIndexTracker;
    ChapCacheHelper chapterFeeHandler;
    private boolean chapterTipShown;
    private String gotoPosition;
    private String bookKey;
    private GalleryManager galleryManager;
    SystemBarTintManager systemBarTintManager;
    private com.torbedor.iReader.cloud3.vo.CloudBookInfo cloudBookInfo;
    private ReadViewController readViewController;
    public com.torbedor.iReader.read.Book.AbsBook book;
    private LayoutInflater layoutInflater;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    private GestureDetector gestureDetector;
    private View.OnKeyListener keyListener;
    private JNIDividePageCallback dividePageCallback;
    EpubConverter bookEventHelper;
    private AlertDialog alertDialog;
    private boolean hasMagazineRecord;
    private Searcher searcher;
    HighLighter highLighter;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    private String filePath;
    /**
     * Book id as text used in tracking and reports; after a non-temporary open it is rewritten
     * from the book item's mBookID, or "0" when there is no item.
     */
    String bookId2;
    private String catalogSource;
    private String pageId;
    private String traceId;
    private String fromPage;
    /**
     * Set by the loading dialog's cancel handler only while bookOpened is still false; reset at
     * the start of each open callback.
     */
    private boolean isDialogCancelled;
    private String kocValue;
    private String readSource;
    private boolean showWelfare;
    private boolean isDirectRead;
    /**
     * Counts open callbacks that failed with engine error 601 or 603; nothing in this method
     * resets it.
     */
    private int openRetryCount;
    boolean addedToShelf;
    private FrameLayout contentFrame;
    Activity_BookBrowser_TXT activity;
    /**
     * Reset to -1 on every open callback, so chapter tracking starts fresh after a reopen.
     */
    private int lastChapterIndex;
    com.torbedor.iReader.idea.IdeaManager ideaManager;
    public BookView bookView;
    private boolean isFirstResume;
    boolean hasBookmark = false;
    boolean brightnessChanged = false;
    private CoreClassHelper coreClassHelper = new CoreClassHelper();
    private boolean adRequestAllowed = true;
    private boolean isLoaded = false;
    public String bookIdText = "";
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    /**
     * One-based current chapter index, that is the engine's zero-based index plus one; -1 until a
     * book has opened.
     */
    int chapterIndex2 = -1;
    /**
     * Reread from the readFeePageSwitch preference on every successful open, with true as the
     * default.
     */
    private boolean feeHtmlEnabled = true;
    private TtsCallback ttsCallback;
    private final TtsStateListener ttsStateListener;
    /**
     * Only overwritten when the book item reports a positive mNewChapCount, so a zero count keeps
     * the earlier value.
     */
    private int netChapterCount;
    GiftRewardsManager giftRewardsManager;
    /**
     * When true, the open jumps to gotoPosition or openChapterId even if that matches the saved
     * reading position.
     */
    boolean forceGotoPosition;
    private final RetentionPopManager retentionPopManager;
    private EndChapterRecommendedManager endChapterManager;
    private JNIAdItemCallback adItemCallback;
    /**
     * Set to 1 once the book has opened and the read timer is about to start.
     */
    private int readState;

    /**
     * Runs on the engine's open result; eventCode is not read, and success or failure comes from
     * book.isOpenSuccess(). Every exit on failure returns before bookOpened is set, so no session
     * tracking, timers or ads start for a failed book.
     */
    private final void handleBookOpenSuccess(int eventCode) {
        // For toufang books the engine completion time is stored, and the report says whether
        // chapters were downloaded before the open, judged only by GET_CHAPTER_TIME being
        // positive.
        if (isToufangBook()) {
            IreaderApplication.ENGINE_SUCCESS_TIME = System.currentTimeMillis();
            Map map = new HashMap<>();
            if (IreaderApplication.GET_CHAPTER_TIME > 0L) {
                map.put("is_download_book", "true");
            } else {
                map.put("is_download_book", "false");
            }
            SensorsTrackHelper.trackToufang("task_toufang_engineiniti_req", 6, "success", "", "" + bookId2, map);
        }
        // These resets run before the success check, so a failed attempt followed by a later
        // callback always starts from cleared retry and cancel flags.
        activity.hideOpenLoading();
        lastChapterIndex = -1;
        needReopen = false;
        isDialogCancelled = false;
        // Fine serialized books sync their catalog here, before position and ads are handled;
        // non-fine serialized books do the same sync later, after the read guide is shown.
        boolean isSerialized = isSerializedBook();
        boolean showFirstExit = true;
        if (isSerialized) {
            if (this.book.isFineBook() && needSyncCatalog()) {
                initSerializedBook();
                // The engine learns whether the chapter list is complete, and the book item
                // mirrors it as mBookOverStatus 1 for complete or 0 otherwise.
                layoutCore.setCatalogStatus(((com.torbedor.iReader.read.Book.ValviVioBook) this.book).isChapterListCompleted());
                if (this.book.getBookItem() != null) {
                    this.book.getBookItem().mBookOverStatus = ((com.torbedor.iReader.read.Book.ValviVioBook) this.book)
                            .isChapterListCompleted() ? 1 : 0;
                }
            }
        } else if (this.book.getBookItem() != null && this.book.getBookItem().mBookOverStatus == 1) {
            // Non-serialized books already marked finished (mBookOverStatus 1) tell the engine the
            // catalog is complete without any sync.
            layoutCore.setCatalogStatus(true);
        }
        com.torbedor.iReader.read.Book.AbsBook currentBook = this.book;
        // The fetcher callback is attached before the success check, so fetch results reach this
        // fragment even on the failure path; after success it is attached again together with the
        // layout core.
        if (currentBook instanceof com.torbedor.iReader.read.Book.OnlineBook
                && ((com.torbedor.iReader.read.Book.OnlineBook) currentBook).getChapterFetcher() != null) {
            ((com.torbedor.iReader.read.Book.OnlineBook) this.book).getChapterFetcher().setCallback(this);
        }
        // A saved position stored as the literal text "null" is replaced by the engine position
        // for chapter 0, offset 0, so later position comparisons see a real value.
        if (this.book.getOpenBookPosition() != null && this.book.getOpenBookPosition().equals("null")) {
            this.book.setOpenBookPosition(core.createPosition(0, 0, false));
        }
        // Failure path: serialized books are checked first for the error codes that keep the
        // dialog up; every other case falls through to logging and finish().
        if (!this.book.isOpenSuccess()) {
            if (isSerializedBook()) {
                ZLError openError = layoutCore.getOpenError();
                int code;
                // These engine errors keep the loading dialog open instead of closing the reader
                if (openError != null && ((code = openError.code) == 601 || code == 603 || code == 607
                        || code == 608 || code == 609 || code == 610 || code == 613)) {
                    // Errors 601 and 603 count toward openRetryCount; 613 additionally sets
                    // needReopen once the dialog has been shown.
                    int errorCode = openError.code;
                    if (errorCode == 601 || errorCode == 603) {
                        openRetryCount++;
                    }
                    // The cancel handler does nothing once bookOpened is true, so a cancel
                    // arriving after a later successful open leaves the reader alone; otherwise it
                    // flags the cancel, reports the failure and closes the reader.
                    showProgressDialog(getResources().getString(com.dj.qinxian.R.string.opening_tip),
                            new APP.OnDialogEventListener() {
                        @Override
                        public void onCancel(Object o) {
                            if (!BookBrowserFragment.this.bookOpened) {
                                BookBrowserFragment.this.isDialogCancelled = true;
                                if (BookBrowserFragment.this.isToufangBook()) {
                                    Map map = new HashMap<>();
                                    if (IreaderApplication.GET_CHAPTER_TIME > 0L) {
                                        map.put("is_download_book", "true");
                                    } else {
                                        map.put("is_download_book", "false");
                                    }
                                    SensorsTrackHelper.trackToufang("task_toufang_report", 6, "fail", "rpt1",
                                            "" + BookBrowserFragment.this.bookId2, map);
                                }
                                LOG.APM_I(LOG.DJ_APM_OPEN_BOOK,
                                        "\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66\u7528\u6237\u53d6\u6d88");
                                SensorsTrackHelper.trackOpenBookFail(100, 6, "fail",
                                        "\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66\u7528\u6237\u53d6\u6d88",
                                        BookBrowserFragment.this.bookId2, -1);
                                // All queued serialized epub work is cancelled before finishing,
                                // so nothing queued for this book is left in the queue after the
                                // reader closes.
                                NormeZaQueue.getInstance().cancelAll();
                                BookBrowserFragment.this.finish();
                            }
                        }
                    }, null);
                    if (openError.code == 613) {
                        needReopen = true;
                    }
                    if (isToufangBook()) {
                        HashMap map = new HashMap<>();
                        if (IreaderApplication.GET_CHAPTER_TIME > 0L) {
                            map.put("is_download_book", "true");
                        } else {
                            map.put("is_download_book", "false");
                        }
                        LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "\u5f15\u64ce\u9519\u8bef\u7801-" + openError.code);
                        Monitor.apmOpenBookError("\u5f15\u64ce\u89e3\u6790\u5f02\u5e38",
                                "\u5f15\u64ce\u9519\u8bef\u7801-" + openError.code,
                                new Throwable("\u5f15\u64ce\u89e3\u6790\u5f02\u5e38"));
                        SensorsTrackHelper.trackToufang("task_toufang_report", 6, "fail", "rpt2", "" + bookId2, map);
                    }
                    // Returns without finishing: the reader stays up behind the dialog with
                    // bookOpened still false.
                    return;
                }
            }
            // Any other failure: the code is -1 when there is no core or no open error, for
            // example a missing core logs and reports error -1; the failure is then reported with
            // type 9 and the reader closes.
            core currentCore = layoutCore;
            int code;
            if (currentCore != null && currentCore.getOpenError() != null) {
                code = layoutCore.getOpenError().code;
            } else {
                code = -1;
            }
            LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "\u5f15\u64ce\u9519\u8bef\u7801-" + code);
            Monitor.apmOpenBookError("\u5f15\u64ce\u89e3\u6790\u5f02\u5e38", "\u5f15\u64ce\u9519\u8bef\u7801-" + code,
                    new Throwable("\u5f15\u64ce\u89e3\u6790\u5f02\u5e38"));
            reportOpenFail(9, "ignoreTFEngineFail", "on onJNIEventBookOpenSuccess -- getOpenError=" + code + "::");
            finish();
            return;
        }
        // Direct-read tracking is wrapped so that any failure while building or sending the JSON
        // cannot interrupt the open sequence.
        if (isDirectRead) {
            JSONObject object = new JSONObject();
            try {
                object.put("item_id", getBookId());
                object.put("book_name", getBookName());
                object.put("cid", openChapterId);
                SensorsTrackHelper.track("task_direct_read", object);
            } catch (Throwable e) {}
        }
        SensorsTrackHelper.trackOpenBookSuccess(100, 6, "sucess", "", bookId2, -1);
        LOG.APM_E(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                "onJNIEventBookOpenSuccess\uff0c\u5f00\u4e66\u6210\u529f\uff1amBookId " + bookId2);
        // Toufang success marks the book as opened for toufang logic, notifies the presenter,
        // sends the open statistic and records the report time.
        if (isToufangBook()) {
            isToufangOpened = true;
            mPresenter.onToufangBookOpen(bookId2);
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("biz_type", "toufang");
            map.put("user_type", "first");
            map.put("resource", "valid_book");
            map.put("bookid", bookId2);
            PluginRely.event(com.dj.qinxian.stat.StatEvent.OPEN_BOOK, map);
            IreaderApplication.REPORT_TIME = System.currentTimeMillis();
            Map map1 = new HashMap<>();
            if (IreaderApplication.GET_CHAPTER_TIME > 0L) {
                map1.put("is_download_book", "true");
            } else {
                map1.put("is_download_book", "false");
            }
            // Elapsed milliseconds from application attach to this successful open; for example,
            // attaching at 1000 and opening at 4500 reports 3500.
            map1.put("open_succ_usetime", System.currentTimeMillis() - IreaderApplication.getApplicationAttachTime());
            SensorsTrackHelper.trackToufang("task_toufang_report", 6, "success", "", "" + bookId2, map1);
            // The toast is shown once per process and not again for the last book it was shown for
            if (!toufangToastShown && !SPHelper.getInstance().getString("tou_fang_show_toast_bookid", "").equals(getBookId())) {
                APP.showToast(APP.getResources().getString(com.dj.qinxian.R.string.tip_toufang_book_open_reason));
                toufangToastShown = true;
                SPHelper.getInstance().setString("tou_fang_show_toast_bookid", getBookId());
            }
            // Ad views are resumed from a posted runnable, after this method returns, and only
            // those that already exist at that time.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (BookBrowserFragment.this.bottomAdView != null) {
                        LOG.APM_E(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                                "resumeByOpenTFBook\uff0c\u4f4e\u901a yes");
                        AdUtil.setLifecycle(BookBrowserFragment.this.bottomAdView, "lifecycle_on_resume");
                    }
                    if (BookBrowserFragment.this.lannoRiaView != null) {
                        AdUtil.setLifecycle(BookBrowserFragment.this.lannoRiaView, "lifecycle_on_resume");
                    }
                }
            });
        } else if (isScmBook()) {
            // SCM books report the open with source page, trace id and page id instead of the
            // toufang fields.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("biz_type", "scm");
            map.put("from", fromPage);
            map.put("traceid", traceId);
            map.put("pageid", pageId);
            map.put("bookid", getBookId());
            PluginRely.event(com.dj.qinxian.stat.StatEvent.OPEN_BOOK, map);
        }
        com.dj.qinxian.log.TagLog.log("common_reyun",
                "\u9605\u8bfb\u9875 fragment, onJNIEventBookOpenSuccess report usertime="
                + (System.currentTimeMillis() - IreaderApplication.getApplicationAttachTime()));
        // The activity is told about the open before read settings are applied and before any ad
        // setup is posted.
        activity.onBookOpened();
        initReadSettings();
        // Ad setup is deferred to the handler so it runs after the rest of the open work; initAd
        // depends on the activity allowing ad init, while the ad SDK is initialised either way.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (BookBrowserFragment.this.activity.isAdInitEnabled()) {
                    BookBrowserFragment.this.initAd();
                }
                APP.initDJAdSDK(IreaderApplication.getInstance(), BookBrowserFragment.this.getClass().getName());
            }
        });
        // The welfare widget opens 800 ms after the open, and only when showWelfare was requested.
        if (showWelfare) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WelfareWidgetUtil.INSTANCE.openWelfare(BookBrowserFragment.this.requireActivity());
                }
            }, 800L);
        }
        // A book counts as local when its online id is not a valid book id; such books go through
        // handleLocalBook.
        boolean isLocalBook = !isValidBookId(getOnlineBookId());
        // Books with a positive id that are not on the shelf are registered as a temporary insert
        // together with their path.
        if (getBookIdInt() > 0 && !isInBookshelf()) {
            DBAdapter.getInstance().setTmpInsertBookIdAndPath(getBookIdInt(), getBookPath());
        }
        if (isLocalBook) {
            handleLocalBook();
        }
        feeHtmlEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        // Ad items go to the engine for the current page: with both kinds, the chapter-end item
        // comes first and the page-between item (adId 1006) second; with page-between only there
        // is one item; with chapter-end only, insertChapterEndAd handles it.
        if (needPageBetweenAd()) {
            JNIAdItem[] items;
            if (hasChapterEndAd()) {
                items = new JNIAdItem[]{createChapterEndAdItem(), new JNIAdItem()};
                items[1].adId = 1006;
                items[1].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            } else {
                items = new JNIAdItem[]{new JNIAdItem()};
                items[0].adId = 1006;
                items[0].adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            }
            layoutCore.insertAdItemInCurtPage(items);
        } else if (hasChapterEndAd()) {
            insertChapterEndAd();
        }
        showReadGuide(false);
        // The catalog sync for non-fine serialized books, the counterpart of the fine-book sync
        // near the top of the method.
        if (isSerializedBook() && !this.book.isFineBook() && needSyncCatalog()) {
            initSerializedBook();
            layoutCore.setCatalogStatus(((com.torbedor.iReader.read.Book.ValviVioBook) this.book).isChapterListCompleted());
            if (this.book.getBookItem() != null) {
                this.book.getBookItem().mBookOverStatus = ((com.torbedor.iReader.read.Book.ValviVioBook) this.book)
                        .isChapterListCompleted() ? 1 : 0;
            }
        }
        ideaManager.setSerialBook(isSerializedBook() && !this.book.isFineBook());
        // The engine's chapter index is zero-based, so engine index 4 gives chapterIndex2 = 5,
        // which is passed to the idea manager and the chapter tracker.
        int chapterNum = chapterIndex2 = layoutCore.getChapIndexCur() + 1;
        ideaManager.refreshIdeas(chapterNum, chapterFeeHandler);
        chapterIndexTracker.setChapterIndex(chapterIndex2);
        applyLayoutMode(this.book.getLayoutMode());
        initBottomBar();
        initChapterFooter();
        initReadProgress();
        // Built only after layout mode, bottom bar, footer and progress are set up, and bound to
        // the current book and core.
        readViewController = new ReadViewController(activity, bookView, highLighter, layoutCore, this.book);
        com.torbedor.iReader.read.Book.AbsBook openedBook = this.book;
        // Online books start chapter fetching only now, when the core has opened; the fetcher gets
        // the core before start() and its callback again afterwards.
        if (openedBook instanceof com.torbedor.iReader.read.Book.OnlineBook
                && ((com.torbedor.iReader.read.Book.OnlineBook) openedBook).getChapterFetcher() != null) {
            ((com.torbedor.iReader.read.Book.OnlineBook) this.book).getChapterFetcher().setLayoutCore(layoutCore);
            ((com.torbedor.iReader.read.Book.OnlineBook) this.book).getChapterFetcher().start();
            ((com.torbedor.iReader.read.Book.OnlineBook) this.book).getChapterFetcher().setCallback(this);
        }
        BookItem item = this.book.getBookItem();
        // Temporary reads keep the bookId2 they were opened with; other reads take it from the
        // book item.
        if (!isTempRead()) {
            bookId2 = item == null ? "0" : String.valueOf(item.mBookID);
        }
        // A cover is downloaded when the book has a nonzero id and no file exists at mCoverPath;
        // the request URL is the cover endpoint with bookId2 appended, saved under the path
        // derived from the book file.
        if (item != null && item.mBookID != 0 && !FILE.isExist(item.mCoverPath)) {
            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId2);
            String coverPathName = PATH.getCoverPathName(item.mFile);
            VolleyLoader.getInstance().get(coverUrl, coverPathName, null);
        }
        // For resource type 1 an event with book, resource and source ids is sent, then
        // hasMagazineRecord is filled from a preference keyed by the resource id and, failing
        // that, from the downloaded issue count.
        if (this.book.getBookItem().mResourceType == 1) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(this.book.getBookItem().mBookID));
            map.put("magazingID", String.valueOf(this.book.getBookItem().mResourceId));
            map.put("src", String.valueOf(this.book.getBookItem().mBookSrc));
            map.put("bookname", this.book.getBookItem().mName);
            BEvent.event("bk_magazine", map);
            if (!hasMagazineRecord) {
                hasMagazineRecord = SPHelper.getInstance().getInt(String.valueOf(this.book.getBookItem().mResourceId), 0)
                        != 0;
            }
            if (!hasMagazineRecord) {
                hasMagazineRecord = com.torbedor.iReader.core.ebk3.MagazineDownloadManager.getInstance()
                        .getDownloadedCount(this.book.getBookItem().mResourceId) > 0;
            }
        }
        // A fresh GalleryManager is created per open, bound to the current core.
        mPresenter.loadBookInfo();
        mPresenter.requestAdStrategy(false);
        galleryManager = new GalleryManager(activity, layoutCore);
        // A forced jump uses gotoPosition when present; otherwise it uses openChapterId converted
        // to zero-based, e.g. chapter 3 gives createPosition(2, 0, false).
        if (forceGotoPosition) {
            if (!TextUtils.isEmpty(gotoPosition)) {
                LOG.I("onGotoPosition", "onGotoPosition_1:" + gotoPosition);
                layoutCore.onGotoPosition(gotoPosition);
            } else if (openChapterId != 0 && (!isToufangBook() || openChapterId != 1)) {
                String position = core.createPosition(openChapterId - 1, 0, false);
                LOG.I("onGotoPosition", "onGotoPosition_2:" + position);
                layoutCore.onGotoPosition(position);
            }
        } else if (!TextUtils.isEmpty(gotoPosition) && !this.book.getOpenBookPosition().equals(gotoPosition)) {
            LOG.I("onGotoPosition", "onGotoPosition_3:" + gotoPosition);
            layoutCore.onGotoPosition(gotoPosition);
        } else if (com.torbedor.iReader.read.TtsNew.TtsManager.isLastPlayBook(getBookPath(), getBookIdInt())) {
            // Restores the last text-to-speech position for the last played book, unless
            // fromSource equals the fixed source string checked here.
            if (com.torbedor.iReader.read.TtsNew.TtsManager.getPlayPosition() != null
                    && !"\u4e66\u7c4d\u8be6\u60c5\u9875_\u76ee\u5f55".equals(fromSource)) {
                String position = com.torbedor.iReader.read.TtsNew.TtsManager.getPlayPosition();
                LOG.I("onGotoPosition", "onGotoPosition_4:" + position);
                layoutCore.onGotoPosition(position);
            }
        } else if (com.torbedor.iReader.read.TtsNew.TtsManager.isPlayingBook(getBookPath(), getBookIdInt())
                && this.book.getOpenBookPosition() == null
                && com.torbedor.iReader.read.TtsNew.TtsManager.getPlayPosition() != null) {
            // A book that is still playing and has no saved position opens at the current play
            // position.
            String position = com.torbedor.iReader.read.TtsNew.TtsManager.getPlayPosition();
            LOG.I("onGotoPosition", "onGotoPosition_5:" + position);
            layoutCore.onGotoPosition(position);
        }
        int mBookID = this.book.getBookItem().mBookID;
        // From here on, the loading dialog's cancel handler no longer closes the reader.
        bookOpened = true;
        isLoadFailed = false;
        BookView view = bookView;
        if (view != null) {
            view.setBookOpened(true);
        }
        // Duration trackers get the book id and path, and the chapter id of the page the engine is
        // now on.
        readDuration.setBookId(bookId2).setBookPath(getBookPath());
        pageReadDuration.setBookId(bookId2);
        String chapterId = String.valueOf(getCurrentChapterId());
        readDuration.setChapterId(chapterId);
        // Both gold tasks are told about the open only when they exist.
        com.torbedor.iReader.task.gold.task.BaseGoldTask readTask = readGoldTask;
        if (readTask != null) {
            readTask.onBookOpen();
        }
        com.torbedor.iReader.task.gold.task.BaseGoldTask goldTaskRef = goldTask;
        if (goldTaskRef != null) {
            goldTaskRef.onBookOpen();
        }
        bookReportHelper.setBookId(getBookId());
        // Reports that the reading page was shown, keyed by bookId2.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_key", bookId2);
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);
        com.torbedor.iReader.read.Book.AbsBook chapCountBook = this.book;
        // A positive new-chapter count tells the engine how many chapters exist online beyond
        // those it has laid out.
        if (chapCountBook != null && chapCountBook.getBookItem() != null && this.book.getBookItem().mNewChapCount > 0) {
            netChapterCount = this.book.getBookItem().mNewChapCount;
            layoutCore.setNetMaxChapterIndex(this.book.getBookItem().mNewChapCount);
        }
        com.torbedor.iReader.read.Book.AbsBook updateBook = this.book;
        // Chapter updates are requested only for non-fine books with a nonzero id that are not
        // marked finished (mBookOverStatus 0).
        if (updateBook != null && updateBook.getBookItem() != null && !this.book.isFineBook()
                && this.book.getBookItem().mBookID != 0 && this.book.getBookItem().mBookOverStatus == 0) {
            requestChapterUpdate();
        }
        checkReadTask();
        com.torbedor.iReader.read.Book.AbsBook historyBook = this.book;
        // Every open is saved to read history; the recent-book widget is updated only for
        // non-temporary reads, and the read-start event uses the one-based catalog index, or 0
        // without a core.
        if (historyBook != null && historyBook.getBookItem() != null) {
            com.dj.qinxian.history.ReadHistoryRepository.getInstance()
                    .save(ReadHistoryModel.create(this.book.getBookItem(), this.book.getBookItem().mType));
            if (!isTempRead()) {
                com.torbedor.iReader.widget.RecentBookWidget.updateBook(this.book.getBookItem());
            }
            int bookIdInt = getBookIdInt();
            String bookName = getBookName();
            core currentCore = layoutCore;
            SensorsTrackHelper.trackReadStart(bookIdInt, bookName, currentCore != null ? currentCore.getCatalogIndexCur() + 1 : 0, configChanger,
                    readSource);
        }
        // Book detail and gold task data are requested after every open, including reopens.
        mPresenter.requestBookDetail(getBookId(), false);
        mPresenter.requestGoldTask();
        // The timer starts with reading marked active, and durationMillis is read after
        // startReadTimer so it holds the start time of this session.
        readPaused = false;
        readState = 1;
        startReadTimer();
        // Posts an open-state check 2 seconds after the successful open.
        contentFrame.postDelayed(new OpenStateRunnable(this, "openSuc"), 2000L);
        durationMillis = readDuration.getStartTime();
        // The ad item callback is given to the engine only after the open, after the ad items have
        // been inserted.
        layoutCore.setAdItemCallback(adItemCallback);
        setMenuEnabled(true);
        refreshReadMenu();
        // The highlighter gets the online id only when it is valid, so local books never receive
        // it.
        if (highLighter != null && isValidBookId(getOnlineBookId())) {
            highLighter.setBookID(getOnlineBookId());
        }
        updateReadDuration(readDuration.durationData, true);
        com.torbedor.iReader.task.gold.task.BaseGoldTask readTaskRef = readGoldTask;
        if (readTaskRef != null) {
            readTaskRef.setBookId(getBookIdInt());
        }
        // If text-to-speech is already playing this book, the engine enters TTS mode and the
        // manager is attached to this core.
        if (com.torbedor.iReader.read.TtsNew.TtsManager.getPlayer() != null
                && com.torbedor.iReader.read.TtsNew.TtsManager.isPlayingBook(getBookPath(), getBookIdInt())) {
            layoutCore.startTTS();
            com.torbedor.iReader.read.TtsNew.TtsManager.attachCore(layoutCore);
        }
        // Book info and the state listener are registered on every open; the listener is a final
        // field, so the same instance is added each time.
        com.torbedor.iReader.read.TtsNew.TtsManager.setBookInfo(getBookIdInt(), getBookPath(), ttsCallback);
        com.torbedor.iReader.read.TtsNew.TtsManager.addStateListener(ttsStateListener);
        if (!isAdFree()) {
            loadPageAd();
        }
        if (!isTempRead()) {
            updateRecentRead();
        }
        // The TTS button is refreshed only when its layout exists.
        ReadTTSButtonLayout ttsButton = this.ttsButtonLayout;
        if (ttsButton != null) {
            ttsButton.setBookInfo(getBookId(), getBookSource());
            this.ttsButtonLayout.refresh();
        }
        // Any recommendation record for this book is removed here; its add-to-shelf flag decides
        // whether the book stays temporary, and books not added are registered as temporary
        // inserts.
        ChapterRecBookManager.RecordBookInfo info = ChapterRecBookManager.getInstance()
                .removeRecordInfoByBookId(getBookIdInt());
        if (info != null) {
            boolean hasClickAddToBookShelf = info.isHasClickAddToBookShelf();
            addedToShelf = hasClickAddToBookShelf;
            this.book.setTemporary(!hasClickAddToBookShelf);
            if (!hasClickAddToBookShelf) {
                DBAdapter.getInstance().setTmpInsertBookIdAndPath(getBookIdInt(), getBookPath());
            }
        }
        updateShelfButton();
        // The ad proxy is sent an open-success command with the online book id, when a proxy
        // exists.
        Proxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_OPEN_BOOK_SUCCESS");
            bundle.putString("book_id", getOnlineBookId());
            proxy.transact(bundle, null);
        }
        initTtsEntry();
        checkPermission();
        // A pending request to start TTS on open is honoured once: TtsStarter runs if TTS is
        // already playing, else openTtsOnStart; without the request TTS resources download
        // silently, and the flag is cleared either way.
        if (WidgetUtil.needOpenTTSOnOpenBookSuccess) {
            if (com.torbedor.iReader.read.TtsNew.TtsManager.isTtsPlaying()) {
                com.dj.qinxian.tts.TtsStarter.start(false, getBookIdInt());
            } else {
                openTtsOnStart();
            }
        } else {
            TTSilentSDownloadManager.getInstance().triggerTTSDownloadSilent();
        }
        WidgetUtil.needOpenTTSOnOpenBookSuccess = false;
        APP.forbiddenShowBookDetailPatch = false;
        ReadTaskManager.getInstance().refreshTasks(true, null);
        // A non-empty koc value adds the book to the shelf, toasting only when it was not already
        // there, and stores the value in the database and in read history.
        if (!TextUtils.isEmpty(kocValue) && this.book != null) {
            if (!isInBookshelf()) {
                APP.showToast("\u5df2\u52a0\u5165\u4e66\u67b6");
            }
            addedToShelf = true;
            ChapterRecBookManager.getInstance().fixAddShelf(getBookIdInt(), true);
            DBAdapter.getInstance().updateKocValue(this.book.getBookItem(), kocValue);
            com.dj.qinxian.history.ReadHistoryRepository.getInstance().updateKoc(bookId2, kocValue);
        }
        // Page duration and end-chapter managers are notified only when they exist; the
        // end-chapter manager also gets the chapter count.
        PageDurationEvent durationEvent = pageDurationEvent;
        if (durationEvent != null) {
            durationEvent.onBookOpenSuccess(getBookIdInt(), layoutCore);
        }
        EndChapterRecommendedManager endManager = endChapterManager;
        if (endManager != null) {
            endManager.onBookOpenSuccess(getBookIdInt());
            endChapterManager.setChapterCount(getChapterCount());
        }
        // The open is always reported to the retention manager, but retention data is requested
        // only when a strategy is configured.
        retentionPopManager.completeOpenBook(getBookIdInt());
        if (retentionPopManager.isConfigStrategy()) {
            int firstExitCount = SPHelper.getInstance().getInt("new_user_first_exit_reader", -1);
            // isFirstExit is true only when the AB test needs it, this is a new user's first
            // launch, the book is toufang and no first-exit count is stored (default -1); failing
            // any one of these gives false.
            boolean isFirstExit = !ABTestUtil.needTFUserFirstExitReader() || !APP.isNewUserFirstLaunch || !isToufangBook() || firstExitCount >= 0
                    ? false : showFirstExit;
            retentionPopManager.requestRetentionContentData(getBookId(), getBookName());
            retentionPopManager.requestRetentionRecommendData(getBookId(), false, isFirstExit);
        }
        // Gift rewards are created once per fragment, so reopening a book does not create them
        // again.
        if (giftRewardsManager == null) {
            giftRewardsManager = new GiftRewardsManager();
            initGiftRewards();
        }
    }
}

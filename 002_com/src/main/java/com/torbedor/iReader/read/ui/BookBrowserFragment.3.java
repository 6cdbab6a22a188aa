/*
 * Hosts the book reading screen and builds, in its constructor, the listeners that connect the
 * page layout engine, ads, the gold-coin reading task, an embedded web window and fee buttons to
 * this fragment's fields. Most listeners only read or write shared fields such as layoutCore,
 * book, the IAdView slots, commonWindow and webView, so their effects show up in later draws and
 * clicks. Ad items reported by the engine select which view draws a video frame, and ad teardown
 * clears the same references. Web window messages are checked and turned into script calls on
 * webView. The presenter is attached last, after every listener field is set.
 */
package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dj.qinxian.R;
import com.dj.qinxian.db2.PercentIdeaDao;
import com.dj.qinxian.permission.PermissionUtils;
import com.dj.qinxian.privilege.PrivilegeController;
import com.dj.qinxian.voice.RelationManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.PageEventReporter;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.bean.FeeButton;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.video.IVideoView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.NewUserGoldConfig;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskHelper;
import com.torbedor.iReader.read.task.ReadTaskInfo;
import com.torbedor.iReader.read.task.TaskUiListener;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.chap.ChapPanel;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsUtils;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.task.ReadDurationListener;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.gold.view.GoldProgressLayout2;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.read.ReadTaskProgressManagerOld;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.ReadView;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.StringDataListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowActionHandler;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowCallbackListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowStateListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.voice.entity.Relation;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Triple;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment is the callback target for the native layout engine's events and token loading and
 * for EPUB font switches, and it also acts as the browser callback for the reading UI.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Accepts only a dotted chain of identifiers, such as "app.close" or "$cb", so a function name
     * taken from web data can't carry parentheses, quotes or extra statements.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    /**
     * Builds a "javascript:" URL from a validated function name and an argument string read as
     * JSON, and returns null when either part is rejected so callers can skip the load. For
     * example, "onClose" with args "42" gives "javascript:onClose(42)", and with args "\"hi\""
     * gives "javascript:onClose(\"hi\")".
     */
    private static String buildJsCall(String function, String args) {
        if (function == null || !JS_FUNCTION_NAME.matcher(function).matches()) {
            return null;
        }
        // An empty argument string produces a call with no arguments, e.g. "javascript:done()".
        if (STR.isEmpty(args)) {
            return "javascript:" + function + "()";
        }
        String literal;
        try {
            // Only the first JSON value in args is read. Strings are re-quoted with
            // JSONObject.quote so quotes and backslashes inside them stay escaped, and objects,
            // arrays and numbers are written out as their JSON text.
            Object value = new JSONTokener(args).nextValue();
            literal = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
        } catch (JSONException e) {
            return null;
        }
        return "javascript:" + function + "(" + literal + ")";
    }

    /**
     * Trims and lower-cases with Locale.ROOT before the prefix test, so "  JavaScript:x" also
     * counts as a script URL, whatever the device locale. The caller checks for emptiness first
     * because a null url would throw here.
     */
    private static boolean isScriptUrl(String url) {
        return url.trim().toLowerCase(Locale.ROOT).startsWith("javascript:");
    }

    private WindowWebView webView;
    private ReadTaskProgressProxy readTaskProxy;
    private ReadView currentReadView;
    private JNIAdItem bookEffectVideoItem;
    private IVideoView videoView;
    private IAdView videoAdView;
    private BaseAnimProgressInterface animProgress;
    private ViewGroup goldProgressContainer;
    private String halfWelfareUrl;
    private boolean goldTaskStarted;
    private CommonWindow commonWindow;
    private boolean adRemovePatch;
    /**
     * Volatile so that a write from one thread is seen by reads on another without locking.
     */
    private volatile boolean pageLoadDone;
    private ReaderWindow goldPopupDialog;
    private int goldCoinCount;
    private IAdView extraAdView;
    private IAdView adView2;
    private IAdView adView3;
    private Relation relation;
    private boolean hasFeeUrl;
    SystemBarTintManager systemBarTintManager;
    private WindowBase window;
    private String feeUrl;
    public AbsBook book;
    private WindowBase popWindow;
    private ChapPanel chapPanel;
    private JNINavigationCallback navigationCallback;
    BrowserHelper browserHelper;
    private AlertDialog alertDialog3;
    public LayoutCore layoutCore;
    private boolean catalogLoaded;
    String htmlFeeOrderKey;
    private String bookFilePath;
    private JNIAdItem pageAdItem;
    private boolean fontSwitchFlag;
    private IAdView adView;
    private FrameLayout contentFrame;
    private boolean fragmentDetached;
    public BookView bookView;
    private boolean dialogShowing;
    /**
     * Starts as null until a touch event is stored.
     */
    private MotionEvent lastMotionEvent = null;
    boolean firstLoad = true;
    private boolean canShowTip = true;
    private boolean isTtsActive = false;
    private boolean isAdShowing = false;
    /**
     * Starts at -1 until a chapter index is assigned.
     */
    int chapterIndex2 = -1;
    /**
     * Set once in the constructor, to 10000, and never changed.
     */
    private final int shortDelay;
    /**
     * Set once in the constructor, to 300000, and never changed.
     */
    private final int autoHideDelay;
    private long lastPageTime;
    private long lastChapterTime;
    private ReadDurationListener readDurationListener;
    private TtsCallback ttsCallback;
    private final TtsStateCallback ttsStateCallback;
    private boolean chapterEndFlag;
    private boolean pageTurnFlag;
    private boolean readyFlag;
    private boolean chapterLoaded;
    private boolean downloadPending;
    private boolean isDownloadVideoRequested;
    private UnlockMoreManager unlockMoreManager;
    private int currentPageIndex;
    private String pendingChapterId;
    private String pendingBookId;
    private List<String> adTagList;
    private ReadEndBottomRecommendManager readEndRecommendManager;
    private final ReadTaskHelper readTaskHelper;
    GiftRewardsManager giftRewardsManager;
    private int acknowledgementsHeight;
    private boolean bookmarkShown;
    private boolean isIntroPage;
    private int autoVipChapIndex;
    boolean bookCityVisible;
    private Rect contentRect;
    private boolean adLoadedFlag;
    boolean adShownFlag;
    boolean pageLoadFlag;
    private final RetentionPopManager retentionPopManager;
    private EndChapterRecommendedManager recommendManager;
    private SparseArray<ReadView> pageAdViews;
    private List<Integer> adIdList;
    private boolean autoScrollPaused;
    private TaskUiListener readTaskManager;
    private SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    boolean finishOnBack;
    private OpenBookByIdRunnable openBookRunnable;
    private int countdownRemaining;
    private Runnable countdownRunnable;
    private ColdBook coldBook;
    public ChapterIndexRunnable chapterIndexRunnable;
    private Runnable drawRetryRunnable;
    private Runnable drawFallbackRunnable;
    private Runnable hideBarRunnable;
    boolean isAnimating;
    Runnable dismissRunnable;
    private ReaderWindow.DialogListener bookmarkPresenter;
    private Runnable dismissTtsGuideTask;
    private PermissionUtils.PermissionCallback permissionCallback;
    private JNIAdItemCallback adItemCallback;
    private StringDataListener bookCityWindow;
    private WindowStateListener cityWindowView;
    private WindowCallbackListener cityWindowPanel;
    private WindowActionHandler windowActionHandler;
    private ActionObservable.ActionReceiver actionReceiver;
    private boolean receiverRegistered;

    /**
     * Every listener and Runnable is created here as an anonymous class closing over this
     * fragment. They read fields at the moment they run, not when they are built, so later
     * reassignments of layoutCore, book or the ad views take effect without rebuilding them.
     */
    public BookBrowserFragment() {
        shortDelay = 10000;
        autoHideDelay = 300000;
        lastPageTime = 0L;
        lastChapterTime = 0L;
        readDurationListener = new ReadTimerCallback(this);
        ttsCallback = new TtsCallback(this);
        ttsStateCallback = new TtsStateCallback(this);
        chapterEndFlag = false;
        pageTurnFlag = false;
        readyFlag = true;
        chapterLoaded = false;
        downloadPending = false;
        isDownloadVideoRequested = false;
        unlockMoreManager = UnlockMoreManager.getInstance();
        // -1 marks that no page index has been recorded yet.
        currentPageIndex = -1;
        pendingChapterId = null;
        pendingBookId = null;
        adTagList = new ArrayList<>();
        readEndRecommendManager = null;
        readTaskHelper = new ReadTaskHelper();
        giftRewardsManager = null;
        acknowledgementsHeight = 0;
        bookmarkShown = false;
        isIntroPage = false;
        // -1 marks that no chapter index has been recorded yet.
        autoVipChapIndex = -1;
        bookCityVisible = false;
        contentRect = new Rect();
        adLoadedFlag = false;
        adShownFlag = false;
        pageLoadFlag = false;
        retentionPopManager = new RetentionPopManager();
        recommendManager = null;
        pageAdViews = new SparseArray<>();
        adIdList = new ArrayList<>();
        autoScrollPaused = false;
        // Receives results from the reading-task system and pushes them into the gold progress UI
        // and the reader callbacks.
        readTaskManager = new TaskUiListener() {

            @Override
            public void refreshTaskProgress() {
                // Re-runs the first-read task check against the shared task proxy whenever
                // progress should refresh.
                checkFirstReadTask(readTaskProxy);
            }

            @Override
            public void showTaskPopup(ReadGoldTask task) {
                // The popup is shown only while the presenter still has its view attached, so a
                // result that arrives after the screen is gone doesn't open a dialog.
                if (mPresenter.isViewAttached()) {
                    showReadGoldDialog(task);
                }
            }

            @Override
            public void updateFloatConfig(ReadTaskInfo info) {
                getReadTaskCallback().onFloatConfigUpdated(info);
            }

            @Override
            public void updateGoldNum(int goldNum) {
                // The total is written to a static field before any UI work, so the layout can
                // read it even when no progress view exists yet.
                GoldProgressLayout2.coinTotal = goldNum;
                if (animProgress != null) {
                    // The instanceof test already excludes null, so the coin count is reset only
                    // when the container is a ReadGoldProgressLayout.
                    if (goldProgressContainer != null && goldProgressContainer instanceof ReadGoldProgressLayout) {
                        ((ReadGoldProgressLayout) goldProgressContainer).resetUserGetCoinCount(goldNum);
                    }
                    animProgress.updateLoginStatus(true);
                }
                // Only the older progress-manager type refetches its task from the open-book
                // config after the coin count changes. Other manager types skip this step.
                if (readTaskProxy.isReadTaskManagerValid() && (readTaskProxy.getManager() instanceof ReadTaskProgressManagerOld)) {
                    ((ReadTaskProgressManagerOld) readTaskProxy.getManager()).getTaskByOpenBookConfig();
                }
            }

            @Override
            public void updateHalfWelfareUrl(String url) {
                // Stored for later use, and replaced by each update.
                halfWelfareUrl = url;
            }

            @Override
            public void updateNewUserGoldDialogConfig(NewUserGoldConfig config) {
                getReaderCallback().onNewUserConfigUpdated(config);
            }

            @Override
            public void updateTotalCoin(int totalCoin) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("gold_recon", "开书后当前账号金币数：" + totalCoin);
                }
                // Kept as the current account's coin total, and overwritten by each update.
                goldCoinCount = totalCoin;
            }

            @Override
            public void showNewUserPopup(ConfigItem configItem) {
            }

            @Override
            public void updateBookReadTotalTime(long time) {
            }

            @Override
            public void updateRiskBookIds(Set<String> set) {
            }
        };
        redEnvelopeTasks = new SparseArray<>();
        finishOnBack = false;
        openBookRunnable = new OpenBookByIdRunnable();
        // The countdown starts from 8, so the dialog closes after eight one-second ticks.
        countdownRemaining = 8;
        // counts the dialog down once a second and closes it at zero
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run decrements first. Starting from 8, the ticks show 7, 6, …, 0, and the
                // tick that reaches 0 doesn't reschedule itself. Any later run sees -1 and does
                // nothing.
                countdownRemaining--;
                if (countdownRemaining >= 0) {
                    if (countdownRemaining > 0) {
                        // The run reschedules itself through the fragment handler, one second
                        // apart, while time remains.
                        getHandler().postDelayed(countdownRunnable, 1000L);
                    }
                    // The text is updated and the dialog dismissed only while the dialog is still
                    // showing. If it was closed early, the remaining ticks still run but touch
                    // nothing.
                    if (alertDialog3 != null && alertDialog3.isShowing()) {
                        TextView countdownText = alertDialog3.findViewById(R.id.countdown_textView);
                        countdownText.setText(String.valueOf(countdownRemaining));
                        if (countdownRemaining == 0) {
                            alertDialog3.dismiss();
                        }
                    }
                }
            }
        };
        coldBook = new ColdBook();
        chapterIndexRunnable = new ChapterIndexRunnable();
        // When posted, it asks the fragment to refresh the ad pages.
        drawRetryRunnable = new Runnable() {
            @Override
            public void run() {
                refreshAdsPage();
            }
        };
        // When posted, it asks the fragment to reload the current page.
        drawFallbackRunnable = new Runnable() {
            @Override
            public void run() {
                reloadPage();
            }
        };
        hideBarRunnable = new Runnable() {
            @Override
            public void run() {
                UICore uiCore = layoutCore;
                // isAnimating is cleared only when the layout engine exists. If layoutCore is null
                // when this runs, the flag stays set.
                if (uiCore != null) {
                    uiCore.onRefreshPage(true);//刷新当前页面
                    isAnimating = false;
                }
            }
        };
        isAnimating = false;
        // When posted, it turns the system bars off through the shared tint manager.
        dismissRunnable = new Runnable() {

            @Override
            public void run() {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
            }
        };
        // Handles the dialog's three outcomes: dismiss shows the added-to-shelf toast, the left
        // button closes the gold popup if one exists, and the right button opens notification
        // settings.
        bookmarkPresenter = new ReaderWindow.DialogListener() {

            @Override
            public void onDismiss() {
                APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
            }

            @Override
            public void onLeftClick() {
                if (null != goldPopupDialog) {
                    goldPopupDialog.dismiss();
                }
            }

            @Override
            public void onRightClick() {
                NotificationRemindManager.gotoSet(getContext());
            }
        };
        // Shows the status bar if needed, then opens the local image activity with an empty
        // BookPath. The result comes back with request code 9, and a slide-left transition is
        // applied.
        dismissTtsGuideTask = new Runnable() {
            @Override
            public void run() {
                showStatusBarIfNeeded();
                Intent intent = new Intent(getActivity(), ActivityLocalImage.class);
                intent.putExtra("BookPath", "");
                startActivityForResult(intent, 9);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        };
        permissionCallback = new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean isDisagree) {
                // Closes the announcement first, then reports whether the user disagreed.
                PermissionUtils.dismissAnnounce();
                PageEventReporter.reportUserAgreementClick(isDisagree);
            }
        };
        adItemCallback = new JNIAdItemCallback() {
            // Builds one log line holding the event name, the item's text and data-source type (or
            // a null marker), and the current adRemovePatch flag.
            private void logAdEvent(String event, JNIAdItem item) {
                StringBuilder builder = new StringBuilder();
                builder.append(event);
                builder.append(":");
                if (item == null) {
                    builder.append(",null:");
                } else {
                    builder.append(",jniAdItem:");
                    builder.append(item.toString());
                    int adDataSourceType = item.adDataSourceType;
                    builder.append(",adViewId:");
                    builder.append(adDataSourceType);
                }
                LOG.I("JNIAdItemCallback", builder.toString() + ",adRemovePatch:" + adRemovePatch);
            }

            @Override
            public void onDestory(JNIAdItem item) {
                // Logs every destroy event, including a null item, before the null check.
                logAdEvent("onDestory", item);
                if (item == null) {
                    return;
                }
                // The pending index is cleared before the activity check, so bookkeeping is
                // updated even when the activity is finishing and no view is destroyed.
                removePendingIndex(item.adId);
                // Views are torn down only while the activity is alive and the content frame
                // exists. Otherwise only the pending-index cleanup above takes effect.
                if (getActivity() != null && !getActivity().isFinishing() && contentFrame != null) {
                    int adId = item.adId;
                    int adDataSourceType = item.adDataSourceType;
                    // The ad id picks the view slot. 1006 uses adView3 but is destroyed later
                    // through contentFrame.post. 1017 uses adView2, 1039 uses extraAdView, and any
                    // other id uses adView.
                    if (adId == 1006) {
                        contentFrame.post(new Runnable() {
                            @Override
                            public void run() {
                                destroyJniAdItem(adView3, adId, adDataSourceType);
                            }
                        });
                    } else if (adId == 1008) {
                        // For 1008, no view is destroyed. Both references are dropped instead, so
                        // videoBitmapCallback stops drawing that video.
                        videoView = null;
                        bookEffectVideoItem = null;
                    } else if (adId == 1017) {
                        destroyJniAdItem(adView2, adId, adDataSourceType);
                    } else if (adId == 1039) {
                        destroyJniAdItem(extraAdView, adId, adDataSourceType);
                    } else {
                        destroyJniAdItem(adView, adId, adDataSourceType);
                    }
                }
            }

            @Override
            public void onHide(JNIAdItem item) {
                logAdEvent("onHide", item);
            }

            @Override
            public void onManageDetailPage() {
                logAdEvent("onManageDetailPage", null);
            }

            @Override
            public void onShow(JNIAdItem item) {
                logAdEvent("onShow", item);
            }
        };
        // Parses the JSON sent by the web window and records whether it carried a fee URL.
        bookCityWindow = new StringDataListener() {
            @Override
            public void onData(String parames) {
                try {
                    JSONObject obj = new JSONObject(parames);
                    feeUrl = obj.optString("url", "");
                    // A missing or empty "url" clears both flags. canShowTip is never set back to
                    // true here, so one empty URL disables the tip for the rest of this fragment's
                    // life.
                    if (TextUtils.isEmpty(feeUrl)) {
                        canShowTip = false;
                        hasFeeUrl = false;
                        return;
                    }
                    hasFeeUrl = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Maps the web window's numeric state to visibility and background changes on
        // commonWindow, and does nothing when no window exists.
        cityWindowView = new WindowStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (commonWindow == null) {
                    return;
                }
                switch (state) {
                    // State 1 shows the window and its close button, and aligns the window's web
                    // view top with webView's current top.
                    case 1:
                        commonWindow.setVisibility(View.VISIBLE);
                        commonWindow.setCloseVisible(true);
                        commonWindow.setWebViewTop(webView.getTop());
                        break;
                    // States 2 and 3 switch the background between half-transparent and
                    // transparent, but only for windows that close on an outside tap.
                    case 2:
                        if (commonWindow.isCloseOnOutside()) {
                            commonWindow.setBackgroundColor(APP.getResources().getColor(R.color.search_harf_transparent_bg));
                        }
                        break;
                    case 3:
                        if (commonWindow != null && commonWindow.isCloseOnOutside()) {
                            commonWindow.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
                        }
                        break;
                    // State 4 posts the removal to the application handler, so the window is torn
                    // down after this callback returns rather than in the middle of it.
                    case 4:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                removeBookCityWindow();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
        // Handles a JSON message from the web window that can run a before-close script, close the
        // window, then navigate or run a callback in webView.
        cityWindowPanel = new WindowCallbackListener() {
            @Override
            public void onCallbackData(final String data) {
                if (APP.getCurrActivity() == null) {
                    return;
                }
                // The payload is handled on the UI thread because it changes web views and
                // windows. Nothing happens when no current activity exists.
                APP.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (commonWindow != null && webView != null) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                String callback = obj.optString("callback", null);
                                String dataStr = obj.optString("data", "");
                                String before_close = obj.optString("before_close", "");
                                String location = obj.optString("location", "");

                                // The before-close script runs before the window is removed. For
                                // {"before_close":"onClose","data":"1"} the page gets
                                // "javascript:onClose(1)". A name rejected by buildJsCall is
                                // skipped silently.
                                if (!STR.isEmpty(before_close)) {
                                    String urlStr = buildJsCall(before_close, dataStr);
                                    if (urlStr != null) {
                                        webView.loadUrl(urlStr);
                                        SensorsDataAutoTrackHelper.loadUrl2(webView, urlStr);
                                    }
                                }
                                // The window is removed with type 4 before any navigation,
                                // whatever the message contained.
                                BookCityWindowManager.getInstance().removeWindow(4, commonWindow);

                                // A non-empty location takes precedence, and callback is then
                                // ignored. A location that is itself a script URL is dropped, so
                                // only the validated callback path can run script.
                                if (!STR.isEmpty(location)) {
                                    if (!isScriptUrl(location)) {
                                        webView.loadUrl(location);
                                        SensorsDataAutoTrackHelper.loadUrl2(webView, location);
                                    }
                                } else {
                                    // With no location, the callback runs with the same data, e.g.
                                    // "callback":"done" and "data":"1" give "javascript:done(1)".
                                    if (!STR.isEmpty(callback)) {
                                        String urlStr = buildJsCall(callback, dataStr);
                                        if (urlStr != null) {
                                            webView.loadUrl(urlStr);
                                            SensorsDataAutoTrackHelper.loadUrl2(webView, urlStr);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        // Only action type 2 is handled: its data is treated as a String and shown as the window
        // title on the UI thread. Other types are ignored.
        windowActionHandler = new WindowActionHandler() {
            @Override
            public void handle(WindowWebView window, int type, Object data) {
                switch (type) {
                    case 2:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (commonWindow != null) {
                                    commonWindow.setTitleIf(true, (String) data);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
        // Stores the latest relation and marks the catalog as loaded, and each delivery replaces
        // the previous relation.
        relationListener = new RelationManager.OnRelationListener() {
            @Override
            public void onRelation(Relation newRelation) {
                relation = newRelation;
                catalogLoaded = true;
            }
        };
        // Reacts to idea or highlight changes that others broadcast, but only for the book that is
        // open now.
        actionReceiver = new ActionObservable.ActionReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent == null ? null : intent.getExtras();
                // An intent without extras is ignored, because the book id and key are read from
                // the bundle.
                if (bundle == null) {
                    return;
                }

                int bookId = bundle.getInt("bookid");
                // When the book id matches, abortBroadcastImp is called before the lookup is
                // queued.
                if (bookId == book.getBookItem().mBookID) {
                    actionReceiver.abortBroadcastImp();
                    String uniqueCheck = bundle.getString("uniquechek");
                    boolean type = bundle.getBoolean("type");
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // The "type" flag picks the store: true loads a highlight by book id
                            // and unique key from DBAdapter, and false loads a percent idea by
                            // unique key alone. The lookup runs in a handler post, then the book
                            // is updated and ideas are redrawn.
                            LocalIdeaBean curIdea = type ? DBAdapter.getInstance().queryHighLightByUnique(bookId, uniqueCheck) : PercentIdeaDao.getInstance().query(uniqueCheck);
                            book.updateIdea(curIdea);
                            refreshIdeas();
                        }
                    });
                }
            }
        };
        receiverRegistered = false;
        lastIdeaChapter = -1;
        ideaPanelShowing = false;
        ideaDataChanged = false;
        // Opens the gold-task page from the coin badge, after tearing down page-wall and mid-draw
        // ads, and records analytics for the click.
        goldClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A rapid repeat click returns early but is still reported to the click tracker,
                // so every path through onClick records the view click.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                tryDestroyPageAdWall();
                tryDestroyMidDrawAd();
                // Nothing but the final click tracking happens unless the read-task manager is
                // valid.
                if (readTaskProxy.isReadTaskManagerValid()) {
                    // Under this experiment a logged-out user is sent to login first. The
                    // post-login Runnable checks the manager again, because it may no longer be
                    // valid after the login flow.
                    if (ABTestUtil.isDurationTaskLoginRewardNew()) {
                        if (!PluginRely.isLoginSuccess()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("loginTriggerPosition", "阅读器右上角金币触点");
                            AccountHelper.loginWithBundle(getActivity(), bundle, new Runnable() {
                                @Override
                                public void run() {
                                    if (readTaskProxy.isReadTaskManagerValid()) {
                                        readTaskProxy.jumpGoldH5(getActivity());
                                    }
                                }
                            });
                        } else {
                            readTaskProxy.jumpGoldH5(getActivity());
                        }
                    } else {
                        readTaskProxy.jumpGoldH5(getActivity());
                    }
                    // Any failure while building or sending the item-click event is ignored, so
                    // analytics never blocks the click.
                    try {
                        JSONObject data = new JSONObject();
                        data.put("block", "item");
                        data.put("position", "阅读器右上角金币触点主动");
                        data.put("content", "阅读器右上角金币触点");
                        data.put("item_id", getBookIdentifier());
                        SensorsTrackHelper.trackItemClick("click_Item", data);
                    } catch (Exception e) {
                    }
                    Triple triple = buildTaskContentTriple();
                    // The event label depends on the same experiment and login check as the
                    // navigation above. Logged-out users in the experiment get a fixed login
                    // label, and everyone else gets the labels from buildTaskContentTriple.
                    if (ABTestUtil.isDurationTaskLoginRewardNew() && !PluginRely.isLoginSuccess()) {
                        SensorsTrackHelper.trackGoldClick("登录赚钱", "", "", "阅读页", "reading", "read");
                    } else {
                        SensorsTrackHelper.trackGoldClick((String) triple.getFirst(), (String) triple.getSecond(),
                                (String) triple.getThird(), "", "", "");
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // -1 marks that no ad page index has been recorded yet.
        lastAdPageIndex = -1;
        // Lets the page renderer draw a live video frame into an ad page. isNeedDrawVideoBitmap
        // picks the view and item, and drawVideoBitmap uses them.
        videoBitmapCallback = new PageView.AdPageVideoBitmapCallback() {
            @Override
            public boolean drawVideoBitmap(Canvas canvas, int pageIndex) {
                // A between-page ad video, cached by isNeedDrawVideoBitmap, is drawn first. The
                // book-effect video is the fallback, and false means nothing was drawn.
                if (videoAdView != null && pageAdItem != null) {
                    int adId = pageAdItem.adId;
                    int adDataSourceType = pageAdItem.adDataSourceType;
                    return AdUtil.drawVideoBitmap(canvas, videoAdView, adId, adDataSourceType);
                }
                if (videoView != null && bookEffectVideoItem != null) {
                    return BM.drawVideoBitmap(canvas, (View) videoView, null);
                }
                return false;
            }

            @Override
            public boolean isNeedDrawVideoBitmap(int pageIndex) {
                // Video frames are considered only when mBookEffectMode is 1. In any other mode
                // this returns false.
                if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                    UICore uiCore = layoutCore;
                    if (uiCore != null && uiCore.getPageAdList(pageIndex) != null
                            && layoutCore.getPageAdList(pageIndex).length > 0) {
                        // The first item that qualifies wins and returns at once, so its view and
                        // item become the ones drawVideoBitmap uses.
                        for (JNIAdItem item : layoutCore.getPageAdList(pageIndex)) {
                            if (item != null && item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                                int adId = item.adId;
                                int adDataSourceType = item.adDataSourceType;
                                IAdView view = null;
                                // Between-page ids map to a slot: 1006 uses adView3, the listed
                                // ids use adView, and any other id leaves view null for
                                // AdUtil.isVideoAd to judge.
                                if (1006 == adId) {
                                    view = adView3;
                                } else if (1000 == adId || 1020 == adId || 1021 == adId || 1023 == adId || 1022 == adId
                                        || 1019 == adId || 1027 == adId || 1028 == adId || 1029 == adId || 1033 == adId
                                        || 1043 == adId || 1036 == adId) {
                                    view = adView;
                                }
                                if (AdUtil.isVideoAd(view, adId, adDataSourceType)) {
                                    videoAdView = view;
                                    pageAdItem = item;
                                    return true;
                                }
                            } else if (item != null && 1008 == item.adId && videoView != null) {
                                bookEffectVideoItem = item;
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        };
        // Handles the menu window's callbacks: dismissal, closing a dialog, resuming auto-scroll
        // and opening the privilege dialog.
        dialogCallback = new MenuWindow.MenuWindowListener() {

            @Override
            public void onDismiss() {
                // Closing the menu clears chapterEndFlag.
                chapterEndFlag = false;
            }

            @Override
            public void closeDialog(Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void resumeAfterDialog(boolean show, boolean resume, Dialog dialog) {
                UICore uiCore = layoutCore;
                // Auto-scroll resumes only when the caller asks for it and the layout engine
                // exists.
                if (uiCore != null && resume) {
                    uiCore.onResumeAutoScroll();
                }
                // The dismiss is posted rather than run directly, so the dialog closes after the
                // current callback finishes. Nothing is dismissed when no handler is available.
                if (dialog != null && getHandler() != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onPrivilegeClick() {
                // Opens the privilege dialog with page_ad as the event source.
                Bundle bundle = new Bundle();
                bundle.putString("event_source_detail", "page_ad");
                PrivilegeController.getInstance().showPrivilegeDialog(0, false, -1, bundle);
            }
        };
        ratingListener = new RatingBar2.RatingBarListener() {

            // Ignores rapid repeats and, when offline, shows the no-network toast instead of
            // sending. Otherwise the chosen rating is passed to the presenter.
            @Override
            public void onRatingChanged(RatingBar2 ratingBar, int rating) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                mPresenter.submitRating(rating);
            }
        };
        adRewardCallback = new ListenAdRewardCallbackOuter(this);
        adSlotCache = new SparseArray<>();
        // Routes actions from the chapter order (paywall) UI to purchase, recharge, page-opening
        // or reward flows.
        orderActionListener = new OrderActionListener() {

            @Override
            public void onOrderClick(ReadOrder order) {
                reportVipReadOrder(order);
            }

            @Override
            public void onAutoBuyChanged(boolean open) {
                if (open) {
                    reportItemClick("自动购买下一章");
                }
            }

            @Override
            public void onFeeButtonClick(FeeButton feeButton, boolean auto) {
                // Nothing happens without a button or a loaded book.
                if (feeButton == null || book == null) {
                    return;
                }
                // The target chapter is the one after the current index: at index 4 the order uses
                // 5, and the cache key becomes htmlFeeOrderKey + "5".
                int index = book.getChapterIndex() + 1;

                switch (feeButton.mType) {
                    case "api_command":
                        // An API purchase is flagged as a subscription only when detailType is
                        // "subscribe", and only then is the one-tap purchase click reported.
                        fetchUrlWithProgress(feeButton.mUrl, index, "subscribe".equals(feeButton.detailType), auto);
                        if ("subscribe".equals(feeButton.detailType)) {
                            reportItemClick("一键购买本章");
                        }
                        break;
                    case "half_h5":
                        if ("recharge".equals(feeButton.detailType)) {
                            reportItemClick("充值购买本章");
                        }
                        String key = htmlFeeOrderKey + index;
                        ReadOrder readOrder = BookBrowserPresenter.orderCache.get(key);

                        // The save_assets flag is added when auto-buy is on for this book, or else
                        // when the cached order for the next chapter has its auto-buy switch on.
                        StringBuilder feeUrl = new StringBuilder(feeButton.mUrl);
                        if (CartoonFeeManager.isAutoBuyEnabled(getBookId())) {
                            feeUrl.append("&save_assets=1");
                        } else if (readOrder != null && readOrder.mFeePreInfo != null && readOrder.mFeePreInfo.getAutoBuySwitch()) {
                            feeUrl.append("&save_assets=1");
                        }

                        Intent intent = new Intent(getActivity(), ActivityFee.class);
                        intent.putExtra("FullScreen", false);
                        intent.putExtra("feeUrl", feeUrl.toString());
                        intent.putExtra("start_from", 1);
                        // The fee page opens in a non-fullscreen activity, and its result comes
                        // back with request code 4096.
                        startActivityForResult(intent, 4096);
                        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                        break;
                    case "full_h5":
                        DynamicPageLauncher.openPage(true, getActivity(), feeButton.mUrl, null, -1, true);
                        break;
                    case "go_similar_book":
                        DynamicPageLauncher.openPage(true, getActivity(), feeButton.mUrl, null, -1, true);
                        reportItemClick("去看同类免费好书");
                        break;
                    case "video_ad":
                        // A reward video needs a logged-in user. Otherwise login runs first and
                        // the video starts from the login callback.
                        if (PluginRely.isLoginSuccess()) {
                            showRewardVideo();
                        } else {
                            AccountHelper.loginWithCallback(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    showRewardVideo();
                                }
                            });
                        }
                        break;
                    case "get_mb":
                        // The get_mb order load also needs login and uses the same next-chapter
                        // index. Its click is tracked right away, even when login is still
                        // pending.
                        if (PluginRely.isLoginSuccess()) {
                            loadReadOrder(index, feeButton.mUrl);
                        } else {
                            AccountHelper.loginWithCallback(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    loadReadOrder(index, feeButton.mUrl);
                                }
                            });
                        }
                        SensorsTrackHelper.trackReadPageItemClick("reading_page_mobao_click", getBookIdText(), "book");
                        break;
                    default:
                        break;
                }
            }
        };
        // Handles taps on in-page controls by numeric action code. The tapped view is stored
        // first, so footer actions can read its data.
        readViewActionListener = new ReadView.OnActionListener() {
            @Override
            public void onAction(ReadView view, int action) {
                currentReadView = view;
                // When offline, every action is blocked with a toast, but currentReadView is still
                // updated.
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                // Action 0 opens the chapter comments and action 2 starts login and download, both
                // for the real chapter id. Codes not listed here do nothing.
                if (action == 0) {
                    openChapterComment(getRealChapterId(), 0);
                }
                if (2 == action) {
                    loginAndDownload(getRealChapterId());
                }
                // Actions 3 and 4 send the tapped view's data to the EPUB chapter footer with true
                // and false. Non-EPUB books, or books without a footer helper, do nothing.
                if (3 == action) {
                    AbsBook currentBook = book;
                    if (currentBook instanceof EpubBook && ((EpubBook) currentBook).getChapFooterHelper() != null) {
                        ((EpubBook) book).getChapFooterHelper().onFooterAction(currentReadView.getData(), true);
                    }
                }
                if (4 == action) {
                    AbsBook currentBook = book;
                    if (currentBook instanceof EpubBook && ((EpubBook) currentBook).getChapFooterHelper() != null) {
                        ((EpubBook) book).getChapFooterHelper().onFooterAction(currentReadView.getData(), false);
                    }
                }
                // Action 5 reports the end-of-chapter gift click with book and chapter details,
                // then opens the gift rewards.
                if (5 == action) {
                    GiftRewardsUtils.Companion.clickReadContentEvent(getBookIdText(), getBookName(),
                            String.valueOf(getChapterNumber()), getCurChapterName(), "章尾打赏", "打赏");
                    openGiftRewards();
                }
            }
        };
        pageTurnCount = 1;
        // -1 marks that no touch position has been recorded yet.
        lastTouchY = -1.0F;
        // Runs last, so every listener and field above is already set when the presenter is
        // constructed with this fragment.
        setPresenter(new BookBrowserPresenter(this));
    }
}

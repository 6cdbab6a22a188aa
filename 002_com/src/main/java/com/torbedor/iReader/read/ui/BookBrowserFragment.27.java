/*
 * Builds and wires the reading screen's extra views and helpers around the layout core: the
 * highlighter, the gold-coin timing bar and coin entrance, the free-ad menu entrance, the
 * push-notification prompt and the new-user reward views. requestLannoRia asks the presenter once
 * for the book's timing task and fee info, and the callbacks store that state for later clicks and
 * ad setup. The callbacks also store taskInfo2, which the progress-bar click reads. The listener
 * from initTimingProgress drives goldProgressBar, which only exists after initGoldEntrance.
 * initGoldEntrance in turn needs goldLayout and goldContainer to be set first, and initHighLighter
 * needs layoutCore and book.
 */
package com.torbedor.iReader.read.ui;

import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.Fetcher.BookCallbacks;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.read.task.ReadTaskHelper;
import com.torbedor.iReader.task.GoldTaskCallback;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.task.GoldTaskTimer;
import com.torbedor.iReader.task.gold.task.GoldTimingTask;
import com.torbedor.iReader.task.gold.task.ITimingProgress;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.task.gold.view.GoldProgressLayout2;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBChapterEndView;
import com.torbedor.iReader.ui.view.NewUserTwoRMBView;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Shared with the highlighter and the fee callback; initHighLighter reads its bookmarks and
     * onFeeInfo pushes display info into it when present.
     */
    public AbsBook book;
    public LayoutCore layoutCore;
    Activity_BookBrowser_TXT activity;

    HighLighter highLighter;
    IdeaManager ideaManager;
    String bookKey2;
    private ChapterController chapterController;

    private String clickSource;
    private BrowserMenuBar bookBrowserHelper;
    private GalleryManager galleryManager;
    /**
     * Passed to the highlighter in initHighLighter, so it must be set before that call to take
     * effect.
     */
    private boolean isVertical;//是否竖版
    private boolean isLocationType;
    /**
     * Set to true once the user taps the confirm button of the push prompt.
     */
    private boolean boolState;
    private boolean adShowing2 = false;
    private PointOutFloatLayout pointOutLayout;
    private GoldTimingTask taskInfo2;
    private GoldTaskTimer goldTask2;
    private GoldTask goldTask3;
    private LinearLayout goldLayout;
    private HorizontalProgressBar goldProgressBar;
    private ViewGroup goldProgressContainer;
    private FrameLayout goldContainer;
    private FreeAdNotificationLayout freeAdNotification;
    private NewUserTwoRMBView newUserView;
    private NewUserTwoRMBChapterEndView newUserChapterEndView;
    private LinearLayout bottomLinearLayout;
    private final ReadTaskHelper readTaskHelper;

    private boolean pushRequested;
    /**
     * A value of -1 means the page size is still unknown. updateFullscreenLayout then sees a ratio
     * of -1/-1 = 1.0.
     */
    private int pageWidth = -1;
    private int pageHeight = -1;
    private boolean isAssetBook;
    /**
     * Guards requestLannoRia so the push-book fetch is sent at most once for this fragment.
     */
    private boolean pushBookFetched;
    private FeeInfo lannoRiaBean;
    private TopMenuView topMenuView;
    private FrameLayout freeAdEntrance;
    private Time readTime2 = new Time();

    private UnlockMoreManager lannoRiaManager;
    private AdProxy adProxy;
    private IAdView adView3;
    private ChapterPresenter chapterIndexTracker;
    private BaseAnimProgressInterface animProgress;

    /**
     * Creates the top menu and the free-ad entrance frame. This method only builds them and sets
     * the click handling; it does not add them to the layout.
     */
    private void initTopMenu() {
        topMenuView = new TopMenuView(getActivity());
        topMenuView.setMenuItem(false, "免广告");
        freeAdEntrance = new FrameLayout(getActivity());
        freeAdEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Any page ad wall and mid-draw ad are torn down before the click is tracked.
                tryDestroyPageAdWall();
                tryDestroyMidDrawAd();
                String menuText = "";
                // menuText stays empty when no top menu exists, so the tracking event still sends
                // a content field.
                if (topMenuView != null) {
                    menuText = topMenuView.getMenuText();
                }
                if (PluginRely.isDebuggable()) {
                    LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", menuText + " 入口被点击 ");
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("page",  "阅读器");
                    jsonObject.put("position", "免广告菜单入口");
                    jsonObject.put("from_page", "阅读器");
                    jsonObject.put("from_page_type", "read");
                    jsonObject.put("content", menuText);
                    MineRely.sensorsTrackNoReplace("click_read_content",jsonObject);
                } catch (Exception e) {}
                if (freeAdNotification != null) {
                    freeAdNotification.hideNotification();
                }
                // Every click path ends by reporting the view click to the analytics helper.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The listener is read from adPresenter at creation time. Later reassigning that field does
     * not reach views already built, and a null field gives a view with a null listener.
     */
    private ReadOrderView createReadOrderView(int tagType) {
        ReadOrderView readOrderView = new ReadOrderView(getContext(), tagType);
        readOrderView.setListener(adPresenter);
        return readOrderView;
    }

    private OrderActionListener adPresenter;

    /**
     * Creates the proxy lazily. If the factory returns null it falls back to a plain AdProxy, so
     * adProxy is never null after this call.
     */
    private void initAdProxy() {
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
    }

    /**
     * Builds the timing task and its listener only once. Later calls keep the first listener,
     * which writes to whatever goldProgressBar is current at callback time.
     */
    private void initTimingProgress() {
        if (goldTask3 == null) {
            goldTask3 = new GoldTask();
            goldTask3.setProgressListener(new ITimingProgress() {

                @Override
                public void onCompleteAllTiming() {
                    // The bar is hidden 2000 ms after all timing finishes, but pushBookTiming runs
                    // at once, without waiting for that delay.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (goldProgressBar != null) {
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("Timing_推书", "完成全部任务，消失");
                                }
                                goldProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }, 2000);
                    pushBookTiming();
                }

                @Override
                public void onCompleteSingleTiming(String errMsg, int type) {
                    // A toast is shown only when errMsg is non-empty; null and "" both show
                    // nothing.
                    if (!TextUtils.isEmpty(errMsg))
                        APP.showToast(APP.getString(R.string.gold_recommend_book_tips));
                }

                @Override
                public void onProgressChange(int newProgress) {
                    if (goldProgressBar != null) {
                        // Progress is scaled against 500 to a 0–1 fraction. For example, 250 gives
                        // 250 / 500 = 0.5, a half-filled bar.
                        goldProgressBar.setProgress(newProgress * 1.0f / 500f);
                    }
                }

                @Override
                public void onStartTiming() {
                    if (goldProgressBar != null)
                        goldProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shows the floating prompt that leads to the system notification settings, anchored in the
     * chapter-start ad layout. It does nothing while loading or when that layout is absent. Each
     * show bumps a stored counter and stores the show time.
     */
    private void showPushLeadFloat() {
        if (isLoading()) {
            return;
        }
        ViewGroup adLayout = (ViewGroup) findViewById(R.id.ad_chapter_start);
        if (adLayout == null) {
            return;
        }
        RenderConfig renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        // The status bar height is added only on notched screens with the system bar hidden, and
        // only in portrait or when the window sits in the top half of multi-window mode. Otherwise
        // the info bar height alone sets the margin.
        if (DiffShapeScreenUtil.mIsDiffScreen &&
                !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar &&
                (APP.isScreenPortrait || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom)) {
            layoutParams.topMargin = Util.getHWStatusBarHeight() + renderConfig.getTopInfoBarHeight();
        } else {
            layoutParams.topMargin = renderConfig.getTopInfoBarHeight();
        }
        // Side margins of 20 dp are converted to pixels and truncated to int.
        layoutParams.leftMargin = (int) Util.dipToPixel4(20);
        layoutParams.rightMargin = (int) Util.dipToPixel4(20);
        pointOutLayout = new PointOutFloatLayout(getContext(), adLayout, layoutParams);
        pointOutLayout.setEventParams(0, getFragmentScreenName());
        pointOutLayout.setReadEventParams(getBookIdText(), getRealChapterId());
        pointOutLayout.setContentTextView(getResources().getString(R.string.open_push_float_content));
        pointOutLayout.setCloseNightShadow(true);
        pointOutLayout.setConfirmViewOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                boolState = true;
                NotificationRemindManager.gotoSet(getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        pointOutLayout.setCloseViewOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Records the close action before hiding the prompt. The field is then cleared so
                // a later show builds a fresh prompt.
                pointOutLayout.onClickEvent("关闭");
                pointOutLayout.hide();
                pointOutLayout = null;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        pointOutLayout.show();
        pointOutLayout.onExpose();
        pointOutLayout.notifyDayNightThemeChange();
        // The count starts from 0 when nothing is stored, so the first show writes 1. The time is
        // stored as epoch milliseconds.
        int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
        SPHelper.getInstance().setInt("ReadPagePushLeadShowCount", count + 1);
        SPHelper.getInstance().setLong("ReadPagePushLeadShowTime", System.currentTimeMillis());
    }

    /**
     * Reuses one highlighter across calls but re-applies every setting each time. It registers the
     * highlighter as the core's draw callback, so layoutCore and book must be non-null here. The
     * book ID is set only when isValidTimeStamp accepts the identifier.
     */
    private void initHighLighter() {
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(isVertical);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setExpressionManager(chapterIndexTracker);
        highLighter.setCore(layoutCore);
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(book.getBookMarks());
        highLighter.setInsertAdListener(this);
        if (highLighter != null) {
            if (isValidTimeStamp(getBookIdentifier())) {
                highLighter.setBookID(getBookIdentifier());
            }
        }

    }


    /**
     * Creates the 45x16 dp progress bar and the animated coin container, then adds both to
     * goldLayout. Both start hidden; onStartTiming later shows the bar. goldContainer handles the
     * coin clicks, and both it and goldLayout must already exist.
     */
    private void initGoldEntrance() {
        goldProgressBar = new HorizontalProgressBar(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dipToPixel2(45), Util.dipToPixel2(16));
        goldProgressBar.setLayoutParams(lp);
        goldProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Quick repeat taps are ignored, and so are taps before requestLannoRia has
                // stored a timing task. Each early return still reports the click.
                if (Util.inQuickClick() || taskInfo2 == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ActivityBase activity = (ActivityBase) getActivity();
                if (activity == null || activity.isFinishing()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The reward-coin count is formatted into the tip text. The global flag is then
                // raised so other code can see that a dialog is up.
                activity.getAlertDialogController().showDialog(activity, String.format(APP.getString(R.string.push_book_gold_tips), taskInfo2.getRewardCoins()), APP.getString(R.string.ask_tital), "", "", APP.getString(R.string.dialog_i_know), true, false);
                GlobalFieldRely.isShowingGlobalDialog = true;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        goldLayout.addView(goldProgressBar);

        animProgress = new GoldProgressLayout2(getActivity());
        goldProgressContainer = (ViewGroup) animProgress;
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = Util.dipToPixel2(10);
        goldProgressContainer.setLayoutParams(lp2);
        animProgress.updateLoginStatus(true);

        goldContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The coin click clears page ads, reports the click twice, pushes pending gold
                // tasks and refreshes the config, then opens the gold H5 page.
                tryDestroyPageAdWall();
                tryDestroyMidDrawAd();
                SensorsTrackHelper.trackReadingItemOperation(getBookIdText(), "book", "阅读页面操作", "金币按钮");
                reportReadButtonClick("2");
                // The task push and config pull run before the gold page opens.
                GoldHelper.getInstance().pushTask(null);
                GoldHelper.getInstance().pullCfgAndSave();
                MineRely.jumpGoldH5(getActivity());
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("block", "item");
                    obj.put("position", "阅读器右上角金币触点主动");
                    obj.put("content", "阅读器右上角金币触点");
                    obj.put("item_id", getBookIdentifier());
                    SensorsTrackHelper.track2("click_Item", obj);
                } catch (Exception e) {
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        goldLayout.addView(goldProgressContainer);

        goldProgressContainer.setVisibility(View.GONE);
        goldProgressBar.setVisibility(View.GONE);
    }

    /**
     * Detaches the view from any earlier parent before adding it. Android throws if a view that
     * already has a parent is added again, so this keeps repeated calls safe.
     */
    private void showNewUserRmb() {
        initNewUserRmbView();
        Util.removeView(newUserView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 0 keeps the view at its wrapped size in the bottom row.
        lp.weight = 0;
        lp.rightMargin = Util.dipToPixel2(8);
        lp.leftMargin = Util.dipToPixel2(15);
        bottomLinearLayout.addView(newUserView, lp);
        newUserView.exposeNewUserRMB();
        // The view is exposed first and then filled with the current reward data from
        // readTaskHelper.
        newUserView.setData(readTaskHelper.getRmbData());
        onNewUserRmbShow();
    }

    /**
     * Creates the reward view lazily so the same instance and listener survive repeated
     * showNewUserRmb calls.
     */
    private void initNewUserRmbView() {
        if (newUserView == null) {
            newUserView = new NewUserTwoRMBView(getContext());
            newUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    newUserView.clickNewUserRMB();
                    // The page view and the chapter-end view both send the same reward data and
                    // task ID to the presenter.
                    mPresenter.onNewUserRmbClick(getActivity(), readTaskHelper.getRmbData(), readTaskHelper.getRmbTaskId());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Lazily creates the chapter-end variant. Its click path mirrors the page view's click
     * handling.
     */
    private void initNewUserRmbChapterEndView() {
        if (newUserChapterEndView == null) {
            newUserChapterEndView = new NewUserTwoRMBChapterEndView(getContext());
            newUserChapterEndView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (Util.inQuickClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    newUserChapterEndView.clickNewUserRMB();
                    mPresenter.onNewUserRmbClick(getActivity(), readTaskHelper.getRmbData(), readTaskHelper.getRmbTaskId());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * When a push request is already marked, the queued message is left in place.
     */
    private void removeTimingMessage() {
        if (!pushRequested) {
            // drops the pending timing message from the handler
            getHandler().removeMessages(454);
        }
    }

    /**
     * Each call replaces goldTask2 with a new type "1" timer for the current book. Its progress
     * goes to a listener that keeps a reference to this fragment.
     */
    private void startPushBookTiming() {

        goldTask2 = GoldTaskTimer.createForType("1");
        goldTask2.setBookId(getBookId4());
        goldTask2.setProgressListener(new TimingProgressListener(this));

    }

    /**
     * Forces the full-screen background layout unless the screen is portrait with a height/width
     * ratio under 1.89. For example, 2340/1080 ≈ 2.17 forces it, and 1920/1080 ≈ 1.78 in portrait
     * does not. A width of 0 with a positive height gives Infinity and also forces it.
     */
    private void updateFullscreenLayout() {
        if (activity.isScreenPortrait() &&
                !(pageHeight * 1.0f / pageWidth >= 1.89f)) {
            layoutCore.setForceFullscreenBgContainLayout(false);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(true);
        }
    }

    /**
     * Only identifiers accepted by isValidTimeStamp lead to a fetch. The view type is sent as its
     * decimal string.
     */
    private void requestLannoRia() {
        String bookKey = getBookIdentifier();
        int viewType = getDefaultViewType();
        if (isValidTimeStamp(bookKey)) {

            if (pushBookFetched) {
                return;
            }
            // The flag is set before the async call, so calls made while the request is in flight
            // do not send a second fetch.
            pushBookFetched = true;
            mPresenter.fetchPushBook(bookKey, String.valueOf(viewType), new BookCallbacks.BookFetchCallback() {
                @Override
                public void onTimingTask(GoldTimingTask timingTask) {
                    if (timingTask != null) {
                        // Stored so the progress-bar click can show this task's reward coins.
                        taskInfo2 = timingTask;
                        LOG.E("PushBookTiming", "beginPushBookTimingTask");
                        showTaskReward(timingTask);
                    }
                }

                @Override
                public void onFeeInfo(FeeInfo feeInfo) {
                    lannoRiaBean = feeInfo;
                    // lannoRiaManager must already exist when fee info arrives, since it is used
                    // without a null check.
                    lannoRiaManager.setSpecialBook(isReadEndVisible());
                    lannoRiaBean.isAsset = false;
                    LOG.I("Chap_AD", "服务端返回是否是资产:" + isAssetBook);
                    isAssetBook = feeInfo.isAsset;
                    if (book != null) {
                        book.setDisplayInfo(feeInfo);
                    }
                    LOG.I("付费书资产", "服务端返回:" + isAssetBook);
                    // Request parameters and ad extras are refreshed before the reward video is
                    // set up, so those steps see the new asset state.
                    updateBdRequestParams();
                    putAdExtras(adView3);
                    // The reward video is set up only for books the fee info does not mark as
                    // assets.
                    if (!isAssetBook) {
                        initRewardVideo(feeInfo);
                    }
                    // The chapter-end book recommendation takes the fee value cached under this
                    // book's identifier, and only when an ad view exists.
                    if (adView3 != null) {
                        AdUtil.setChapterEndRecBookConfig(adView3, "read_page_cpt_rec_book",
                                FeeInfo.getCachedValue(getBookIdentifier()));
                    }
                }

                @Override
                public void onError(GoldTaskCallback err) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}

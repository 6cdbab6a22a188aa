/*
 * Reader fragment that connects the reading menu, search, rest reminder, screen timeout and
 * rewarded-video callbacks to the native LayoutCore and the current AbsBook. initReadMenuBar reads
 * the position once and hands it to the seek, scroll and chapter listeners. Those listeners also
 * turn pages or chapters through layoutCore and rebuild the divide-page and navigation callbacks
 * that feed progress back to the menu bar. Rewarded-video handling is split across two callbacks
 * that share flags on this fragment: a reward callback sets adLoaded or isDownloadVideoRequested,
 * and a later dismiss callback for the same position consumes and clears them. The order of those
 * two callbacks matters.
 */
package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginLoader;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.Fetcher.ReadTaskFetcher;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ScrollListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Fragment state is shared across the listeners below, so fields set in one callback, such as the
 * video flags, are read in another.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    private PluginLoader dictPlugin;
    private JNINavigationCallback navigationCallback;
    private JNIDividePageCallback dividePageCallback;
    /**
     * Created lazily on the first successful reward callback and reused after that.
     */
    private ReadTaskFetcher rewardVideoHelper;
    FeeListener bookEventHelper;

    private Searcher searcher;

    public AbsBook book;

    public LayoutCore layoutCore;
    public MotionEvent lastMotionEvent2 = null;
    Activity_BookBrowser_TXT activity;
    /**
     * Non-null only when position-by-page mode was on at the last initReadMenuBar call.
     */
    private CatalogLoadListener catalogLoadListener2;

    String bookId2;
    private AlertDialog alertDialog3;
    private boolean adShowing2 = false;
    private boolean adRequestAllowed;
    /**
     * Set by a successful VIDEODOWNLOAD reward and cleared when that video is dismissed, so a
     * dismiss without a reward starts no download.
     */
    private boolean isDownloadVideoRequested;
    private boolean pageRefreshPending;
    /**
     * Set by a successful VIDEO_LISTEN_UNLOCK reward and cleared on that video's dismiss before
     * playback starts.
     */
    private boolean adLoaded;
    /**
     * Millisecond timestamp used by shouldShowRewardTip; the initial 0 makes the first check pass.
     */
    private long lastCheckTime;
    private ChapterController chapterController;
    private boolean catalogLoaded;
    private boolean chapterLoaded2;
    boolean brightnessChanged = false;
    boolean isFirstLoad = true;

    private FrameLayout secondTopMenuContainer;

    private TopMenuView secondTopMenuView;
    private ColdBook coldBook;

    private void initReadMenuBar(final ReadMenu_Bar menuBar) {
        // The mode is read once, so a change to the config needs another initReadMenuBar call
        // before the listeners follow it.
        final boolean enableShowPositionByPage = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        menuBar.initWindowReadProgress(this.layoutCore, enableShowPositionByPage, 0, this.layoutCore.isTwoPage() ? 2 : 1);
        // Captured once at init time; every seek, scroll and chapter jump below writes this same
        // position back as the book path, which is what the Reset button later returns to.
        final String position = this.layoutCore.getPosition();
        menuBar.setListenerChangeSeek(new ScrollListener() {

            @Override
            public void onScroll(View view, float p) {
                tryDestroyPageAdWall();
                tryDestroyMidDrawAd();
                book.setBookPath(position);
                if (enableShowPositionByPage) {
                    // In page mode the slider value is used directly as a page number, truncated
                    // from float.
                    layoutCore.onGotoPage((int) p);
                } else {
                    // In percent mode the slider works in ten-thousandths: p = 2500 gives 2500 /
                    // 10000f = 0.25.
                    layoutCore.onGotoPercent(p / 10000);
                }

                scheduleAudioCheck();
                BEvent.event("bkmu1002");
                SensorsTrackHelper.trackReadingItemOperation(getBookIdString(), "book", "阅读器操作", "拖动章节");
            }
        });
        menuBar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {

            @Override
            public void onClick(int max, int progr, boolean next, boolean pre) {
                tryDestroyPageAdWall();
                tryDestroyMidDrawAd();
                book.setBookPath(position);
                // Type 10 books treat the next button as a chapter jump but the previous button as
                // a page turn; other types turn a single page both ways.
                if (book.getBookItem().mType == 10) {
                    if (next) {
                        layoutCore.onNextChap();
                    } else if (pre) {
                        layoutCore.onPrevPage(0, 0);
                    } else {
                        if (enableShowPositionByPage) {
                            // The step is added to max before the page jump, e.g. max 120 and
                            // progr 1 go to page 121.
                            layoutCore.onGotoPage(progr + max);
                        } else {
                            // Without page mode only the sign of progr counts: positive turns
                            // forward, negative turns back, zero does nothing.
                            if (progr > 0) {
                                layoutCore.onNextPage(0, 0);
                            } else if (progr < 0) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    }
                } else {
                    // Here pre is checked before next, so if both are true only the previous page
                    // is shown.
                    if (pre) {
                        layoutCore.onPrevPage(0, 0);
                    } else if (next) {
                        layoutCore.onNextPage(0, 0);
                    } else {
                        if (enableShowPositionByPage) {
                            layoutCore.onGotoPage(progr + max);
                        } else {
                            if (progr > 0) {
                                layoutCore.onNextPage(0, 0);
                            } else if (progr < 0) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    }
                }
            }
        });
        menuBar.setPreNextClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                tryDestroyPageAdWall();
                tryDestroyMidDrawAd();
                quickDoubleClick();
                // The button's tag, compared case-insensitively, tells Reset, Pre and Next apart;
                // a tag matching none of them only reaches the click tracking.
                String key = (String) v.getTag();
                if (key.equalsIgnoreCase("Reset")) {
                    // This local shadows the captured position and reads whatever path was last
                    // stored, so Reset jumps back to where the reader was before the menu jump.
                    String position = book.getBookPath();
                    if (position != null) {
                        layoutCore.onGotoPosition(position);
                        scheduleAudioCheck();
                    }
                    showIdeaGuide(menuBar);
                } else if (key.equalsIgnoreCase("Pre")) {
                    SensorsTrackHelper.trackReadingItemOperation(getBookIdString(), "book", "阅读器操作", "上一章");
                    ReadEventTracker.clickReading(getBookIdString(),"previous_chapter");
                    book.setBookPath(position);
                    // At the first chapter a toast is shown and no audio check is scheduled.
                    if (!layoutCore.hasPrevChap()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        layoutCore.onPrevChap();
                        scheduleAudioCheck();
                    }
                    showIdeaGuide(menuBar);
                } else if (key.equalsIgnoreCase("Next")) {
                    SensorsTrackHelper.trackReadingItemOperation(getBookIdString(), "book", "阅读器操作", "下一章");
                    ReadEventTracker.clickReading(getBookIdString(),"next_chapter");

                    book.setBookPath(position);
                    CartoonFeeManager.getInstance().onEvent("CLI_bkmu1001", "ReadMenu");
                    // Unlike the Pre branch, the Next branch does not schedule an audio check
                    // after changing chapter.
                    if (!layoutCore.hasNextChap()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        layoutCore.onNextChap();
                    }
                    showIdeaGuide(menuBar);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (enableShowPositionByPage) {
            // Divide-page progress is forwarded to the menu bar; the end event sends the same 99
            // status as a successful navigation and then schedules a refresh.
            dividePageCallback = new JNIDividePageCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onChange(int offset) {
                    menuBar.onChangeDivideStatus(offset);
                }

                @Override
                public void onEnd() {
                    menuBar.onChangeDivideStatus(99);
                    scheduleRefresh();
                }
            };
        } else {
            dividePageCallback = null;
        }
        // Rebuilt on every init so it always points at the current menuBar.
        navigationCallback = new JNINavigationCallback() {

            @Override
            public void onNavigationSuccess() {
                menuBar.onChangeDivideStatus(99);
            }
        };
    }

    private void initRewardVideo(FeeInfo feeInfo) {
        // When the proxy is null nothing is initialised; feeInfo must be non-null because feeUnit
        // is read from it.
        AdProxy mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        if (mAdProxy != null) {
            Bundle params = new Bundle();
            params.putString("transact_command", "init_video");
            params.putString("reward_video_position", "VIDEOFREE");
            params.putString("param_video_bookid", bookId2);
            params.putInt("param_fee_unit", feeInfo.feeUnit);
            mAdProxy.transact(params, null);
        }
    }

    private void initTopMenu2() {
        secondTopMenuView = new TopMenuView(getActivity());
        secondTopMenuView.setDefaultState(true);
        secondTopMenuContainer = new FrameLayout(getActivity());
        // The container click is tracked, then opens the menu with its guide; errors while
        // building the tracking JSON are swallowed so the menu still opens.
        secondTopMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A repeated click within the quick-click window is still reported to the auto
                // tracker but does nothing else.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                tryDestroyPageAdWall();
                tryDestroyMidDrawAd();
                try {
                    JSONObject value = new JSONObject();
                    value.put("position", "阅读器顶部菜单入口");
                    value.put("content", "阅读器顶部菜单入口");
                    value.put("button", "阅读器顶部菜单入口");
                    value.put("item_id", getBookIdentifier());
                    value.put("chapters_id", getChapterNumber());
                    SensorsTrackHelper.track2("click_Item", value);
                } catch (Exception e) {

                }
                showMenuWithGuide("阅读器顶部菜单入口");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void startRestReminder() {
        // When ad requests are allowed the reminder is neither reset nor cancelled, so any pending
        // message stays.
        if (adRequestAllowed) return;
        // Removing the pending message first means repeated calls never stack reminders; only the
        // latest delay counts.
        getHandler().removeMessages(451); // 初始化休息提醒
        long minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        // minutes is a long, so minutes * 60 * 1000 cannot overflow: 30 minutes gives 1,800,000
        // ms; zero or negative disables it, as does TTS playing this book.
        if (minutes > 0 && !TtsPlayerHelper.isBookPlaying(getBookFilePath(), getBookId())) {
            getHandler().sendEmptyMessageDelayed(451, minutes * 60 * 1000);
        }
    }

    /**
     * 初始化搜索监听
     */
    private void initSearchListener() {
        searcher.setListener(new Searcher.OnSearchListener() {

            private WindowReadSearch getSearchWindow() {
                // The window is looked up on every event rather than cached, so once the search
                // window is closed or replaced the events are dropped.
                AbsWindow window = mControl.getWindow(800000000);
                return window instanceof WindowReadSearch ? (WindowReadSearch) window : null;
            }

            @Override
            public void onSearchStart() {
                WindowReadSearch windowReadSearch = getSearchWindow();
                if (windowReadSearch != null) {
                    windowReadSearch.onSearchStart();
                }
            }

            @Override
            public void onSearchChange() {
                WindowReadSearch windowReadSearch = getSearchWindow();
                if (windowReadSearch != null) {
                    windowReadSearch.onSearchChange();
                }
            }

            @Override
            public void onSearchComplete(boolean isAllOver, boolean isAddOver) {
                WindowReadSearch windowReadSearch = getSearchWindow();
                if (windowReadSearch != null) {
                    // isAllOver chooses between the end notice, which passes isAddOver along, and
                    // the normal result update.
                    if (isAllOver) {
                        windowReadSearch.onSearchEnd(isAddOver);
                    } else {
                        windowReadSearch.onSearchOK();
                    }
                }
            }
        });
    }

    /**
     * 恢复屏幕亮度超时,
     * 并且重置定时任务
     */
    private void restoreScreenTimeout() {
        startRestReminder(); // 重置休息提醒
        // The rest reminder is re-armed before timing messages are removed, so user activity
        // restarts both schedules.
        removeTimingMessage();
        try {
            // Settings.System.getInt throws when the setting is missing; the catch also covers a
            // detached activity, leaving the previous timeout in place.
            activity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            activity.restScreenOn();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private boolean shouldShowRewardTip() {
        long now = System.currentTimeMillis();
        // Throttles to at most once every 600000 ms (10 minutes): checks at t = 0 and t = 5 min
        // give true then false, and the timestamp only moves on a true result.
        if (now - lastCheckTime < 600000) return false;
        lastCheckTime = now;
        return true;
    }

    private boolean isDictPluginReady() {
        // Short-circuit order means the file check runs only when the loader exists, and the
        // install check only when the meta file is present.
        return dictPlugin != null
                    && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                    && dictPlugin.isInstall(0.0, false);

    }

    final boolean isBookInvalid() {
        // True for a missing book or book item, and also for fine books, items whose
        // mBookOverStatus is 1, or items whose mBookID is 0.
        return book == null || book.getBookItem() == null || (book.isFineBook()
                    || book.getBookItem().mBookOverStatus == 1
                    || book.getBookItem().mBookID == 0);
    }

    final void loginAndDownload(final int chapterIndex) {
        // TTS page turning is turned off before any dialog or login flow starts.
        setTtsPageTurnEnabled(false);
        // Both login and a bound phone are needed to go straight to the dialog; otherwise the
        // dialog opens from the login callback.
        if (Account.getInstance().isLogin() && Account.getInstance().isBindPhone()) {
            showChapterEditDialog(chapterIndex);
        } else {
            AccountHelper.loginWithCallback(getActivity(), new Runnable() {
                @Override
                public void run() {
                    showChapterEditDialog(chapterIndex);
                }
            });
        }
    }

    final void downloadCurrentChapter() {
        // The guards run in order (network, running task, chapters left to fetch), and each one
        // shows its own toast and stops.
        if (NetUtil.isNetInvalid()) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (Util.hasTask(book)) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }

        if (!hasNeedDownChapter()) {
            APP.showToast(R.string.chap_download_buy_fail);
            return;
        }


        // The chosen download path depends on shouldShowReadAd(false), and the same flag is passed
        // to the privilege click tracking.
        boolean isNeedReadAd = shouldShowReadAd(false);
        if (!isNeedReadAd) {
            startVideoDownload();
        } else {
            startChapterDownload();// 直接下载
        }
        ReadEventTracker.clickReadingPrivilege(getBookIdString(), "down", isNeedReadAd);
    }

    private void trackPopupShow() {
        // JSON or tracking exceptions are printed and swallowed so the popup flow is never
        // interrupted.
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "window");
            properties.put("position","加入书架拦截弹窗");
            properties.put("item_id", getBookId());
            properties.put("chapters_id", getChapterNumber());
            MineRely.sensorsTrack("popup_Window", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackPopupClick(String button) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "window");
            properties.put("position", "加入书架拦截弹窗");
            properties.put("button", button);
            properties.put("item_id", getBookId());
            properties.put("chapters_id", getChapterNumber());
            MineRely.sensorsTrack("click_window", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVideoDismiss(String reason, String positonId) {
        // A dismiss inside the quick-click window triggers no refresh.
        if (PluginRely.inQuickClick()) return;
        scheduleRefresh2();
    }

    private void onVideoCallback(final String videoPositionId, final Bundle bundle) {
        if (bundle == null) return;
        String callType = bundle.getString("video_callback_type", "");
        // A missing callback type logs and returns, so no flags change.
        if (TextUtils.isEmpty(callType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return;
        }

        if (callType.equalsIgnoreCase("param_video_callback_reward")) {
            final boolean isSuc = bundle != null && bundle.getBoolean("reward_video_result");
            boolean rewardAgain = bundle != null && bundle.getBoolean("param_reward_again");
            // The id passed to the reward request comes from the bundle's setting id, not from
            // bookId2.
            String bookId = bundle != null ? bundle.getString("param_video_setting_id") : "";
            if (isSuc) {
                // The reward request is sent on success for every position; the branches below
                // then set position-specific state.
                if (rewardVideoHelper == null) rewardVideoHelper = new ReadTaskFetcher();
                rewardVideoHelper.requestReward(bookId, videoPositionId, rewardAgain, null);
            }
            if ("VIDEODOWNLOAD".equals(videoPositionId)) {
                if (isSuc) {
                    isDownloadVideoRequested = true;
                }
            } else if ("VIDEO_LISTEN_UNLOCK".equals(videoPositionId)) {
                if (isSuc) {
                    adLoaded = true;
                }
            } else {
                // For other positions the no-ad time is checked only while the fragment is live
                // and has a book.
                if (isFinishing() || getActivity() == null) return;
                if (book == null) return;
                if (bundle == null) return;

                if(isSuc){
                    checkNoAdTime(videoPositionId);
                }

            }
        } else if (callType.equalsIgnoreCase("param_video_callback_dismiss")) {
            if ("VIDEO_LISTEN_UNLOCK".equals(videoPositionId)) {
               // The flag is cleared before playback starts, so a second dismiss cannot start TTS
               // again; VIP users go through startTts, others go straight to the player helper.
               if (adLoaded) {
                    adLoaded = false;
                    if (AppVipHelper.getInstance().isVipUser()) {
                        startTts();
                    } else {
                        TtsPlayerHelper.startPlayback();
                    }
                }
            }

            if ("VIDEODOWNLOAD".equals(videoPositionId)) {
                // The download only starts after a rewarded VIDEODOWNLOAD; clearing the flag first
                // stops a repeat dismiss from downloading twice.
                if (isDownloadVideoRequested) {
                    APP.mWatchVIDEODownLoadTime = System.currentTimeMillis();
                    pageRefreshPending = true;
                    isDownloadVideoRequested = false;
                    startChapterDownload();

                    // The static order cache shared through BookBrowserPresenter is emptied when
                    // non-null.
                    HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.orderCache;
                    if (orderCache != null) {
                        orderCache.clear();
                    }

                    // The index is captured before the delay, so page turns during the 800 ms do
                    // not move the target: index 4 still downloads chapter 5.
                    final int chapterIndex = book.getChapterIndex();

                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadChapter(chapterIndex + 1, false);
                            String adSource =  bundle.getString("param_video_callback_ad_source", "");
                            if(TextUtils.equals(adSource,"BD")){
                                onResume();
                            }
                        }
                    }, 800);
                    // Returning here skips the generic ad-source check below; that branch resumes
                    // only for BD, inside the delayed task.
                    return;
                }
            }
            String adSource =  bundle.getString("param_video_callback_ad_source", "");
            // For these ad sources the fragment resumes itself by calling onResume directly after
            // the dismiss.
            if(TextUtils.equals(adSource,"BD")||TextUtils.equals(adSource,"GDT")||TextUtils.equals(adSource,"QMCP")){
                onResume();
            }

        }
    }
}

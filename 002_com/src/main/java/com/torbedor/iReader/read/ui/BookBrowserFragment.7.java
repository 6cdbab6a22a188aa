/*
 * Drives part of a book-reading screen: it removes broadcast receivers, shows the ad-free-time
 * bubble and the continue-time dialog, opens the custom background and font-colour window, and
 * starts the read and listen timers and the TTS guide. Theme choices flow from the background
 * window's click callbacks into configChanger and the shared ConfigMgr settings. They then return
 * to the page frame through setBackgroundStyle. Paid-chapter unlocking hands off to
 * NormeZaQueue and resumes in an observer that either requests a DRM token or reloads the
 * chapter, depending on whether the screen is still open. Several helpers read fields such as
 * readTimer, layoutCore and frameLayout, so they assume those were set up earlier.
 */
package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dj.qinxian.fee.ChapFeeController;
import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.OrderedItem;
import com.torbedor.iReader.read.Config.ThemeSettings;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.task.dialog.ContinueExemptAdDialog;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindow;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements ReadBrowserCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    private BaseAnimProgressInterface animProgress;
    private FreeAdNotificationLayout freeAdNotification;
    String debugInfo;
    /**
     * Read by the unlock observer; when false, the chapter is not downloaded again and only the
     * page layout is refreshed.
     */
    boolean bookOpened;
    private ContinueExemptAdDialog continueExemptAdDialog;
    private boolean adDialogFlag;// 是否显示免广告续时长气泡
    private TtsGuideView adViewHelper;
    /**
     * Second timer, started alongside readTimer when audio playback or TTS runs while the user is
     * reading, and tagged through setReadType.
     */
    private ReadDuration altReadTimer;
    private ReadDuration readTimer;
    private CloudBookInfo cloudBookInfo;
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    public com.torbedor.iReader.read.Book.AbsBook book;
    private ChapterController chapterController;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private BrowserMenuBar bookBrowserHelper;
    private BroadcastReceiver localBroadcastReceiver;
    private BroadcastReceiver systemReceiver;
    ReadDurationTimer readDurationTimer;
    private boolean isLoaded;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    private String bookKey2;
    private boolean isSetFont;
    /**
     * Page size handed to the background window through setWindowInfo; both stay -1 until assigned
     * elsewhere.
     */
    private int pageWidth = -1;
    private int pageHeight = -1;
    /**
     * Posted with a 200 ms delay when the custom background entry is clicked; see onViewClick.
     */
    private Runnable dismissTtsGuideTask;
    private BookCityWindow bookCityWindow;

    /* 取消注册系统广播和本地广播 */
    private void unregisterReceivers() {
        // Any Throwable, including one from removing a receiver that was never registered, is
        // printed and swallowed so teardown continues; the field is cleared either way.
        try {
            getActivity().unregisterReceiver(systemReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        systemReceiver = null;
        if (localBroadcastReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localBroadcastReceiver);
                LOG.D("BookBrowserFragment", "成功注销LocalBroadcast特权变化广播接收器");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Cleared inside the null check, so a second call skips the local manager entirely.
            localBroadcastReceiver = null;
        }
    }

    /**
     * 续时长气泡
     *
     * @param time
     */
    private void showExemptAdBubble(int time) {
        if (PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 赠送提示气泡 ");
        }
        // The bubble appears only while adDialogFlag is set; otherwise the call does nothing
        // beyond debug logging.
        if (adDialogFlag) {
            if (PluginRely.isDebuggable()) {
                LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "显示赠送续时长气泡");
            }
            trackReadContent("续时长");
            // Copied to a local so the null check and the call use the same reference.
            FreeAdNotificationLayout notification = freeAdNotification;
            if (notification != null) {
                notification.showNotification(RewardVideoHelper.getFreeAdTip(), time);
            }
        }
    }

    /**
     * 弹出续时弹窗
     */
    private void showContinueExemptAdDialog() {
        // Does nothing unless the presenter still has its view attached, so a late callback after
        // teardown cannot open a dialog.
        if (mPresenter != null && mPresenter.isViewAttached()) {
            Bundle bundle = AdUtil.getVideoPageTactic();
            long remainTime = bundle.getLong("param_exempt_ad_read_time_remain_time", 0L);
            // A remaining time of zero or less, including a missing key that defaults to 0, means
            // no dialog is shown.
            if (remainTime <= 0L) {
                LOG.APM_D("[EXEMPT_AD_TIME]", "第一个弹窗看完视频后，免广告时长是0");
                return;
            }
            // Any dialog already showing is dismissed before a new one is built, so at most one
            // stays visible and the field always points to the newest.
            if (continueExemptAdDialog != null && continueExemptAdDialog.isShowing()) {
                continueExemptAdDialog.dismiss();
            }
            String timeFormat = AdUtil.getTimeFormat(remainTime);
            LOG.APM_D("[EXEMPT_AD_TIME]", "初始化弹窗的倒计时值为：" + timeFormat + " 剩余免广告时长: " + remainTime + " 毫秒 ");
            continueExemptAdDialog = new ContinueExemptAdDialog(getActivity());
            continueExemptAdDialog.updateTime(timeFormat);
            continueExemptAdDialog.updateContentInfo(bundle, getBookIdentifier());
            continueExemptAdDialog.show();
        }
    }

    private void showCustomBackgroundTheme() {
        // Sends message 910034 only while the named forced guide is pending; the window is built
        // either way.
        if (GuideUtil.shouldShowForcedGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }
        WindowCustomBackgroundTheme customBackgroundTheme = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        customBackgroundTheme.setIsAssetBook(isReadEndFlagSet());
        backgroundThemeWindow = customBackgroundTheme;
        customBackgroundTheme.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            @Override
            public boolean onItemClick(View v, int id, OrderedItem mItem, boolean isDay) {
                // Returns false to reject the item when a day theme is picked and
                // loadChapterDelayed(-1) fails; both the font window (900000001) and this window
                // (900000002) are then closed.
                if (isDay && !loadChapterDelayed(-1)) {
                    mControl.dismissWithoutAnimation(900000001);
                    mControl.dissmiss(900000002);
                    return false;
                }
                // Keeps the font window's selection in step with the theme chosen here, when that
                // window is open.
                WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                if (windowReadFont != null) {
                    windowReadFont.changeThemeSelected(mItem);
                }
                configChanger.themeTo(mItem.themeName, isPageLoading());

                // For id 1 the clicked view's tag holds the font colour as an int; it is applied
                // and reported as the event field ztys.
                if (id == 1) {
                    int fontColor = (int) v.getTag();
                    configChanger.fontColorTo(fontColor);

                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("ztys", String.valueOf(fontColor));
                    BEvent.event("bkmu060301", map);
                } else if (id == 2) {
                    // For id 2, a theme name starting with theme_bg_yejian switches both the
                    // reading config and the general config to night; any other name records the
                    // current theme and turns night off.
                    if (ConfigMgr.getInstance().getReadConfig().mRead_Theme != null) {
                        ConfigMgr.getInstance().getReadConfig().mRead_Theme.setNightEnabled(isDay);
                    }
                    if (mItem.themeName.startsWith("theme_bg_yejian")) {
                        ConfigMgr.getInstance().getReadConfig().changeReadNight(mItem.themeName);
                        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                    } else {
                        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                    }

                    Object tag = v.getTag();
                    // An Integer tag is a plain background colour; otherwise the tag is a
                    // Config_Read_Theme whose colour and portrait and landscape images are applied
                    // with image mode on.
                    if (tag instanceof Integer) {
                        int bgColor = (int) tag;
                        configChanger.bgColorTo(bgColor);
                    } else {
                        Config_Read_Theme read_theme = (Config_Read_Theme) v.getTag();
                        configChanger.getRenderConfig().setBgColor(read_theme.bgColor);
                        configChanger.useBgImg(true);
                        configChanger.bgImgTo(read_theme.bgImagePath, read_theme.horizontalBgImagePath, isPageLoading());
                    }
                    // Pushes the render config's resulting colour and image back to the page frame
                    // so the visible background matches the config.
                    setBackgroundStyle(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                    updateStatusBarLightMode();
                }
                return true;
            }

            @Override
            public void onViewClick(View view, int id, OrderedItem mItem, boolean isDay) {
                switch (id) {
                    case 3:
                        BEvent.event("bkmu_bkg");
                        // Removing before posting means rapid clicks leave only one pending
                        // dismissal, which runs 200 ms after the last click.
                        getHandler().removeCallbacks(dismissTtsGuideTask);
                        getHandler().postDelayed(dismissTtsGuideTask, 200L);
                        EventMapData map = new EventMapData();
                        map.page_type = "reading";
                        map.page_name = "书籍阅读页";
                        map.page_key = getBookIdText();
                        map.cli_res_type = "image";
                        map.block_type = "background";
                        map.block_name = "自定义背景";
                        Util.clickEvent(map);
                        break;
                    case 4:
                        // Id 4 restores the saved user style: the theme is reapplied, night mode
                        // is set from its name, and then the stored day image or colour and the
                        // font colour override it.
                        configChanger.themeTo(mItem.themeName, isPageLoading());

                        /* 更新背景*/
                        if (mItem.themeName.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(mItem.themeName);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }

                        refreshFeeHtml(-2);
                        /* 重置为恢复后的样式*/
                        ThemeSettings userStore = ConfigMgr.getInstance().getConfig_UserStore();
                        if (userStore.dayUseBgImg) {
                            configChanger.useBgImg(true);
                            configChanger.bgImgTo(userStore.dayBgImagePath, userStore.horizontalBgImagePath, isPageLoading());
                        } else {
                            configChanger.bgColorTo(userStore.dayBgColor);
                        }
                        configChanger.fontColorTo(userStore.fontColor);

                        setBackgroundStyle(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
                        WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                        if (windowReadFont != null) {
                            windowReadFont.changeThemeSelected(mItem);
                        }
                        APP.showToast("设置成功");

                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "书籍阅读页";
                        data.page_key = getBookIdText();
                        data.cli_res_type = "recovery";
                        data.block_type = "background";
                        data.block_name = "自定义背景";
                        Util.clickEvent(data);

                        break;
                    default:
                        break;
                }
            }
        });

        // The window needs the orientation, immersive state and page size before it is shown under
        // id 900000002.
        customBackgroundTheme.setWindowInfo(APP.isScreenPortrait, isImmersiveMode(), pageWidth, pageHeight);
        mControl.show(900000002, customBackgroundTheme);

    }

    /* 付费转免费进行中时，启动序列化epub订阅任务 */
    private void tryStartValviVioOrderTask(boolean autoSubNoPop,
                                                 final int chapterIndex) {
        // Acts only while a chapter download is in progress and the pay-to-free helper is active;
        // otherwise nothing is started.
        if (isChapterDownloading()) {
            if (PayToFreeHelper.getInstance().isActive()) {
                setTmpInsertBook(true);
                PayToFreeHelper.getInstance().startPayToFree();

                // The progress dialog stays up until the queue observer reports a result, which
                // hides it first on both success and failure.
                APP.showProgressDialog(getActivity(), CoreResources.STR_OPENING_TIP, new PayToFreeHelper.OpenProgressDialogListener());
                //等待序列化epub订阅结果
                NormeZaQueue.getInstance().registerObserver(new StatusObserver() {
                    @Override
                    public void update(ObservableSource source, boolean success, Object message) {
                        APP.hideProgressDialog();
                        if (success) {
                            int currentChapIndex = chapterIndex;
                            // A chapterIndex of zero or less falls back to the book's current
                            // index plus one, so current index 4 gives 5; without a book it
                            // becomes 0.
                            if (currentChapIndex <= 0) {
                                currentChapIndex = book != null ? (book.getChapterIndex() + 1) : 0;
                            }
                            int cacheOrderStatus = 20;
                            onUnlockSuccess(cacheOrderStatus, currentChapIndex);
                            /* 阅读页被关闭了，不重新下载章节*/
                            if (!bookOpened) {
                                refreshPageLayout();
                                return;
                            }
                            // With autoSubNoPop and a loaded book item, the fee controller state
                            // is cleared before a fresh DRM token is requested for the chapter.
                            if (autoSubNoPop && book != null && book.getBookItem()!=null) {
                                //重置DRM状态位
                                ChapFeeController.getInstance().clear();
                                ChapFeeController.getInstance().log("chapFee,tryStartValviVioOrderTask,bookId="+book.getBookItem().mBookID+",chapter="+chapterIndex);
                                requestDrmToken(book.getBookItem().mBookID, chapterIndex, true);
                            } else {
                                //订阅序列化epub成功，更新相应的页面
                                debugInfo="tryStartValviVioOrderTask";
                                onDownloadChapterFinish(getBookId4(), chapterIndex, false);
                                refreshFeeHtml(-1);
                            }
                        } else {
                            // On failure, auto scroll stops and the layout core is told that the
                            // chapter download failed.
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                    }
                });
            }
        }
    }

    /* 开始阅读和听书计时 */
    private void tryStartReadAndTtsListenDuration() {
        // 如果没有登录并且开启了开关走这里
        if (!PluginRely.isLoginSuccess() && ABTestUtil.isDurationTaskLoginRewardNew()) {
            // Returns early, starting no timer, when the user is not logged in and the
            // login-reward switch is on.
            LOG.D("ReadListenTag", "用户未登录，不开始计时:tryStartReadAndTTSListenDuration");
            return;
        }

        String msg = "未登录，不启动阅读获取金币任务";
        //阅读中
        if (readTimer.isInReading()) {
            msg = "阅读中";
            int ttsPlayState = VoicePlayerManager.getInstance().getPlayState();
            if (ttsPlayState == 3) {
                msg = "同时听书和阅读";
                //听书
                altReadTimer.setReadType("listenRead");
                altReadTimer.start();
            } else if (TtsPlayerHelper.isPlaying()) {
                msg = "同时tts和阅读";
                //TTS
                altReadTimer.setReadType("TTSRead");
                altReadTimer.start();
            }
        }
        LOG.D("ReadListenTag", msg);
    }

    private void showTtsGuideItem() {
        // The guide view is created once and reused; its click handler clears the field so the
        // next call builds a new one.
        if (adViewHelper == null) {
            adViewHelper = new TtsGuideView(getActivity());
            adViewHelper.setCallback(new ReadContentLayout() {
                @Override
                public void onGuideClick() {

                    // Quick repeat clicks are ignored, and the guide is removed only while the
                    // fragment is showing.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    if (BookBrowserFragment.this.isShowing()) {
                        Util.removeView(adViewHelper);
                        adViewHelper = null;
                        SensorsTrackHelper.trackClickWithPage("click_Item", APP.getString(com.dj.qinxian.R.string.bookbrowser_read_title), "阅读页", "开启语音朗读", "TTS使用引导2");

                    }
                }
            });
        }

        if (frameLayout != null) {
            // The view is detached from any current parent and reset before it is added, since
            // Android rejects adding a view that already has a parent.
            Util.removeView(adViewHelper);
            adViewHelper.reset();
            frameLayout.addView(adViewHelper);

            SensorsTrackHelper.trackClickWithPage("get_Item", APP.getString(com.dj.qinxian.R.string.bookbrowser_read_title), "阅读页", null, "TTS使用引导1");
        }
    }
}

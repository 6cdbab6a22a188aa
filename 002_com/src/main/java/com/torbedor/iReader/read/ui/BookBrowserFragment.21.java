/*
 * Reacts to page turns reported by the layout engine and drives the reader's ads, timers, tasks
 * and tracking from them. onPageChanged compares the incoming chapter and draw indices with the
 * values kept from the previous call, then updates counters, cold-start chapter info, catalog
 * progress and read-duration timers. It passes the change to every ad view through
 * notifyAdsPageChanged, and only then overwrites currentChapterIndex and lastPageIndex, so every
 * check before that sees the previous page. Other methods switch day/night theme inside a bitmap
 * transition, run the rewarded-video unlock flow, whose state lives in isTtsActive and
 * dialogShowing, send click reports and show a gallery popup.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.AdSensorsTracker;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.read.ui.ReadTimeTracker;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Chapter index seen on the previous onPageChanged call; it is compared with the incoming
     * pageCounts to detect a chapter switch and is updated only at the end of that method.
     */
    private int currentChapterIndex;
    private boolean readReportEnabled;
    private PointOutFloatLayout pointOutLayout;
    /**
     * Passed unchanged with every ad page-change notification.
     */
    private JNIAdItem[] adItems;
    private IAdView bannerAdView;
    private ReadTimeTracker altReadTimer;
    private IAdView adView2;
    private IAdView floatAdView;
    private IAdView readEndAdView;
    private BottomRecommendView bottomRecommendView;
    private com.torbedor.iReader.task.gold.task.GoldTaskTimer goldTask2;
    private GoldTask goldTaskTracker;
    private GalleryManager galleryManager;
    public com.torbedor.iReader.read.Book.AbsBook book;
    private GalleryPopup galleryManager2;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private BrowserMenuBar bookBrowserHelper;
    private JNINavigationCallback navigationCallback;
    private JNIDividePageCallback dividePageCallback;
    FeeListener bookEventHelper;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    boolean firstLoad=true;
    boolean isLoadFinished  = false;
    /**
     * Count of page-change callbacks; it stops at Integer.MAX_VALUE instead of wrapping to a
     * negative value.
     */
    private int pageAddUp = 0;
    /**
     * Reset to -1 by notifyAdsPageChanged whenever the chapter index changes.
     */
    private int autoVipChapIndex;
    private ColdBook coldBook;
    /**
     * Set by the reward-video callback when no video is available or the video closes without a
     * reward; while set, requestVideoUnlock opens the unlock dialog directly.
     */
    private boolean isTtsActive;
    private boolean dialogShowing;
    /**
     * Draw index of the previous page; a draw index of -1 never overwrites it.
     */
    private int lastPageIndex;
    /**
     * Chapter position as a percentage of the catalog, or -1 when it cannot be computed yet.
     */
    public float catalogProgress;
    /**
     * Called on each page turn: pageCounts is the chapter index of the new page and chapterIndex
     * its draw index within the chapter, -1 when unknown.
     */
    private void onPageChanged(int pageCounts,int chapterIndex, int style){
        if (mPresenter != null) {
            mPresenter.onPageChanged(pageCounts);
        }
        // The gold task timer is checked only while the fragment is resumed.
        if (goldTask2 != null && mIsOnResume) {
            goldTask2.checkTiming();
        }
        if (goldTaskTracker != null) {
            goldTaskTracker.checkTiming();
        }
        if (pageAddUp < Integer.MAX_VALUE) {
            pageAddUp++;
        }
        // Direction of the turn: within the same chapter the draw indices decide, across chapters
        // the chapter indices do. Example: previous chapter 3 at draw 5, new chapter 3 at draw 6
        // gives true, while a new chapter 2 gives false.
        boolean isNext = false;
        if (chapterIndex == -1) {
            isNext = false;
        } else if (currentChapterIndex == pageCounts) {
            isNext = chapterIndex > lastPageIndex;
        } else {
            isNext = pageCounts > currentChapterIndex;
        }
        // The cold-book record stores one-based chapter numbers (index 0 becomes 1) and is filled
        // for the first chapter even when no switch happened.
        if (pageCounts == 0) {
            coldBook.currentChapIndex = pageCounts + 1;
            coldBook.currentChapName = getCurChapterName();
        }
        // Finish-reading is reported only on the last page of the last chapter.
        if (isLastChapter() && layoutCore.isChapterLastPageCur(true)) {
            reportFinishReading();
        }
        // On a chapter switch the ad check runs, the cold-book chapter is updated, the chapter
        // comment number is capped at its default and the info bar is redrawn.
        if (currentChapterIndex != pageCounts) {
            onPageAdCheck();
            coldBook.currentChapIndex = pageCounts + 1;
            coldBook.currentChapName = getCurChapterName();
            if (JNIPaintInfobar.replaceChapterCommentNum > JNIPaintInfobar.DEFAULT_REPLACE_CHAPTER_COMMENT_NUM) {
                JNIPaintInfobar.replaceChapterCommentNum = JNIPaintInfobar.DEFAULT_REPLACE_CHAPTER_COMMENT_NUM;
            }
            if (layoutCore != null) {
                layoutCore.onRefreshInfobar();
            }
        }
        // Progress is recomputed when unknown or on a chapter switch, and only after pagination
        // has finished. Example: chapter index 4 with 50 catalog entries gives 5 * 100 / 50 =
        // 10.0.
        if (catalogProgress == -1f || currentChapterIndex != pageCounts) {
            if (layoutCore != null && layoutCore.isDividePageFinished()) {
                int counts = layoutCore.getCatalogCount();
                if (counts > 0) {
                    catalogProgress = (pageCounts + 1) * 100F / counts;
                } else {
                    catalogProgress = -1f;
                }
            } else {
                catalogProgress = -1f;
            }
        }
        // The ad-showing flag is handed to the read-task callback before it is told about the page
        // change.
        final boolean showing = AdUtil.isShowing(adView2);
        getReadTaskCallback().setAdShowing(showing);
        getReadTaskCallback().notifyPageChanged(chapterIndex, style);
        notifyAdsPageChanged(isNext, pageCounts, chapterIndex, currentChapterIndex, lastPageIndex, style);
        // Fee HTML is requested only when the draw index is 0 and the current page is an HTML fee
        // page.
        if (chapterIndex==0)
        if (layoutCore != null&&layoutCore.isHtmlFeePageCur()){
            mPresenter.loadFeeHtml(pageCounts);
        }
        showPushLeadIfNeeded();

        getReaderCallback().onPageChanged(chapterIndex, style);
        // On a chapter switch with reporting enabled: read time is tracked for the chapter, both
        // timers are disabled, ARPU is refreshed when not loading, and playback starts if the book
        // can be played, nothing is speaking and the user is not VIP.
        if (currentChapterIndex != pageCounts) {
            if (readReportEnabled) {
                AdSensorsTracker.pendingState = getRealChapterId();
                AdSensorsTracker.trackReadTime(System.currentTimeMillis(), "read", bookId2, getBookName(), getRealChapterId());
                if (readTimer != null) {
                    readTimer.setEnabled(false);
                }
                if (altReadTimer != null) {
                    altReadTimer.setEnabled(false);
                }
                if (!isLoading() && pageCounts >= 0){
                    UnlockMoreManager.getInstance().updateArpu();
                }
                if (com.torbedor.iReader.read.TtsNew.TtsPlayerHelper.canPlayBook(getBookFilePath(), getBookId4()) && !com.torbedor.iReader.read.TtsNew.TtsPlayerHelper.isSpeaking() && !com.dj.qinxian.privilege.AppVipHelper.getInstance().isVip()) {
                    com.torbedor.iReader.read.TtsNew.TtsPlayerHelper.start();
                }
                // Old and new chapters are reported one-based: a move from index 2 to 3 reports
                // (3, 4).
                switchChapterReport(currentChapterIndex + 1, pageCounts + 1);
                onReadSaveHook();
            }
        }
        LOG.D(LOG.DJ_APM_READ_DURATION + "-" + "[ReadDuration_txt]", " onPageChangedBySo call startNormalReadDuration lastStartTime " + lastStartTime);
        // Read duration is restarted on every page change, after the timers were disabled above on
        // a chapter switch.
        startReadDuration();
        // Read tasks and the read-time ad policy are checked once per chapter switch with the
        // timer's accumulated read time.
        if (currentChapterIndex != pageCounts && readTimer != null) {
            ReadTaskManager.getInstance().checkReadTasks(readTimer.getReadTimeBean(), getBookId4(), readTimer.getChapterId());
            checkReadTimeAdPolicy(readTimer.readTimeMs, false);
        }

                // Stored last so that every comparison above uses the previous page's values.
                currentChapterIndex = pageCounts;
                if (chapterIndex != -1) {
                    lastPageIndex = chapterIndex;
                }

    }

    /**
     * Chapter name reused across ad notifications; refreshed on a chapter switch or while empty.
     */
    private String cachedChapterName;

    /**
     * The first chapter and draw indices describe the new page and the second pair the previous
     * page, in the order onPageChanged passes them.
     */
    private void notifyAdsPageChanged(boolean isForward, int currentChapterInx, int currentDrawInx,
                                      int currentChapterIndex, int currentDrawIndex, int screenStyle) {
        boolean isHtmlPage = layoutCore.isHtmlFeePageCur();
        if (currentChapterInx != currentChapterIndex) {
            autoVipChapIndex = -1;
        }
        // One bundle is built and shared by all five ad views.
        Bundle bundle = buildReadPageAdBundle(currentChapterInx, currentDrawInx, screenStyle, -100, AdUtil.booleanToInt(isForward));
        if (currentChapterIndex != currentChapterInx || TextUtils.isEmpty(cachedChapterName)) {
            cachedChapterName = getCurChapterName();
        }

        // Every view gets the same arguments; AdUtil receives null views too, such as an ad that
        // was never created.
        AdUtil.noticeAdPageChanged(adView3, isForward, currentChapterInx, currentDrawInx, currentChapterIndex, currentDrawIndex, screenStyle,
                Boolean.valueOf(isHtmlPage), cachedChapterName, bundle, adItems);
        AdUtil.noticeAdPageChanged(floatAdView, isForward, currentChapterInx, currentDrawInx, currentChapterIndex, currentDrawIndex, screenStyle,
                Boolean.valueOf(isHtmlPage), cachedChapterName, bundle, adItems);
        AdUtil.noticeAdPageChanged(readEndAdView, isForward, currentChapterInx, currentDrawInx, currentChapterIndex, currentDrawIndex, screenStyle,
                Boolean.valueOf(isHtmlPage), cachedChapterName, bundle, adItems);
        AdUtil.noticeAdPageChanged(bannerAdView, isForward, currentChapterInx, currentDrawInx, currentChapterIndex, currentDrawIndex, screenStyle,
                Boolean.valueOf(isHtmlPage), cachedChapterName, bundle, adItems);
        // The float-task flag is put into the shared bundle just before adView2 is notified.
        bundle.putBoolean("is_show_float_task", getReadTaskCallback().isFloatTaskShowing());
        AdUtil.noticeAdPageChanged(adView2, isForward, currentChapterInx, currentDrawInx, currentChapterIndex, currentDrawIndex, screenStyle,
                Boolean.valueOf(isHtmlPage), cachedChapterName, bundle, adItems);
        buildReadPageAdBundle(currentChapterInx, currentDrawInx, screenStyle, -100, AdUtil.booleanToInt(isForward));
    }

    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    /**
     * Does nothing when no divide-page callback is registered.
     */
    private final void notifyDividePageChange(int chapterIndex) {
        if (dividePageCallback != null) {
            dividePageCallback.onChange(chapterIndex);
        }
    }

    /**
     * Sends a click event for the paid chapter page with the book id, chapter number and pressed
     * button; JSON errors are swallowed so tracking never interrupts reading.
     */
    private void reportPaidChapterClick(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", "墨宝付费章节页");
            jsonObject.put("content", "墨宝付费章节页");
            jsonObject.put("item_id", getBookId4());
            jsonObject.put("chapters_id", getChapterNumber());
            jsonObject.put("button", button);
            SensorsTrackHelper.trackEvent("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Logs the report click, opens the report page for the current book and chapter, then sends a
     * second tracking event.
     */
    final void onReportClick() {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_name = getBookName();
        map.page_key = getBookIdText();
        map.cli_res_type = "report";
        map.cli_res_name = "举报";
        map.block_id = "window";
        map.block_pos = "查看更多弹窗";
        Util.clickEvent(map);

        Map<String, String> params = new HashMap<>();
        params.put("obid", getBookIdText());
        params.put("chapterId", String.valueOf(getChapterNumber()));
        params.put("obtype", "common");
        params.put("source", "book");
        // The parameters are turned into a sorted query string before the common URL parameters
        // are appended.
        String url = com.torbedor.iReader.app.URL
                .appendURLParam(URL.URL_BOOK_REPORT2 + Util.getSortedParamStr(params));
        DynamicPageLauncher.openPage(true,getActivity(), url, null, -1, true);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读页");
            jsonObject.put("page", getFragmentScreenName());
            jsonObject.put("content", "阅读页【举报】按钮");
            jsonObject.put("item_id", getBookIdentifier());
            SensorsTrackHelper.trackEvent("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }
    /**
     * Flipped by toggleNightMode and pushed to the highlighter and the config changer.
     */
    boolean nightMode;
    String bookId2;
    private ReadTimeTracker readTimer;
    private IAdView adView3;
    private boolean adLoaded2;
    private long lastStartTime;
    ReadMenu_Bar readMenuBar;
    HighLighter highLighter;
    private String bookKey2;
    /**
     * All theme changes run inside the bitmap transition's runnable, so they apply together after
     * the snapshot is taken.
     */
    final void toggleNightMode() {
        showBitmapTransition(new Runnable() {
            @Override
            public void run() {
                nightMode = !nightMode;
                if (highLighter != null) {
                    highLighter.setNightMode(nightMode);
                }
                configChanger.enableNightMode(nightMode, book.isNightModeSupported());
                if (readMenuBar != null) {
                    readMenuBar.refreshWhenNightChanged();
                }
                // The navigation bar colour is set only when the config hides the system bar.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                }
                // Night state is read back from the read config after enableNightMode, not taken
                // from the local flag, so the tracked value is the one the config holds.
                final boolean isNight = ConfigMgr.getInstance().getReadConfig().isNightMode();
                SensorsTrackHelper.trackReadingItemOperation(getBookIdText(), "book", "阅读器操作", isNight ? "夜间" : "日间");

                reportItemClick("负一屏", !isNight ? "日间" : "夜间");
                ReadEventTracker.clickReading(getBookIdText(), isNight ? "night" : "day");
                // The fee HTML, background, tips, chapter patch items, hint layout, status bar and
                // bottom view are re-rendered for the new theme.
                refreshFeeHtml(-2);
                setBackgroundStyle(
                        configChanger.getRenderConfig().getBgColor(),
                        configChanger.getRenderConfig().isUseBgImgPath2(),
                        configChanger.getRenderConfig().getBgImgPath());
                hideTipsViews();
                if (layoutCore != null) {
                    layoutCore.reloadChapterPatchItem(false);
                }
                if (pointOutLayout != null) {
                    pointOutLayout.notifyDayNightThemeChange();
                }
                updateStatusBarLightMode();

                if (bottomRecommendView != null) {
                    bottomRecommendView.onRenderingTheme();
                }
            }
        });
    }
    /**
     * 看视频广告
     */
    final void requestVideoUnlock(final int type, final String bookId, final String chapterId, final int position, final int pointType) {
        // Single-element array so the anonymous callback can record whether a reward was granted
        // during this video; read again on dismiss.
        final boolean[] rewarded = new boolean[1];
        // A video is requested only while no dialog is flagged as showing.
        if (!dialogShowing) {
            RewardVideoHelper.showVideoWithStyle("VIDEOFREE", "VIDEOUNLOCKAND", "VIDEOUNLOCKAND", 100,
                    new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... __) {
                            // On a reward result the unlock dialog opens at once, unless the reply
                            // asks for a delay or isTtsActive is set.
                            if (RewardVideoHelper.isRewardCallback(bundle)) {
                                boolean result = bundle.getBoolean("reward_video_result");
                                boolean delay = bundle.getBoolean("param_video_reward_delay_pop_dialog", false);
                                if (result) {
                                    rewarded[0] = true;
                                    if (!isTtsActive && !delay) {
                                        fetchUnlockDialog(type, bookId, 10);
                                    }
                                }
                            } else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_video_click_reward")) {
                                rewarded[0] = true;
                                if(bundle != null){
                                    int rewardType = bundle.getInt("param_video_click_reward_type");
                                    String rewardNum = bundle.getString("param_video_click_reward_num");
                                    String rewardPos = bundle.getString("param_video_click_reward_pos");
                                    VideoAdHelper helper = new VideoAdHelper();
                                    helper.reportClickReward(rewardType, rewardNum, rewardPos);
                                }
                            } else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_dismiss")) {
                                dialogShowing = false;
                                if (isTtsActive) {
                                    isTtsActive = false;
                                } else {
                                    if (rewarded[0]) {
                                        isTtsActive = false;
                                        boolean delay = bundle.getBoolean("param_video_reward_delay_pop_dialog", false);
                                        if(delay) {
                                            fetchUnlockDialog(type, bookId, 10);
                                        }
                                    } else {
                                        isTtsActive = true;
                                    }
                                }
                            } else if (RewardVideoHelper.isCallbackType(bundle, "param_video_callback_no_video")) {
                                isTtsActive = true;
                                dialogShowing = true;
                            }
                        }
                    }, pointType, chapterId);
        }
        // Runs right after the request. If isTtsActive is already set, for example by an earlier
        // dismiss without reward or a no-video reply that arrived first, the flags are cleared
        // when dialogShowing is set and the unlock dialog is fetched without a video.
        if (isTtsActive) {
            if (dialogShowing) {
                dialogShowing = false;
                isTtsActive = false;
            }
            SensorsTrackHelper.trackReadClick("观看广告解锁",getBookIdText(), type, position, "强制解锁");
            fetchUnlockDialog(type, bookId, 10);
        }
        
    }
    /**
     * Releases the page controller first, then shows a popup anchored to area with items.str1.
     */
    private void showPopupMenu(JNIMessageStrs items, Rect area) {
        releasePageController();
            galleryManager2 = new GalleryPopup(getActivity(), book, frameLayout,
                    area);
            galleryManager2.setListener(new GalleryListener() {
                @Override
                public void onShow() {
                }

                // Dismissing clears the field so the next call creates a fresh popup.
                @Override
                public void onDismiss() {
                    if (galleryManager2 != null) {
                        galleryManager2.dismiss();
                        galleryManager2 = null;
                    }
                }

                @Override
                public void onSelect() {
                }
            });
            galleryManager2.show(items.str1);
    }
}

/*
 * Hosts the reading screen for one book, driving the native layout engine in layoutCore for page
 * turns and text-to-speech, and gathering the bottom views of the menu bar and reader windows. It
 * also decides whether the reading-time challenge entry may appear, checks page and conversion
 * ads, and loads ad-free reading time settings. Two nested TtsController classes hold the fragment
 * only through a weak reference and do nothing once the fragment or its layoutCore is gone. The
 * readTimer and altReadTimer fields are shared by the TTS status callback, initReadTaskProxy and
 * startActivityForResult, so both timers must exist before playback stops or an activity is
 * started for a result.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import com.dj.qinxian.callback.TtsController;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.ExemptAdTimeInfo;
import com.torbedor.iReader.read.task.TaskUiListener;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.read.ui.chap.ChapterHelper;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Reacts only to TTS status changes. Its other TtsController methods do nothing, and
     * prepareSpeech always answers 1. The weak reference keeps the callback from holding the
     * fragment in memory.
     */
    private static class TtsStateCallback implements TtsController {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public TtsStateCallback(BookBrowserFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * True when there is no reference, the fragment has been collected, or its layoutCore is
         * null. Every callback checks this before touching the fragment.
         */
        private boolean isFragmentGone() {
            return fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null;
        }

        @Override
        public void onStatusChanged(TTSStatus status) {
            if (isFragmentGone()) {
                return;
            }
            switch (status) {
                case Play:
                    LOG.D("ReadListenTag", "tts播放");
                    // Starts read and listen duration timing when playback begins.
                    fragmentRef.get().tryStartReadAndTtsListenDuration();
                    break;
                // This case has no break, so Stop logs and then also runs the Pause branch. Both
                // statuses flush the timers the same way.
                case Stop:
                    LOG.D("ReadListenTag", "tts 停止");
                case Pause:
                    LOG.D("ReadListenTag", "tts 暂停");
                    // readTimer gets onEvent only when it exists. altReadTimer is paused first and
                    // then given onEvent.
                    if (fragmentRef.get().readTimer != null) {
                        fragmentRef.get().readTimer.onEvent();
                    }
                    fragmentRef.get().altReadTimer.pause();
                    fragmentRef.get().altReadTimer.onEvent();
                    break;
            }
        }

        @Override
        public int prepareSpeech(String fileName, String title, String text) {
            return 1;
        }

        @Override
        public void setVoice(String voice, String voiceStyle, boolean isUserVoice) {

        }


        @Override
        public void stop() {
        }

        @Override
        public void release() {

        }
    }

    /**
     * Tells the TTS engine whether each speech segment lies on the page shown now, and tears down
     * TTS in layoutCore when speech stops.
     */
    private static class TtsCallback implements TtsController {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public TtsCallback(BookBrowserFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public int prepareSpeech(String fileName, String title, String text) {
            // Result codes: 1 when the fragment is gone, the file position is off the page, or the
            // title is on it. 2 when the file and text positions are on the page and the title is
            // not. 3 when only the file position is on the page.
            if (isFragmentGone()) {
                return 1;
            } else {
                boolean isCurFile = fragmentRef.get().layoutCore.isPositionInCurPage(fileName);
                boolean isCurTitle = fragmentRef.get().layoutCore.isPositionInCurPage(title);
                boolean isCurText = fragmentRef.get().layoutCore.isPositionInCurPage(text);
                // The return-to-TTS view is refreshed whenever the file or title position is
                // visible, even when the result is 1. For example, a visible title refreshes the
                // view and still answers 1.
                if (isCurFile || isCurTitle) {
                    fragmentRef.get().updateReturnToTtsView(true);
                }
                if (isCurFile && !isCurTitle) {
                    if (isCurText) {
                        return 2;
                    } else {
                        // Example: file on page, title and text off page, app in foreground: a TTS
                        // mark is added and 3 is returned. In the background, no mark is added but
                        // 3 is still returned.
                        if (APP.sIsFontground) {
                            fragmentRef.get().layoutCore.addTTSMark(fileName, title, false);
                        }
                        return 3;
                    }
                } else {
                    return 1;
                }
            }
        }

        @Override
        public void stop() {
            if (isFragmentGone()) {
                return;
            }
            // The engine stops first, then the fragment handles the stop, then the return view is
            // refreshed.
            fragmentRef.get().layoutCore.stopTTS();
            fragmentRef.get().onTtsStopped();
            fragmentRef.get().updateReturnToTtsView(true);
        }

        private boolean isFragmentGone() {
            return fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null;
        }
    }

    /**
     * Used as the log tag for the ad checks below.
     */
    public static String AD_READ_END_VIEW_MAIN = "ad_read_end_view_main";
    private String completeChapterId;
    private FrameLayout clickContainer;
    public LayoutCore layoutCore;
    private ReadTaskProgressProxy readTaskProxy;
    private TaskUiListener readTaskManager;
    private PopupHelper popupHelper;
    private ReaderCallback readerCallback;
    private String notStartChapterId;
    private String nearCompleteChapterId;
    private FeeInfo lannoRiaBean;
    private AdProxy adProxy;
    private ReadDuration altReadTimer;
    private IAdView conversionAdView;
    private ReadDuration readTimer;
    ReadMenu_Bar readMenuBar;
    private WindowBase window;
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    public ReadBook book;
    private AbsWindow activeWindow;
    private WindowBase subWindow;
    private WindowBase currentWindow;
    private ChapterHelper chapterHelper;
    private AlertDialog alertDialog;
    private boolean stateFlag;
    private ExemptAdTimeInfo exemptAdTimeInfo;
    private AbsWindow extraWindow;
    private AbsWindow autoScrollWindow;
    /**
     * Starts at -1 and is pushed into chapterIndexTracker by refreshChapterPresenter.
     */
    int selectedChapterIndex = -1;
    Runnable pendingTask;
    private View.OnClickListener containerClickListener;

    /**
     * Created on first use. Later calls return the same instance, which is bound to this fragment.
     */
    public ReaderCallback getReaderCallback() {
        if (readerCallback == null) {
            readerCallback = new ReaderCallback(this);
        }
        return readerCallback;
    }

    public PopupHelper getReadTaskCallback() {
        if (popupHelper == null) {
            popupHelper = new PopupHelper(this);
        }
        return popupHelper;
    }

    /**
     * Reads feeUnit from lannoRiaBean with no null check, so lannoRiaBean must be set first.
     */
    public int getReadProgressValue() {
        return lannoRiaBean.feeUnit;
    }

    // 1: previous page, 2: center tap, 3: next page
    public void onTurnPageAction(int actionType) {
        if (actionType == 1) {
            if (layoutCore != null) {
                layoutCore.onPrevPage(0, 0);
            }
        } else if (actionType == 2) {
            onCenterTapped();
        } else if (actionType == 3) {
            if (layoutCore != null) {
                layoutCore.onNextPage(0, 0);
            }
        }
    }

    /**
     * Collects bottom views in a fixed order: menu bar, currentWindow, subWindow, window,
     * autoScrollWindow, backgroundThemeWindow, activeWindow, extraWindow. Null windows and windows
     * without a bottom view are skipped.
     */
    public ArrayList<View> getBottomViews() {
        ArrayList<View> result = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getBottomView() != null) {
            result.add(readMenuBar.getBottomView());
        }
        if (currentWindow != null && currentWindow.getBottomView() != null) {
            result.add(currentWindow.getBottomView());
        }
        if (subWindow != null && subWindow.getBottomView() != null) {
            result.add(subWindow.getBottomView());
        }
        if (window != null && window.getBottomView() != null) {
            result.add(window.getBottomView());
        }
        if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null) {
            result.add(autoScrollWindow.getBottomView());
        }
        if (backgroundThemeWindow != null && backgroundThemeWindow.getBottomView() != null) {
            result.add(backgroundThemeWindow.getBottomView());
        }
        if (activeWindow != null && activeWindow.getBottomView() != null) {
            result.add(activeWindow.getBottomView());
        }
        if (extraWindow != null && extraWindow.getBottomView() != null) {
            result.add(extraWindow.getBottomView());
        }
        // An empty result becomes null instead of an empty list, so callers must check for null.
        if (result.size() <= 0) {
            return null;
        }
        return result;
    }

    /**
     * Returns an empty string when there is no book or book item.
     */
    public String getBookFilePath() {
        if (book != null && book.getBookItem() != null) {
            return book.getBookItem().mFile;
        }
        return "";
    }

    private ChapterPresenter chapterIndexTracker;

    /**
     * Builds exemptAdTimeInfo only once, from the bundle AdUtil returns. If the bundle is null, or
     * a key is missing, the fields keep false or 0.
     */
    public void loadExemptAdTimeInfo() {
        if (exemptAdTimeInfo == null) {
            exemptAdTimeInfo = new ExemptAdTimeInfo();
            Bundle params = AdUtil.getExemptAdTimeInfo();
            if (params != null) {
                exemptAdTimeInfo.isGiftTime = params.getBoolean("param_exempt_ad_read_time_gift_open", false);
                exemptAdTimeInfo.triggerReadTime = params.getInt("param_exempt_ad_read_time_trigger_read_time", 0);
                exemptAdTimeInfo.giftTimeNum = params.getInt("param_exempt_ad_read_time_gift_time_num", 0);
                exemptAdTimeInfo.consumeTimeByReadTime = params.getBoolean("param_exempt_ad_read_time_consume_by_read", false);
                exemptAdTimeInfo.continueGiftDays = params.getInt("param_exempt_ad_read_time_continue_gift_days", 0);
                exemptAdTimeInfo.showFixedEntrance = params.getInt("param_exempt_ad_read_time_show_fixed_entrance", 0);
            }
        }
        // Checked on every call with the current session duration. needPopWindow is only ever set
        // to true here and never cleared.
        boolean showEntrance = ExemptAdTimeInfo.isShowFixedEntrance("是否赠送免广告时长", exemptAdTimeInfo) && exemptAdTimeInfo.needSendTime(getSessionDuration());
        if (showEntrance) {
            exemptAdTimeInfo.needPopWindow = true;
        }
    }

    /**
     * Only logs the shown state, and only in debuggable builds.
     */
    protected void checkConversionAdShown() {
        boolean isShown = AdUtil.checkAdIsShow(conversionAdView);
        if (PluginRely.isDebuggable()) {
            LOG.I(AD_READ_END_VIEW_MAIN, "检查阅读转换挂件是否显示：" + isShown);
        }
    }

    /**
     * Runs its checks in order and stops at the first that fails. Any exception is logged and
     * counts as false.
     */
    public boolean shouldShowTimeChallengeEntry() {
        try {
            // A book id that does not pass isValidTimeStamp rules out the entry at once.
            if (!isValidTimeStamp(getBookIdString())) {
                LOG.D("TimeChallengeView", "本地书不展示挑战赛入口：" + getBookId());
                return false;
            }
            // Rejected when the footer is hidden. The log reports orientation, auto-scrolling, and
            // whether effect mode 3 is set.
            if (isFooterHidden()) {
                LOG.D("TimeChallengeView", "当前翻页模式等不支持插入挑战赛入口，isScreenOrientationLandscape：" + isLandscape()
                        + " mIsAutoScrolling：" + (layoutCore != null && layoutCore.mIsAutoScrolling)
                        + " 是否是滑动翻页：" + (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3));
                return false;
            }
            TimeChallengeBean challengeBean = getRedEnvelopeBean();
            if (challengeBean != null && challengeBean.isActive()) {
                // Status is refreshed from the session duration before timeStatus is read, so the
                // checks below see current values.
                challengeBean.updateStatus(getSessionDuration());
                // timeStatus: -1 invalid, 1 not started, 2 near complete, 3 complete
                if (challengeBean.getTimeStatus() == -1) {
                    LOG.D("TimeChallengeView", "时长挑战赛 timeStatus 状态不对");
                    return false;
                }
                LOG.D("TimeChallengeView", "时长挑战赛：timeStatus:" + challengeBean.getTimeStatus()
                        + " 未开始展示次数：" + AdUtil.getTodayCount("SP_KEY_TIME_CHALLENGE_NOT_START"));
                // Status 1 shows while today's not-started count is under 3. For example, a count
                // of 2 gives true and a count of 3 falls through.
                if (challengeBean.getTimeStatus() == 1 && AdUtil.getTodayCount("SP_KEY_TIME_CHALLENGE_NOT_START") < 3) {
                    LOG.D("TimeChallengeView", "挑战未开始且当日阅读时长 > 10 min 则展示，展示过的章节：" + notStartChapterId);
                    return true;
                }
                LOG.D("TimeChallengeView", "时长挑战赛：timeStatus:" + challengeBean.getTimeStatus()
                        + " 临近结束展示次数：" + AdUtil.getTodayCount("SP_KEY_TIME_CHALLENGE_NEAR_COMPLETE")
                        + " 已完成展示次数：" + AdUtil.getTodayCount("SP_KEY_TIME_CHALLENGE_COMPLETE"));
                // Each && pair binds before the ||, so a status only needs its own daily counter
                // under 3. For example, status 2 with a near-complete count of 1 gives true,
                // whatever the complete count is.
                if (challengeBean.getTimeStatus() == 2 && AdUtil.getTodayCount("SP_KEY_TIME_CHALLENGE_NEAR_COMPLETE") < 3
                        || challengeBean.getTimeStatus() == 3 && AdUtil.getTodayCount("SP_KEY_TIME_CHALLENGE_COMPLETE") < 3) {
                    if (challengeBean.getTimeStatus() == 2) {
                        LOG.D("TimeChallengeView", "挑战时长将要达成，在 15 min 之内，可以展示，展示过的章节：" + nearCompleteChapterId);
                    } else {
                        LOG.D("TimeChallengeView", "挑战时长达成，可以展示，展示过的章节：" + completeChapterId);
                    }
                    return true;
                }
                return false;
            }
            // Reached when the bean is null or not active.
            LOG.D("TimeChallengeView", "挑战赛数据已结束，不展示入口："
                    + (challengeBean == null ? "数据为空" : String.valueOf(challengeBean.getStatus())));
            return false;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /**
     * Shows the read-end ad and logs the conversion ad state first. The page ad is then hidden
     * when AdUtil says PAGES ads should not show.
     */
    protected void checkPageAd() {
        showReadEndAd();
        checkConversionAdShown();
        boolean showAd = AdUtil.isShowAd(adProxy, "PAGES");
        if (PluginRely.isDebuggable()) {
            LOG.I(AD_READ_END_VIEW_MAIN, "插页是否显示isShowAd=" + showAd);
        }
        if (!showAd) {
            hideReadPageAd();
        }
    }

    /**
     * Resets the tracker before setting the index. Nothing happens while the tracker is null.
     */
    public void refreshChapterPresenter() {
        if (chapterIndexTracker != null) {
            chapterIndexTracker.reset();
            chapterIndexTracker.setChapterIndex(selectedChapterIndex);
        }
    }

    /**
     * readTimer becomes the task's read duration and altReadTimer its conflicting duration. The
     * click container receives the listener held at this moment, so a later change to
     * containerClickListener does not reach it.
     */
    public void initReadTaskProxy() {
        readTaskProxy = new ReadTaskProgressProxy(getContext(), "book");
        readTaskProxy.setReadTaskReadDuration(readTimer);
        readTaskProxy.setTaskType("reading_task");
        readTaskProxy.setConflictReadDuration(altReadTimer);
        clickContainer = new FrameLayout(getContext());
        clickContainer.setOnClickListener(containerClickListener);
    }

    @Override
    public void startActivity(Intent intent) {
        // Orientation 2 is Android's landscape value, so the extra is true only in landscape.
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == 2);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == 2);
        super.startActivityForResult(intent, requestCode);
        // Both timers stop running after launch. Neither is null-checked, so both must exist
        // before this is called.
        readTimer.setRunning(false);
        altReadTimer.setRunning(false);
    }

    private void onReadStartHook() {
    }

    private void onReadFontChanged(WindowReadFont window) {
    }

    private void onReadPauseHook(boolean next) {
    }

    private void onReadResumeHook() {
    }

    private void onReadTextHook(String content, boolean existsShowWelfare, boolean isRecurrAction) {
    }

    private void onReadBackHook() {
    }

    private void onReadSaveHook() {
    }

    private void onReadPathHook(String bookPath, String bookId) {
    }

    private void onReadTitleHook(String chapterTitle) {
    }

    private final void onReadMessageHook(JNIMessageStrs pageStatus, int direction, int status) {
    }

    private final void onReadRectHook(JNIMessageStrs pageStatus, Rect localRect) {
    }

    private final void onReadLayoutHook() {
    }

    private boolean isReadHookEnabled() {
        return false;
    }

    private boolean isPageTurnEffectSupported(int type) {
        // Accepts exactly the effect types that getPageTurnEffectName names.
        return type == 0 || type == 1 || type == 2 || type == 3 || type == 8;
    }

    private void onReadTurnHook() {
    }

    private void onReadEffectHook() {
    }

    private void onReadVisibleHook(boolean visible) {
    }

    private void onReadExtraHook(String event, String eventInfo, String m, String str) {
    }

    private String getPageTurnEffectName(int index) {
        switch (index) {
            case 0:
                return "无翻页效果";
            case 1:
                return "仿真翻页";
            case 2:
                return "覆盖翻页";
            case 3:
                return "上下翻页";
            case 8:
                return "平移翻页";
            default:
                // Any effect type without a name gives null.
                return null;
        }
    }

    private void onReadBookHook(boolean status) {
    }

    public void onReadCloseHook() {
    }

    @Override
    protected boolean enableGesture() {
        // Always false, so the base fragment's gesture handling is turned off here.
        return false;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int ad_area, int page_count, RectF rect_local, RectF rect_abs, int x, boolean zy_free) {
        // Always null, so the layout engine receives no page ad HTML from this fragment.
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int ad_area, int page_count, boolean customGravity, boolean zy_free) {
        // Always null as well, so no patch HTML is supplied either.
        return null;
    }

    @Override
    public void onNightChanged() {

    }

    public String getAdTypeName() {
        // A fixed ad type name, whatever the book or state.
        return "VIDEOFREE";
    }

    public void onReadEndHook() {
    }
}

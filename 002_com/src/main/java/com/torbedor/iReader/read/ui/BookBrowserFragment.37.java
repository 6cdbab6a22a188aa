/*
 * Drives the reading screen: a fragment that holds the native layout core, the open book and its
 * config changer, and turns reader actions into engine calls. Auto-scroll control opens a floating
 * window that suspends scrolling while it is shown and maps the window's reversed speed scale back
 * to the stored speed. A chapter turn either appends a chapter file already on disk to the layout
 * or starts a download behind a progress dialog. Leaving while a download runs goes through a
 * cancel prompt. Ad state flows through shared fields: the ad item id recorded at registration
 * later decides how page taps behave, and reward video callbacks clear caches once the video
 * closes.
 */
package com.torbedor.iReader.read.ui;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.dj.qinxian.util.DrmTokenUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.ScreenSize;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.ebk3.Ebk3Controller;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.OnlineBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.read.ui.manager.TtsFreeTimeDialogManager;
import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerAutoScroll;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

/**
 * Registered as the observer for EPUB font switches and as the callback for native engine events
 * and token loading, so its fields are changed from those callbacks as well as from the window and
 * dialog listeners below.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    String bookId2;
    public String bookPath2;

    public MainView mainView;

    public LayoutCore layoutCore;

    public ConfigChanger configChanger;
    private ChapterPresenter chapterIndexTracker;

    public AbsBook book;

    Activity_BookBrowser_TXT activity;

    private ChapterController chapterController;

    private AlertDialog alertDialog3;
    private NewUsrGiftData giftData;

    private Time readTime2 = new Time();
    FeeListener bookEventHelper;

    boolean firstLoad = true;

    /**
     * Guards scheduleAudioCheck so that only one delayed check is pending at a time; the flag is
     * reset when that check runs.
     */
    private boolean audioCheckPosted;
    /**
     * When true and no read ad should show, the download prompt uses the video-specific message
     * instead of the plain cache tip.
     */
    private boolean pageRefreshPending;

    private TtsFreeTimeDialogManager dialogManager = new TtsFreeTimeDialogManager();

    private FrameLayout contentFrame;

    /**
     * Chooses what a closed reward video leads to: true closes the book and deletes its cache,
     * false only clears caches and tasks.
     */
    private boolean autoReturnAfterVideo;

    /**
     * Set by registerAdView and read by handlePageTurn; the ids 1020, 1021, 1022 and 1028 make a
     * tap on a loading or book-end page act as a center tap instead of a page turn.
     */
    private int adItemId;
    private final RetentionPopManager retentionPopManager;

    private BaseAnimProgressInterface animProgress;

    private boolean chapterLoaded2;

    /**
     * Holds the second argument of the last chapter turn that had to be downloaded.
     */
    private int pendingChapId;
    private String bookKey2;
    /**
     * Together with dialogDismissed, decides whether a closed reward video still refreshes and
     * clears caches: it does unless the fragment is detached and the dialog was not dismissed.
     */
    private boolean fragmentDetached;
    private boolean dialogDismissed;

    /**
     * Points at the open auto-scroll window and is cleared when any window close is reported to
     * its listener.
     */
    private AbsWindow autoScrollWindow;

    /**
     * Holds whether the last passive video was shown; the video close callback resets it to false.
     */
    private boolean autoScrollPaused;

    /**
     * Native auto scroll is suspended first so the page stays still while the window is open; the
     * close listener resumes it only for this same window id.
     */
    private void showAutoScrollWindow() {
        layoutCore.onSuspendAutoScroll();
        final WindowAutoScroll autoScroll =
                new WindowAutoScroll(getActivity().getApplicationContext());

        autoScrollWindow = autoScroll;
        // The window works on a reversed scale, so the stored speed is mapped as 101 minus speed:
        // a stored speed of 30 shows as 71, and picking 71 later maps back to 30 in changeSpeed.
        autoScroll.init(100, 1, 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed);
        autoScroll.setListenerAutoScroll(new ListenerAutoScroll() {

            @Override
            public void changeScrollStatus(boolean isStart) {
                // Auto scroll is stopped in the engine before the window closes; the close then
                // reaches onClosed with this window's id.
                layoutCore.onStopAutoScroll();

                autoScroll.close();

                // Tracking errors are swallowed so they cannot escape the listener after scrolling
                // has already been stopped.
                try {

                    BEvent.event("bkmu0802");
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", String.valueOf(0));
                    map.put("val", String.valueOf(ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));
                    BEvent.event("bkmu08", map);
                } catch (Exception e) {

                }
            }

            @Override
            public void changeSpeed(int speed, int type) {
                // 需要反向
                speed = 101 - speed;
                // The reversed value is persisted through configChanger and pushed to the engine,
                // so the running scroll and the next window opening agree; a slider value of 90
                // stores 11.
                configChanger.autoScrollSpeedTo(speed);
                layoutCore.setConfigScrollSpeed(speed);

                // Only steps of type 1 or -1 are reported, as add or reduce, and only while a book
                // item is loaded.
                if ((type == 1 || type == -1) && book != null && book.getBookItem() != null) {
                    ScreenSize.reportReadingEvent("reading", book.getBookItem().mName, book.getBookItem().mBookID + "", type == 1 ? "add" : "reduce", type == 1 ? "加速" : "减速", "window", "自动翻页弹窗", null);
                }
            }
        });
        autoScroll.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onClosed(int id) {
                // Only a close of this window resumes scrolling, while the reference is cleared
                // for any close.
                if (autoScroll.getId() == id) {
                    layoutCore.onResumeAutoScroll();
                }
                autoScrollWindow = null;

            }

            @Override
            public void onOpened(int id) {

            }

        });

        // The mode is read from the ReadSetting preferences on each click rather than from a
        // field, so the toggle always flips the persisted value.
        final SharedPreferences sb = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());

        autoScroll.setAutoScrollListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                int mode = sb.getInt("AutoScrollMode", 0);
                // 效果调整
                mode = mode == 0 ? 1 : 0;
                ArrayMap<String, String> map = new ArrayMap<>();
                // The tracked value runs against the mode: switching to mode 1 sends set=1,
                // switching to mode 0 sends set=2.
                map.put("set", mode == 0 ? "2" : "1");
                BEvent.event("autoflipMode", map);
                // The new mode is persisted, sent to the engine and the effect reloaded before the
                // label is updated and the window dismissed.
                configChanger.autoScrollEffectTo(mode);
                layoutCore.setConfigScrollMode(mode);
                layoutCore.reloadScrollEffect();
                autoScroll.setAutoScrollText(mode);
                mControl.dissmiss(autoScroll.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mControl.show(900000001, autoScroll);
        // The label is set once the window is shown, from the persisted mode, which is 0 when
        // unset.
        autoScroll.setAutoScrollText(sb.getInt("AutoScrollMode", 0));
    }

    /**
     * 判断新人红包 资源/实验 是否具备弹窗基础
     *
     * @param position 调用位置，用于日志
     */
    private boolean shouldShowNewUserGiftDialog(String position) {

        LOG.D("new_user_gift", "是否投放开书 ？" + isToufangSource());
        if (!isToufangSource()) {
            LOG.D("new_user_gift", "非投放开书 是否命中实验？" + isToufangSource());
        }
        // Returns true only when the open comes from the toufang source or isNotToufang holds,
        // gift data is loaded, the stored receive status is still 1 (also the value used when
        // unset), and the dialog was not already shown on the same day by server or phone time.
        if (isToufangSource() || isNotToufang()) {
            if (giftData == null) {
                LOG.D("new_user_gift", "没有弹窗信息，不显示新人红包弹窗");
                return false;
            }
            int status = SPHelperTemp.getInstance().getInt("sp_key_new_usr_gift_receive_status", 1);
            if (status != 1) {
                LOG.D("new_user_gift", "已经领取过弹窗奖励，不再显示新人红包弹窗，同时清空内存中的弹窗信息：" + status);
                // A status other than 1 also drops giftData, so later calls stop at the null
                // check.
                giftData = null;
                return false;
            }
            long timestamp = SPHelperTemp.getInstance().getLong("sp_key_show_new_usr_gift_dialog_timestamp", 0L);
            if (DATE.isSameDayOfMillis(timestamp, PluginRely.getServerTimeOrPhoneTime())) {
                LOG.D("new_user_gift", position + "位置，今日已经显示过弹窗，不再显示新人红包弹窗");
                return false;
            }

            return true;
        }
        LOG.D("new_user_gift", "非投放开书，不显示新人红包弹窗");
        return false;

    }

    private void scheduleAudioCheck() {
        LOG.D("READING_postCheckShowAudio", "postCheckShowAudio");
        if (!audioCheckPosted) {
            // Nothing is posted when the content frame is missing or ads are off for the page,
            // which leaves the flag false so a later call can try again.
            if (contentFrame != null && isAdEnabledForPage()) {
                audioCheckPosted = true;
                contentFrame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Ad state is checked again after the 200 ms delay because it may change
                        // in between; the flag is cleared either way so the next call can post
                        // again.
                        if (isAdEnabledForPage()) {
                            onReadVisibleHook(true);
                        }
                        audioCheckPosted = false;
                    }

                }, 200);
            }
        }
    }

    private void registerAdView(IAdView adView, int showAdId, int adResId, int playType, int closeType, int adShowType) {
        // Stored so that handlePageTurn can later pick its tap behavior from the registered ad
        // item.
        this.adItemId = showAdId;
        // Base read-page ad parameters are built first, then the item id and show view type are
        // added before the view is registered.
        Bundle params = buildReadPageAdBundle(adResId, playType, closeType, -100, -100);
        params.putInt("param_jni_ad_item_id", showAdId);
        params.putInt("param_jni_ad_item_show_view_id", adShowType);
        AdUtil.registerAdViewForInteraction(adView, params);
    }

    final void toggleScreenDirection() {

        // Tracking runs before any check, so it is recorded even when rotation is refused below.
        ScreenSize.reportBookEvent(book.getBookItem().mName, bookId2, AppVipHelper.getInstance().getVipStatus(false));
        ReadEventTracker.clickReadingPrivilege(getBookIdString(), isLandscape() ? "landscape_off" : "landscape_on", shouldShowReadAd(false));
        SensorsTrackHelper.trackReadingItemOperation(getBookIdString(), "book", "阅读设置", isLandscape() ? "横屏关闭" : "横屏开启");
        // 多窗口模式下不可设置横竖屏
        if (APP.isInMultiWindowMode) {
            APP.showToast(R.string.tip_read_screendir_limit_m);
            return;
        } else {


            // Fine books keep their orientation and only get a toast; for other books, rotation
            // also waits for tryCloseMenu to succeed.
            if (book.isFineBook()) {
                APP.showToast(R.string.tip_read_screendir_limit);
            } else {
                if (tryCloseMenu(-1, "book_transverse")) {
                    int cur = activity.getRequestedOrientation();
                    // The current requested orientation is stored through configChanger before a
                    // new one is requested.
                    configChanger.screenDirectionTo(cur);

                    // 插页情况下屏幕旋转，如果是横屏，则显示实际页面，无需操作
                    if (!isLandscape() && layoutCore != null && layoutCore.isPatchPageCur()) {
                        removePatchAndRefresh(false);
                    }
                    SensorsTrackHelper.profileSetSingle("is_horizontal_screen", !isLandscape());
                    activity.setRequestedOrientation(0);
                }
            }
        }
        // Reached in every case except multi-window mode, which returns early.
        onReadVisibleHook(true);
    }

    private final void handlePageTurn(int state) {
        // On a loading or book-end page, a tap turns to the next page unless the registered ad
        // item is 1020, 1021, 1022 or 1028, where it becomes a center tap; on normal pages it is
        // always a center tap, and only those log the bkmu event.
        if (isLoading() || isBookEndShowing()) {
            int i = adItemId;
            if (i != 1020 && i != 1021 && i != 1028 && i != 1022) {
                layoutCore.onNextPage(0, 0);
            } else {
                onCenterTapped();
            }
        } else {
            onCenterTapped();
            BEvent.event("bkmu");
        }
    }


    private final void showJniMessage(JNIMessageStrs input, Rect tapArea) {
        // Only the first string of the JNI message is shown, anchored to the tapped rectangle.
        String str = input.str1;
        showExtendedTipPopup(str, tapArea);
    }

    private final void onDownChapByTurn(int arg1, int bookId) {
        LOG.I("GZGZ_FEE", "onJNIEventDownChapByTurn,chapId=" + arg1 + "chapId=" + bookId);

        //epub xb
        if (isChapterDownloading()) {
            // Serialized EPUB books take their own turn path while isChapterDownloading holds.
            onValviVioTurnChap(arg1, bookId);

        } else {


            String name = PATH.getChapPathName(arg1, bookId);

            // A chapter file already on disk is appended straight into the layout, and the engine
            // is told whether that worked.
            if (FILE.isExist(name)) {
                ZLError error = new ZLError();
                boolean isAppend = layoutCore.appendChap(name, book.getBookItem().mType, error);
                layoutCore.notifyDownLoadChapFinish(isAppend);
                // Failures on encrypted books are reported unless the error code is 205; the
                // report points at the .error copy of the chapter when one exists.
                if (DrmTokenUtil.isEncrypted(bookPath2) && !isAppend && error.code != 205) {
                    ArrayMap<String, String> b = new ArrayMap<>();
                    b.put("book_id", getBookIdString());
                    b.put("bookPath", bookPath2);
                    b.put("chapPath", FILE.isExist(name + ".error") ? (name + ".error") : name);
                    b.put("scene_reason_code", String.valueOf(error.code));
                    b.put("error_msg", "on onJNIEventDownChapByTurn::" + error.toString());
                    b.put("scene_reason", String.valueOf(4));
                    ReportManager.report(ReportField.OPEN_BOOK, b);
                }
            } else {
                //网络书
                pendingChapId = bookId;
                // The chapter path is handed to Ebk3Controller before loadChapter, and the
                // progress dialog takes the same name along with a ReadCancelListener.
                Ebk3Controller.getInstance().setChapterPath(name);
                Ebk3Controller.getInstance().loadChapter(arg1, bookId, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ReadCancelListener(), name);
            }
        }
    }

    private boolean promptChapDownload() {
        AbsBook book = this.book;
        BookItem bookItem = book == null ? null : book.getBookItem();

        // A missing book item falls back to the fragment hash code as path and 0 as book id, so
        // both lookups still get a key.
        String bookPath = bookItem == null ? String.valueOf(hashCode()) : bookItem.mFile;
        String cacheKey = NormeZaUtil.buildCacheKey(bookItem == null ? "0" : bookItem.mBookID + "");
        // Serialized EPUB downloads are looked up in NormeZaQueue by cache key, other downloads
        // in EBK3ChapDownloadKey by file path.
        boolean stillBusy = isChapterDownloading()
                ? NormeZaQueue.getInstance().isCached(cacheKey)
                : EBK3ChapDownloadKey.getInstance().isDownloading(bookPath);
        // Returns false when no download is running for this book; otherwise it shows the prompt
        // and returns true.
        if (!stillBusy) {
            return false;
        }

        TtsFreeTimeDialogManager.DialogTextHolder holder = new TtsFreeTimeDialogManager.DialogTextHolder();

        boolean show = shouldShowReadAd(false);
        if (pageRefreshPending && !show) {
            holder.text = APP.getString(R.string.chap_download_cache_tip_by_video);
        } else {
            holder.text = APP.getString(R.string.chap_download_cache_tip);
        }
        dialogManager.showNoTitleDialog(getActivity(), 5, holder, new TtsFreeTimeDialogManager.DialogClickListener() {

            @Override
            public void onClick(int which) {
                // Only button 1 acts: it cancels the same download checked above, stops TTS if it
                // is playing this book, then exits the reader; any other button leaves the
                // download running.
                if (which == 1) {
                    if (isChapterDownloading()) {
                        NormeZaQueue.getInstance().cancelTask(cacheKey);
                    } else {
                        EBK3ChapDownloadKey.getInstance().cancelDownload(bookPath);
                    }
                    // 退出阅读界面时，停止tts播放
                    if (TTSPlayerFragment.instance != null && TtsPlayerHelper.isPlayingBook(getBookFilePath(), getBookId())) {
                        TTSPlayerFragment.instance.stopPlayback();
                    }
                    exitReader2();
                }
            }
        });
        return true;
    }

    final void refreshPageLayout() {
        // Reuses the open-success handler with the fixed code -9527.
        handleBookOpenSuccess(-9527);
    }

    private boolean requestVideoAd(long adId) {
        // The returned flag is what showPassiveVideo reported at call time; the close callback
        // later sets the field back to false but cannot change this return.
        autoScrollPaused = RewardVideoHelper.showPassiveVideo(adId, new Callback() {
            @Override
            public void onReply(Bundle params, Object... params2) {
                if (params != null) {
                    String cmd = params.getString("transact_command");
                    if ("passiveWatchVideoEnd".equals(cmd)) {
                        // 看完广告成功领取奖励回调
                    } else if ("passiveWatchVideoClose".equals(cmd)) {
                        // 广告关闭回调
                        autoScrollPaused = false;
                        // After the video closes, the online book data is refreshed and caches
                        // cleared unless the fragment is detached with the dialog not dismissed.
                        if (!fragmentDetached || dialogDismissed) {
                            OnlineBookManager.getInstance().refresh();
                            if (autoReturnAfterVideo) {
                                closeBookAndDeleteCache();
                            } else {
                                clearBookCachesAndTasks();
                            }
                        }
                    }
                }
            }
        });
        return autoScrollPaused;
    }

}

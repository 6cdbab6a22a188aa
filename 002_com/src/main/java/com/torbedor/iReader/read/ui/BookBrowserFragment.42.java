/*
 * Hosts a reading session. It routes key and touch events, decides when the bottom read-end ad
 * container is shown, binds an audio-book entry to its layout, and runs a chain of exit checks
 * before leaving the reader. showAdReadEnd reads adState, chapterChanged and currentPageIndex2
 * together to decide whether to show the container, then records the new state. finish() tries, in
 * order, a video ad, a notification dialog, a chapter download prompt, a retention pop, a widget
 * prompt and temporary-book cleanup, and stops at the first step that takes over. The setters
 * store flags that finish() and the ad logic read later.
 */
package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.manager.NotificationApplyManager;
import com.torbedor.iReader.bookshelf.ui.view.GuideView;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.CoreClassHelper;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.online.OnlineBookManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.widge.widget.WidgetUtil;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    // 广告-底通
    public static String TAG_READ_END_AD = "ad_read_end_view_main";
    private ChapterController chapterController;
    boolean bookOpened;
    /**
     * Coordinates of the last ACTION_DOWN, truncated to int; ACTION_MOVE measures travel from
     * them.
     */
    int touchDownY = 0;
    int touchDownX = 0;
    /**
     * Horizontal travel threshold for a move; at its initial 0, any horizontal travel larger than
     * the vertical travel counts as a move.
     */
    int touchSlop = 0;
    /**
     * Set only by a mostly horizontal drag; on ACTION_UP it decides whether touching is cleared.
     */
    boolean isMoved = false;
    /**
     * When true, finish() never treats the book as a temporary insert.
     */
    boolean adRemovePatch;
    /**
     * Written by setIgnoreAd; when true, finish() skips the close-and-delete-cache exit for
     * temporary books.
     */
    boolean addedToShelf;
    public LayoutCore layoutCore;
    public AbsBook book;
    Activity_BookBrowser_TXT activity;
    private GuideView guideView;
    /**
     * False means showAdReadEnd shows the banner whatever the page index is.
     */
    private boolean chapterChanged;
    private boolean pageTurnPaused;
    private boolean skipDurationCheck;
    private GuideHelper guideManager;
    private IAdView readEndAdView;
    private TtsGuideView ttsGuideView;
    private IdeaGuideView ideaGuideView;
    private IdeaGuideView ideaGuideHint;
    private FrameLayout bottomBarContainer;
    private FrameLayout readEndAdContainer; // 阅读底通承载视图
    private FrameLayout adBannerLayout;
    /**
     * Zero is treated as the first page of a chapter by showAdReadEnd.
     */
    private int currentPageIndex2;
    private IAdView adView3;
    /**
     * Forwarded to the read task callback when the read-end banner is shown.
     */
    private int adPageIndex;
    private boolean isAdLoading;
    /**
     * Volatile so that show and hide flags written on one thread are seen on others; showAdReadEnd
     * sets them as a pair.
     */
    private volatile boolean bottomShown;
    private volatile boolean bottomHidden;
    private volatile boolean touching; // 是否正在触摸中
    private BookBrowserAudioLayout audioLayout;
    private boolean audioLoaded; // 声书加载
    private boolean adReady;
    BookBrowserAudioBean audioBean;
    private AbsWindow activeWindow;
    private boolean removeOnExit;
    private boolean ttsPageTurnEnabled;
    private String bookFilePath;
    private String bookKey;
    private String openBookSource;
    private boolean isFromShelf;
    /**
     * Written by setTmpInsertBook; when true, finish() leaves the temporary book's database record
     * and cache alone.
     */
    private boolean isFreeChapterChecked;
    /**
     * Combined in finish() as now minus lastPageTime plus lastChapterTime; for example 50000 -
     * 45000 + 3000 gives 8000.
     */
    private long lastPageTime;
    private long lastChapterTime;
    /**
     * Milliseconds compared against 10000 in finish() to decide whether a temporary book is
     * discarded.
     */
    private long readDuration;
    private AdProxy adProxy;
    private CoreClassHelper bookOpenTracker = new CoreClassHelper();

    /**
     * Four values replaced as a whole by setMargins, which stores the caller's array reference.
     */
    private int[] margins = {0, 0, 0, 0};
    /**
     * showAdReadEnd sets it to 1 and first passes the old value to readEndShowStatusChange.
     */
    private int adState = -1;// 底通显示状态, -1代表初始化状态，1代表已显示

    /**
     * 展示广告阅读尽头view（底通）
     */
    public void showAdReadEnd() {
        // Without the container there is nothing to show, so the method returns before any logging
        // or state change.
        if (readEndAdContainer == null) {
            return;
        }
        // Debug-only trace that mirrors the decision below, so logs show which branch chose the
        // result.
        if (PluginRely.isDebuggable()) {
            StringBuilder sb = new StringBuilder();
            sb.append("showAdReadEnd");
            sb.append(",statusAdReadEnd:").append(adState);
            sb.append(",currentPageIndex:").append(currentPageIndex2);
            if (isSecondPageType()) {
                sb.append(",已经展示无需处理:");
            } else if (adState == -1) {
                sb.append(",初始化状态设置显示:");
            } else if (!chapterChanged) {
                sb.append(",隐藏状态并且开书后未翻页设置显示:");
            } else { // 隐藏状态&开书后翻页
                if (currentPageIndex2 == 0) {
                    sb.append(",隐藏状态并且是章首设置显示:");
                } else {
                    sb.append(",隐藏状态不是是章首不做修改:");
                }
            }
            LOG.I(TAG_READ_END_AD, sb.toString());
        }
        LOG.I(TAG_READ_END_AD, "底通状态statusAdReadEnd：" + adState);
        boolean isNeedSetShow = false;
        // If isSecondPageType is true, isNeedSetShow stays false and the method returns. Example:
        // adState 1, chapterChanged true, currentPageIndex2 3 takes the last branch, records
        // reason code 12 and nothing is shown.
        if (!isSecondPageType()) {
            if (adState == -1) { // 初始化状态
                isNeedSetShow = true;
            } else if (!chapterChanged) { // 隐藏状态并且开书后未翻页
                isNeedSetShow = true;
            } else if (currentPageIndex2 == 0) {// 隐藏状态并且是章首
                isNeedSetShow = true;
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.I(TAG_READ_END_AD, "隐藏变显示，但不是章首，所以不显示");
                }
                LOG.APM_I(LOG.DJ_APM_BANNER, "隐藏变显示不是章首");
                AdUtil.setNoLoadAdReason(adProxy, "READEND", 12);
            }
        }
        LOG.I(TAG_READ_END_AD, "底通isNeedSetShow：" + isNeedSetShow);
        if (!isNeedSetShow) {
            return;
        }

        // 底部bar展示
        if (bottomBarContainer != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) bottomBarContainer.getLayoutParams();
            // When the banner layout is visible, its bottom margin becomes read_end_ad_height so
            // it sits above the read-end area.
            if (adBannerLayout != null && adBannerLayout.getVisibility() == View.VISIBLE) {
                getResources().getDimension(com.dj.qinxian.R.dimen.no_ad_tips_height);
                ViewGroup.MarginLayoutParams calLayout = (ViewGroup.MarginLayoutParams) adBannerLayout.getLayoutParams();
                calLayout.bottomMargin = (int) getResources().getDimension(com.dj.qinxian.R.dimen.read_end_ad_height);
                adBannerLayout.setLayoutParams(calLayout);
            }
            // The ad page index is synced only when the bottom bar container exists.
            getReadTaskCallback().updateAdPageIndex(adPageIndex);
        }

        // 底通展示
        readEndAdContainer.setVisibility(View.VISIBLE);

        // Show and hide flags are always written as a pair so they never both read true.
        bottomShown = true;
        bottomHidden = false;
        if (readEndAdView != null) {
            // The state change is reported before adState is overwritten, so the callee receives
            // the old and the new value.
            AdUtil.readEndShowStatusChange(readEndAdView, adState, 1);
        }
        adState = 1;
    }

    /**
     * 绑定声书
     */
    public void bindAudio(final BookBrowserAudioBean bean, boolean ly) {
        // Set on every call, even when the bean turns out to be invalid.
        if (!adReady)
            adReady = true;
        // A usable bean needs a non-empty numeric bookId greater than 0 and a name. An id of "0"
        // falls through and hides the layout; a non-numeric id makes Integer.valueOf throw
        // NumberFormatException out of this method.
        if (bean != null && !TextUtils.isEmpty(bean.bookId) && Integer.valueOf(bean.bookId) > 0 && !STR.isEmpty(bean.bookName)) {
            // With a valid bean but no layout, the method returns without changing audioLoaded.
            if (audioLayout != null) {
                audioLoaded = true;
                audioBean = bean;
                audioLayout.setData(bean);
                audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openClubDetail(bean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                audioLayout.setOnPlayClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The captured bean's playing state decides between pause and play, so the
                        // listener follows whatever the bean reports at click time.
                        if (bean.isPlaying()) {
                            audioLayout.pause();
                        } else {
                            // A net type of -1 is treated as no connection: a toast is shown and
                            // the method returns early, but the click is still tracked.
                            if (Device.getNetType() == -1) {
                                APP.showToast(com.dj.qinxian.R.string.tip_net_error);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            // An existing session is resumed first; a fresh playAudio request is
                            // made only when resumePlay returns false.
                            if (!audioLayout.resumePlay(mPresenter)) {
                                mPresenter.playAudio(bean, true);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                audioLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // An invalid bean hides the entry and marks audio as not loaded.
        hideAudioLayout();
        audioLoaded = false;
    }

    /**
     * Synchronized writer for the volatile touching flag; the touch dispatcher is its caller in
     * this class.
     */
    public synchronized void setTouching(boolean isTouching) {
        this.touching = isTouching;
    }

    public void setPendingTag(String openBookSource) {
        this.openBookSource = openBookSource;
    }

    public void setIgnoreAd(boolean ignoreAd) {
        this.addedToShelf = ignoreAd;
    }

    public void setTmpInsertBook(boolean isTmpInsertBook) {
        isFreeChapterChecked = isTmpInsertBook;
        // Only a true value resets the temporary book id and path in the database, using the
        // current book id and file path.
        if (isTmpInsertBook) {
            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(getBookId4(), getBookFilePath());
        }
    }

    public void setPageTurnPaused(boolean isPause) {
        // Ignored once bookOpened is true, so the pause flag can only be set before the book
        // opens.
        if (bookOpened) {
            return;
        }
        pageTurnPaused = isPause;
    }

    public void setTtsPageTurnEnabled(boolean enable) {
        if (layoutCore == null) {
            return;
        }
        // Takes effect only while TTS is playing this book's file and id. Enabling is refused
        // while a window is active and the control with id 900000002 is showing.
        if (TtsPlayerHelper.isPlayingBook(getBookFilePath(), getBookId4())) {
            if (enable && activeWindow != null && mControl != null && mControl.isShowing(900000002)) {
                return;
            }
            ttsPageTurnEnabled = enable;
            layoutCore.setEnableTTSPageTurn(ttsPageTurnEnabled);
            if (enable) {
                // Turning TTS page turning on also refreshes the return-to-TTS view with false.
                updateReturnToTtsView(false);
            }
        }
    }

    public void setMargins(int[] marginsTemp) {
        this.margins = marginsTemp;
    }

    /**
     * Sends a local broadcast only; receivers read the isEpub argument from the
     * param_read_book_destroy extra.
     */
    public void sendReadStatusBroadcast(int bookID, int status, boolean isEpub) {
        Intent broadCast = new Intent();
        broadCast.setAction("action_read_update_status");
        broadCast.putExtra("param_read_status", status);
        broadCast.putExtra("param_read_book_id", bookID);
        broadCast.putExtra("param_read_book_destroy", isEpub);
        PluginRely.sendLocalBroadcast(broadCast);
    }

    public void showStatusBarIfNeeded() {
        // Applies only on API 18 and only when the read config disables the system bar.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2
                && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            activity.showSystemStatusBar();
        }
    }

    public void resetAdPageCount() {
        AdUtil.resetChangePageCount(adView3, "PAGES");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key press resets the screen-on timer, even when the event is consumed below.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.restScreenOn();
        }
        // Back in immersive mode while control 900000000 is showing dismisses it, then after 100
        // ms either exits through the record-book path or finishes; the event is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mControl.isShowing(900000000) && isImmersiveMode()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(900000000);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                        exitReader();
                    } else {
                        finish();
                    }
                }
            }, 100);
            return true;
        }
        // && binds tighter than ||, so idea guides block only while animating, while the plain
        // guide views block whenever present. Only back is consumed; other keys continue.
        if (guideView != null || ttsGuideView != null
                || ideaGuideHint != null && ideaGuideHint.isAnimating()
                || ideaGuideView != null && ideaGuideView.isAnimating()) {// 引导页动画时拦返回
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        // While the guide manager shows, back dismisses it unless it is back-locked, and every
        // other key is also consumed.
        if (guideManager != null && guideManager.isShowing()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (!guideManager.isBackLocked()) {
                    guideManager.dismiss();
                }
                return true;
            }
            if (guideManager != null && guideManager.isShowing()) {
                return true;
            }
        }
        // The control gets the event before the base fragment.
        if (mControl.dispathKey(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down event during a guide dismisses it and turns into a cancel, so the gesture
            // does not turn the page; coordinates and touching are still recorded.
            if (guideManager != null && guideManager.isShowing()) {
                guideManager.dismiss();
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
            touchDownY = (int) event.getY();
            touchDownX = (int) event.getX();
            isMoved = false;
            activity.restScreenOn();
            setTouching(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int distanceV = Math.abs((int) event.getY() - touchDownY);
            int distanceH = Math.abs((int) event.getX() - touchDownX);
            // Example: down at (100,200) and move to (130,210) gives H=30 and V=10, so it is a
            // move whenever touchSlop is below 30.
            if (distanceH > touchSlop && distanceH > distanceV) {
                isMoved = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The audio check is scheduled only when no menu is showing.
            if (mControl == null || !mControl.hasShowMenu()) {
                scheduleAudioCheck();
            }

            // After a horizontal drag this handler leaves touching true on ACTION_UP.
            if (isMoved == false) {
                setTouching(false);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {//高亮抬手消失
            // A pending message with what 8000 is removed on lift, and the highlight is reset only
            // when one was queued.
            if (getHandler() != null && getHandler().hasMessages(8000)) {
                getHandler().removeMessages(8000);
                resetBookHighLight();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        try {
            // Leaving a book that never opened, and not from the shelf, does nothing.
            if (layoutCore != null && !layoutCore.isBookOpened() && !isFromShelf) {
                return;
            }
            // startTime1 is only logged; startTime2 drives the video ad decision.
            long startTime1 = getReadDurationStartTime();
            long startTime2 = System.currentTimeMillis() - lastPageTime + lastChapterTime;
            LOG.D("BookBrowserFragment", "finish()当前阅读时长=" + startTime1 + "--阅读时长2：" + startTime2);

            isAdLoading = false;
            // When the video ad is requested, removal is checked with false and the rest of the
            // exit chain is skipped.
            if (requestVideoAd(startTime2)) {
                checkAndHandleBookRemoval(false);
                return;
            }
            // 消息推送的处理
            if (null != book) {
                if (NotificationApplyManager.INSTANCE.canShowDialog(2, book.getBookId())) {

                    // Cancelling the dialog calls finish() again, so the exit chain restarts from
                    // the top.
                    NotificationApplyManager.INSTANCE.tryShowDialog(2,  getActivity(), new PluginRely.IPluginOnNotificationApplyDialogListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    return;
                }
            }

            if (promptChapDownload()) {
                return;
            }

            if (showRetentionPopIfNeeded()) {
                return;
            }

            if (WidgetUtil.canShowWidgetAdd(3)) {
                WidgetUtil.showAddWidgetInfo(3);
                return;
            }
            OnlineBookManager.getInstance().release();
            // A book counts as a temporary insert only when removal on exit is set, the book is
            // temporary and adRemovePatch is false.
            boolean isTmpInsertBook = removeOnExit
                    && book != null && book.isTemporary() && !adRemovePatch;
            // The database row matching the book id without its path is deleted first. Then a book
            // that was not added to the shelf, with a valid timestamp identifier and readDuration
            // at most 10000 ms or skipDurationCheck, is closed and its cache deleted. At 15000 ms
            // without skip, it falls through.
            if (isTmpInsertBook && !isFreeChapterChecked) {
                BookItem tmp = book == null ? null : book.getBookItem();
                BookItem bookWithoutPath = tmp == null ? null
                        : DBAdapter.getInstance().queryBookIDWithoutPath(tmp.mBookID, tmp.mFile);
                if (bookWithoutPath != null) {
                    DBAdapter.getInstance().deleteBook(bookWithoutPath.mID);
                }
                if (!addedToShelf && isValidTimeStamp(getBookIdentifier())
                        && (readDuration <= 10000L || skipDurationCheck)) {
                    closeBookAndDeleteCache();
                    return;
                }
            }
            // A true result means removal took over the exit; otherwise caches and tasks are
            // cleared.
            if (checkAndHandleBookRemoval(true)) {
                return;
            }
            clearBookCachesAndTasks();
        } catch (Exception e) {
            // Any exception in the chain clears the book status and exits reading, so a failure
            // still leaves the reader.
            e.printStackTrace();
            APP.clearBookStatus();
            exitReading();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Actions the fragment's receiver registers for.
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast",
                "dj.action.topic.book.comment.publish", "dj.action.comment.like",
                "dj.action.topic.chap.comment.publish", "dj.action.topic.chap.comment.del",
                "dj.action.topic.paragraph.idea.publish", "dj.action.topic.paragraph.idea.del",
                "dj.action.topic.PERCENT.idea.publish", "dj.action.topic.PERCENT.idea.del",
                "dj.action.emoji.paragraph.like", "dj.action.redenvelopes.withdraw", "action_recharge_result",
                "com.torbedor.iReader.dj.unlockprivilegeBroadCast", "dj.action.tts.install",
                "dj.action.follow.user.state", "com.torbedor.iReader.dj.VipH5Callback",
                "action_exempt_ad_read_time_on_tick", "action_exempt_ad_read_time_on_finish",
                "action_exempt_ad_read_time_title", "action_show_gift_no_ad_time_dialog", "action_remove_page_ad",
                "action_showorupdate_continue_watch_video_dialog", "action_no_pop_tip_window");
    }

    @Override
    protected String getFragmentTitle() {
        // The title is the book identifier, not a display name.
        return getBookIdentifier();
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(com.dj.qinxian.R.string.bookbrowser_read_title);
    }
}

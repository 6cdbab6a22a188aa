/*
 * Shuts the reading screen down for the background when the fragment pauses. It adds the elapsed
 * session to a running total, reports read time and resets the shared tracker fields. It then
 * stops the two reading timers, auto scroll, highlighting, open editors and the gold-task timers.
 * Every ad view gets a pause lifecycle event, and book state is saved. readTimer, altReadTimer and
 * goldTaskTracker are used without null checks, so they must be set before the first pause.
 */
package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.adThird.AdSensorsTracker;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.ChapterCommentDialog;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.task.PageDurationEvent;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.task.GoldTaskTimer;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.TimeChallengeView;

/**
 * 阅读页
 */

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    public AbsBook book;
    public LayoutCore layoutCore;
    /**
     * Book ID passed to the read-time report in onPause.
     */
    String bookId2;
    private ChapterController chapterController;
    /**
     * Also receives setPageResume(false) in onPause, so it is told about the pause twice.
     */
    private IAdView readEndAdView;


    private IAdView lannoRiaView;

    private IAdView bannerAdView;

    private IAdView adView2;


    private IAdView adView3;

    private ChapterCommentDialog chapterEditDialog;

    IdeaDialog alertDialog2;

    private ReadDuration readTimer;


    /**
     * Paused and finished in step with readTimer, each time with the same arguments.
     */
    private ReadDuration altReadTimer;

    private TimeChallengeView timeChallengeView;

    private PageDurationEvent pageDurationEvent;

    private GoldTaskTimer goldTask2;

    private GoldTask goldTaskTracker;

    /**
     * Set to true on every pause.
     */
    private boolean adRequestAllowed;

    /**
     * Passed to closeBook when an experience book is open.
     */
    private boolean adLoaded2;

    /**
     * Start of the current session, subtracted from the pause time to get its length.
     */
    private long resumeTime;

    /**
     * Grows by each session's length, for example resumed at 10,000 ms and paused at 70,000 ms
     * adds 60,000.
     */
    private long totalReadTime;

    private IAdView floatAdView;
    private ValueAnimator valueAnimator;


    @Override
    public void onPause() {
        LOG.D("ReadListenTag", "阅读页onPause");
        super.onPause();
        // 累计本次阅读时长
        totalReadTime += System.currentTimeMillis() - resumeTime;
        if (pageDurationEvent != null) {
            pageDurationEvent.onPause();
        }
        // Reports with the current time, before the static fields below are reset.
        AdSensorsTracker.trackReadTime(System.currentTimeMillis(), "read", bookId2, getBookName(), getRealChapterId());
        // Clears the shared tracker state so the next session does not inherit this session's
        // start time, remark, name or state.
        AdSensorsTracker.readStartTime = 0L;
        AdSensorsTracker.pendingRemark = "";
        AdSensorsTracker.pendingBookName = "";
        AdSensorsTracker.pendingState = 0;
        sendReadStatusBroadcast(getBookId4(), 0, false);
        readTimer.pause();
        altReadTimer.pause();
        // The onPause quit reason is reported only while the host is not finishing.
        if (!isFinishing()) {
            reportQuitReading("onPause");
        }
        ChapterRecBookManager.getInstance().saveRecordBookNotAddToShelf();
        adRequestAllowed = true;
        AdUtil.setPageResume(adView3, false);


        //通知广告模块更新阅读页的SDK状态
        AdUtil.setPageResume(readEndAdView, false);

        // Runs before layoutCore stops auto scroll and leaves highlight.
        releasePageController();
        if (layoutCore != null) {
            layoutCore.onSuspendAutoScroll();
            layoutCore.exitHighlight();
        }

        if (mControl != null) {
            mControl.dissmiss(900000003);
        }
        if (book != null) {
            book.handleTap(0.0F, 0.0F);
            saveColdOpenBook();
        }
        unregisterReceivers();
        clearPendingUpdate();

        // Only closes the experience book if one is open, passing the user name and adLoaded2.
        if (ExperienceOpenBookManager.getInstance().isBookOpened()) {
            ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(),book.getBookItem(), adLoaded2);
        }
        if (goldTask2 != null) {
            goldTask2.onPause();
        }

        // Any open idea or chapter-comment editors are paused after this.
        goldTaskTracker.onPause();
        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.pauseEditor();
        }
        if (chapterEditDialog != null && chapterEditDialog.isShowing()) {
            chapterEditDialog.pauseEditor();
        }
        if (readEndAdView != null) {
            AdUtil.setLifecycle(readEndAdView, "lifecycle_on_pause");
        }
        // adView3 also receives today's read duration under "read_time", or a plain pause event
        // when there is no readTimer.
        if (adView3 != null) {
            if(readTimer != null) {
                Bundle readTimerBundle = new Bundle();
                readTimerBundle.putLong("read_time", readTimer.getTodayReadDuration());
                AdUtil.setLifecycle(adView3, readTimerBundle, "lifecycle_on_pause");
            } else {
                AdUtil.setLifecycle(adView3, "lifecycle_on_pause");
            }
        }
        if (lannoRiaView != null) {
            AdUtil.setLifecycle(lannoRiaView, "lifecycle_on_pause");
        }
        if (bannerAdView != null) {
            AdUtil.setLifecycle(bannerAdView, "lifecycle_on_pause");
        }
        if (adView2 != null) {
            AdUtil.setLifecycle(adView2, "lifecycle_on_pause");
        }
        if (floatAdView != null) {
            AdUtil.setLifecycle(floatAdView, "lifecycle_on_pause");
        }
        // Only a running animator is cancelled.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        // Each timer is paused first, then finished with false.
        readTimer.finish(false);
        altReadTimer.finish(false);

        reportTtsReading(false);
        setReadSceneMode(false,false);

        if (timeChallengeView != null) {
            timeChallengeView.onPause();
        }

        // The add-to-shelf guide is paused last, after timers, ads and views.
        GuideAddToBookShelfStrategy.INSTANCE.pause();
    }

}

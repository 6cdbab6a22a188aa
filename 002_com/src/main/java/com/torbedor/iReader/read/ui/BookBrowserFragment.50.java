/*
 * Turns the reading engine's page show and hide events into updates for tracking, ads and
 * chapter-end views. Each event first feeds reading time, progress and recommendation tracking. It
 * then walks the page's native ad item list and dispatches each item by its adId to the matching
 * ad view, footer, task view or listener. A show event saves the catalog index, page index, ad
 * list and one-based chapter id, which later hide events and listener lookups reuse. Targets are
 * nullable fields set elsewhere, so each branch checks before use, and any exception is logged and
 * reported instead of thrown.
 */
package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.dj.qinxian.privilege.AppVipHelper;
import com.dj.qinxian.task.DynamicTask;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.adThird.OnlineTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.crashcollect.CrashReporter;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.ChapFooter.AuthorAcknowledgementsJNIAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.GoldReconFooter;
import com.torbedor.iReader.read.Book.ChapFooter.ImproveActiveUsrJNIADItem;
import com.torbedor.iReader.read.Book.ChapFooter.RedEnvelopeFooter;
import com.torbedor.iReader.read.Book.ChapFooter.ThirtyDayTaskFooter;
import com.torbedor.iReader.read.Book.ChapFooter.WelfareFooter;
import com.torbedor.iReader.read.Book.ChapFooter.WithdrawReminderJNIAdItem;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.read.ui.bookEnd.BookEndView;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView;
import com.torbedor.iReader.read.util.AdPageSpeedUtil;
import com.torbedor.iReader.task.PageDurationEvent;
import com.torbedor.iReader.task.PageDurationTracker;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.ChapterEndAdView;
import com.torbedor.iReader.ui.view.NewUserTwoRMBChapterEndView;
import com.torbedor.iReader.ui.view.TimeChallengeView;
import com.torbedor.sls.tech.TryCrashTrace;
import java.lang.ref.WeakReference;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Static, so it is shared by every instance; the show branch sets it back to false each time a
     * page becomes visible.
     */
    public static boolean chapterSwitching;
    /**
     * Record of chapters already counted while the time challenge has status 3; it is tested with
     * contains and extended through appendIfAbsent.
     */
    private String completedChapters;
    private RedEnvelopeFooter redEnvelopeFooter;
    private AuthorAcknowledgementsJNIAdItem authorThanksAd;
    private WithdrawReminderJNIAdItem withdrawReminderAd;
    private ImproveActiveUsrJNIADItem improveActiveUserAd;
    private GoldReconFooter goldReconTask;
    private WelfareFooter summerActivityView;
    private ThirtyDayTaskFooter thirtyDayTaskView;
    private ChapterEndAdHelper chapterEndAdHelper;
    private Dialog browserDialog;
    private NewUserTwoRMBChapterEndView newUserRmbView;
    /**
     * Record of chapters already counted while the time challenge has status 1; it keeps the
     * status-1 counter from being bumped twice for the same chapter.
     */
    private String challengeNotStartChapters;
    /**
     * Record of chapters already counted while the time challenge has status 2, handled the same
     * way as the status 1 and status 3 records.
     */
    private String challengeNearEndChapters;
    /**
     * Ad list saved on the last show event; a hide event with pageIndex -1 falls back to it when
     * layoutCore returns null.
     */
    private JNIAdItem[] curtPageAds;
    private int pageIndex;
    /**
     * Saved on show. The 1024 to 1026 branches of both show and hide look up listeners by this
     * field, not by the event parameter.
     */
    private int catalogIndex;
    private BookEndView bookEndView;
    private ChapterEndRecommendBookView chapterEndRecommendView;
    private IAdView chapterEndExtraAd;
    private IAdView chapterEndAd;
    private PageDurationEvent pageDurationEvent;
    private IAdView endAd;
    private IAdView interactionAd;
    private PageDurationTracker pageDurationTracker;
    private ReaderHelper readerHelper;
    public AbsBook book;
    private ReadController readController;
    private ChapterController chapterController;
    public MainView mainView;
    public LayoutCore layoutCore;
    private String bookKey;
    String bookId2;
    private TimeChallengeView timeChallengeView;
    private IAdView adView3;
    private FrameLayout recommendView;
    Activity_BookBrowser_TXT browserActivity;
    private boolean pendingRefresh;
    public BookView bookView;
    private boolean firstShow;
    boolean isTouching = false;
    private MotionEvent downEvent = null;
    public MotionEvent lastTouchEvent = null;
    boolean canTouch = true;
    int lastPageIndex = -1;
    /**
     * Chapter index at which the automatic VIP order report last fired; comparing against it
     * limits the report to once per chapter visit.
     */
    private int autoVipChapIndex;
    private EndChapterRecommendedManager recommendManager;
    /**
     * Keyed by the one-based chapter id (catalogIndex + 1); an item 1009 shown on that chapter
     * drops the entry.
     */
    private SparseArray<ChapterEndAdView> pageAdViews;
    /**
     * Keyed by catalogIndex and filled when item 1016 shows; hiding item 1016 clears every entry,
     * not just the current chapter's.
     */
    private SparseArray<RedEnvelopesTask> redEnvelopesByChapter;
    private ColdBook coldBook;
    /**
     * Listeners are held weakly and keyed by catalogIndex, so this array never keeps a listener
     * alive and a collected one is simply skipped.
     */
    private SparseArray<WeakReference<PageAdListener>> pageAdListeners;

    /**
     * Called once per page event with the event type's value. Show and hide share the tracking
     * steps at the top, then branch. Ad items are matched by adId, and adDataSourceType is passed
     * through as the view id.
     */
    @Override
    public void onPageEventChange(final int eventTypeOrdinal, final int chapterIndex, final int catalogIndex, final int pageIndex, final int pageCount) {

        try {
            // 记录页面变化
            if (pageDurationEvent != null) {
                // Both updates run only when pageDurationEvent is set. The recommend manager gets
                // the highest read progress index before the page change is recorded with the
                // chapter number.
                recommendManager.setChapterCount(getMaxReadProgressIndex());
                pageDurationEvent.onPageChange(eventTypeOrdinal, pageIndex, getChapterNumber());
            }
            // Runs for every event type, show or hide, with the raw page index and count.
            updateGoldPercent(pageIndex, pageCount);
            if (recommendManager != null) {
                // The manager receives every event, and the type value lets it tell show from
                // hide.
                recommendManager.onPageEventChange(eventTypeOrdinal, chapterIndex, getChapterNumber(), pageIndex);
            }

            // Also called for both show and hide, since it gets the event type.
            showNewUserGuide(eventTypeOrdinal, catalogIndex, pageIndex);

            // Collects adId and jniAdViewId pairs from whichever loop runs, so each branch ends
            // with one summary log line.
            StringBuilder log = new StringBuilder();
            if (eventTypeOrdinal == JNIEventCallback.EventType.EventTypeShow.value) { // 页面显示
                // Paired with reportEndTime in the hide branch; both take the read time from
                // pageDurationTracker.
                AdPageSpeedUtil.INSTANCE.reportStartTime(getBookIdText(), pageIndex, pageDurationTracker.getReadTime());
                clearRefreshFlags();
                refreshExemptAdPopup();

                // The local list is read fresh from layoutCore and shadows the field. It is stored
                // only after updateLockAdState, so a later hide can fall back to it.
                JNIAdItem[] curtPageAds = layoutCore.getCurtPageAdList();
                updateLockAdState(curtPageAds, catalogIndex, pageIndex);
                this.curtPageAds = curtPageAds;
                chapterSwitching = false;
                this.catalogIndex = catalogIndex;
                this.pageIndex = pageIndex;
                // catalogIndex is zero-based and the stored chapter id is one-based: catalogIndex
                // 4 gives mRealChapId 5. The same value keys pageAdViews in the 1009 branch.
                int realChapId = catalogIndex + 1;
                book.getBookItem().mRealChapId = realChapId;

                // turnPage, loadReadPageAd, releaseTasks and onPageChanged run after the indices
                // above are saved, so they see the newly shown page.
                turnPage(catalogIndex, pageIndex, pageCount);

                loadReadPageAd();
                releaseTasks();
                onPageChanged(catalogIndex, pageIndex, pageCount);
                maybeRequestAuthorThanks(pageIndex, pageCount);
                // Page tracking is sent only while the fragment is resumed.
                if (mIsOnResume) {
                    OnlineTracker.trackPage(getPageType(), getPage());
                }
                // A null or empty list skips both the automatic VIP check and the dispatch, but
                // the summary log line still prints.
                if (!Util.isEmpty(curtPageAds)) {

                    // 付费页满足条件时自动开通VIP
                    if (layoutCore.isHtmlFeePageCur()) {
                        // Only the first ad item's source type picks the cached order.
                        JNIAdItem jniAdItem = curtPageAds[0];
                        // The parentheses make this a numeric add before string concatenation:
                        // bookId2 "123" with adDataSourceType 0 gives key "1231".
                        String key = bookId2 + (jniAdItem.adDataSourceType + 1);
                        ReadOrder order = BookBrowserPresenter.readOrderCache.get(key);
                        if (order != null) {
                            boolean abTest = ABTestUtil.needPayBookToVipBook();
                            boolean isShowVipBtn = order.chargingInfo != null && order.chargingInfo.showVipBtnStyle();
                            // Both the AB test switch and the order's charging info must allow the
                            // VIP button style; otherwise nothing happens.
                            if (abTest && isShowVipBtn) {
                                boolean isinFee = APP.getCurrActivity() != null
                                        && APP.getCurrActivity() instanceof ActivityFee;
                                // Three guards: the user has no VIP privilege, the current
                                // activity is not ActivityFee, and this chapter is not the one
                                // last reported. Storing catalogIndex before reporting means
                                // further pages of the same chapter do not report again.
                                if (!AppVipHelper.getInstance().hasVipPrivilege(true, true)
                                        && !isinFee && autoVipChapIndex != this.catalogIndex) {
                                    LOG.I("handleHtmlOrder-2", "autoOpenVip");
                                    autoVipChapIndex = this.catalogIndex;
                                    reportVipReadOrder(order);
                                }
                            }
                        }
                    }

                    // A page can carry several items, and each one is handled in list order.
                    for (JNIAdItem adItem : curtPageAds) {
                        log.append(",adId:").append(adItem.adId).append(",jniAdViewId:").append(adItem.adDataSourceType);
                        switch (adItem.adId) {
                            // 这些类型统一由 adView3 刷新并注册
                            case 1000:
                            case 1011:
                            case 1019:
                            case 1020:
                            case 1021:
                            case 1022:
                            case 1023:
                            case 1027:
                            case 1028:
                            case 1029:
                            case 1033:
                            case 1036:
                            case 1043:
                                // Within this shared group, 1023 adds an extra page track and 1000
                                // clears the page speed state. Every id in the group then
                                // refreshes adView3 before registering it.
                                if (adItem.adId == 1023) {
                                    OnlineTracker.trackPage(getPageType(), "插页");
                                }

                                if (1000 == adItem.adId) {
                                    AdPageSpeedUtil.INSTANCE.clear(false, "广告插页展示");
                                }
                                refreshLockAd(adView3, adItem.adId, adItem.adDataSourceType);
                                registerAdView(adView3, adItem.adId, catalogIndex, pageIndex, pageCount, adItem.adDataSourceType);
                                break;
                            case 1006:
                                // Item 1006 follows the same refresh-then-register order, but on
                                // interactionAd.
                                refreshLockAd(interactionAd, adItem.adId, adItem.adDataSourceType);
                                registerAdView(interactionAd, adItem.adId, catalogIndex, pageIndex, pageCount, adItem.adDataSourceType);
                                break;
                            case 1008:
                                // The activity's own chapter-end ad takes precedence. The break
                                // inside this if skips the helper, so only one of the two is
                                // shown.
                                if (browserActivity.hasChapterEndAd()) {
                                    browserActivity.showChapterEndAd(getFragmentScreenName(), getBookId4(), getChapterNumber());
                                    break;
                                }
                                if (chapterEndAdHelper != null) {
                                    chapterEndAdHelper.showChapterEndAd(getFragmentScreenName(), getBookId4(), getChapterNumber());
                                }
                                break;
                            case 1009:
                                // Drops the cached chapter-end view for the one-based chapter id;
                                // the get check makes this a no-op when nothing is cached.
                                if (pageAdViews.get(realChapId) != null) {
                                    pageAdViews.remove(realChapId);
                                }
                                break;
                            case 1042:
                                if (withdrawReminderAd != null) {
                                    // Reminder data for the current chapter id is set before
                                    // exposure, so the exposure reflects this chapter.
                                    withdrawReminderAd.setData(ReadTaskManager.getInstance().getWithdrawReminder(getCurrentChapterId(), 1));
                                    withdrawReminderAd.onExpose();
                                    onReadPathHook("chapter_footer", "当前显示: 提现提醒， 对应章节是 --" + getChapterNumber());
                                }
                                break;
                            case 1016:
                                if (redEnvelopeFooter != null) {
                                    redEnvelopeFooter.onShow(getFragmentScreenName(), getBookId4(), getChapterNumber());
                                    if (redEnvelopesByChapter != null) {
                                        // Stores the footer's current task under the zero-based
                                        // catalogIndex; the 1016 hide branch empties the whole
                                        // array.
                                        redEnvelopesByChapter.put(catalogIndex, redEnvelopeFooter.getTask());
                                        onReadPathHook("RedEnvelopesTask", "记录当前显示的task: 对应章节是 --" + catalogIndex);
                                    }
                                }
                                // This log line is written even when the footer is null.
                                onReadPathHook("RedEnvelopesTask", "章尾金币红包显示出来--" + catalogIndex);
                                break;
                            case 1017:
                                // Items 1017 and 1039 only register their views and never call
                                // refreshLockAd first.
                                registerAdView(chapterEndAd, adItem.adId, catalogIndex, pageIndex, pageCount, adItem.adDataSourceType);
                                break;
                            case 1018:
                                if (bookEndView != null) {
                                    bookEndView.onShow();
                                }
                                break;
                            case 1024:
                            case 1025:
                            case 1026:
                                if (pageAdListeners != null) {
                                    // The weak reference may be absent or already collected; in
                                    // both cases the listener is skipped without error.
                                    WeakReference<PageAdListener> reference = pageAdListeners.get(this.catalogIndex);
                                    if (reference != null) {
                                        PageAdListener listener = reference.get();
                                        if (listener != null) {
                                            listener.onShow(getBookId4(), this.catalogIndex);
                                        }
                                    }
                                }
                                break;
                            case 1030:
                                if (goldReconTask != null) {
                                    if (book instanceof BaseBook && ((BaseBook) book).getTaskHelper() != null) {
                                        // The footer's task is replaced only when the helper
                                        // returns a task, the footer already holds one, and
                                        // differsFrom reports a change. A footer with a null task
                                        // keeps it. refresh and updateGoldReconTask run in every
                                        // case.
                                        DynamicTask dymicTask = ((BaseBook) book).getTaskHelper().getDynamicTask(getCurrentChapterId(), true);
                                        if (dymicTask != null) {
                                            DynamicTask task = goldReconTask.getTask();
                                            if (task != null && task.differsFrom(dymicTask)) {
                                                goldReconTask.setTask(dymicTask, false);
                                            }
                                        }
                                    }

                                    goldReconTask.refresh();
                                    updateGoldReconTask();
                                    onReadPathHook("gold_recon", "当前显示的阅读计时任务章尾: 对应章节是 --" + getChapterNumber());

                                }
                                break;
                            case 1031: // 用户30日任务
                                if (thirtyDayTaskView != null) {
                                    if (book instanceof BaseBook && ((BaseBook) book).getTaskHelper() != null) {
                                        // The task is looked up with the chapter total. setData
                                        // runs only for an active task that needUpdate accepts,
                                        // while refreshView and onExpose run whenever the view
                                        // exists.
                                        ThirtyTaskData thirtyTaskData = ReadTaskManager.getInstance().getChapterEndThirtyTask(getChapterTotal());
                                        if (thirtyTaskData != null && thirtyTaskData.isActive() && thirtyDayTaskView.needUpdate(thirtyTaskData)) {
                                            thirtyDayTaskView.setData(thirtyTaskData.amount, thirtyTaskData.monthAmount, thirtyTaskData.url, thirtyTaskData.getTaskType(), thirtyTaskData.getTaskStatus());
                                        }
                                    }
                                    thirtyDayTaskView.refreshView();
                                    thirtyDayTaskView.onExpose(getBookId4(), getChapterNumber());
                                    onReadPathHook("UserThirtyTask_jni", "当前显示的30日任务章尾: 对应章节是 --" + getChapterNumber());
                                }
                                break;
                            case 1032:
                                if (summerActivityView != null) {
                                    // The item id is always set to the book id; the welfare
                                    // exposure report needs a BaseBook with a task helper.
                                    summerActivityView.setItemId(getBookId4());
                                    if (book instanceof BaseBook && ((BaseBook) book).getTaskHelper() != null) {
                                        ((BaseBook) book).getTaskHelper().reportWelfareExpose();
                                    }
                                    onReadPathHook("chapter_footer", "暑期活动曝光: 对应章节是 --" + getChapterNumber());
                                }
                                break;
                            case 1034:
                                if (timeChallengeView != null) {
                                    // Marked showing before counting; the 1034 hide branch sets it
                                    // back to false.
                                    timeChallengeView.setShowing(true);
                                    TimeChallengeBean challengeBean = getReadBookBean();
                                    if (challengeBean != null) {
                                        // The chapter string is tested with contains against the
                                        // record for the current status (1, 2 or 3). Only an
                                        // unrecorded chapter extends that record and bumps that
                                        // status's counter key.
                                        String thisChapter = String.valueOf(getBookChapterCount());
                                        LOG.D("TimeChallengeView", "将要展示的章节：" + thisChapter);
                                        // 已展示过的章节不再重复计数
                                        if (challengeBean.getStatus() == 1) {
                                            if (!TextUtils.isEmpty(challengeNotStartChapters) && challengeNotStartChapters.contains(thisChapter)) {
                                                LOG.D("TimeChallengeView", "未开始状态展示过的章节：" + challengeNotStartChapters + " 未开始状态要展示的章节重复：" + thisChapter);

                                            } else {
                                                challengeNotStartChapters = appendIfAbsent(challengeNotStartChapters);
                                                LOG.D("TimeChallengeView", "未开始状态 展示过的章节有：" + challengeNotStartChapters);
                                                AdUtil.setTodayCount("SP_KEY_TIME_CHALLENGE_NOT_START");
                                            }
                                        } else if (challengeBean.getStatus() == 2) {
                                            if (!TextUtils.isEmpty(challengeNearEndChapters) && challengeNearEndChapters.contains(thisChapter)) {
                                                LOG.D("TimeChallengeView", "临近结束状态展示过的章节：" + challengeNearEndChapters + " 临近结束状态要展示的章节重复：" + thisChapter);

                                            } else {
                                                challengeNearEndChapters = appendIfAbsent(challengeNearEndChapters);
                                                LOG.D("TimeChallengeView", "临近结束状态展示过的章节有：" + challengeNearEndChapters);
                                                AdUtil.setTodayCount("SP_KEY_TIME_CHALLENGE_NEAR_COMPLETE");
                                            }
                                        } else if (challengeBean.getStatus() == 3) {
                                            if (!TextUtils.isEmpty(completedChapters) && completedChapters.contains(thisChapter)){
                                                LOG.D("TimeChallengeView", "已完成状态展示过的章节：" + completedChapters+"已完成状态展示的章节重复："+thisChapter);

                                            } else {
                                                completedChapters = appendIfAbsent(completedChapters);
                                                LOG.D("TimeChallengeView", "已完成展示过的章节有：" + completedChapters);
                                                AdUtil.setTodayCount("SP_KEY_TIME_CHALLENGE_COMPLETE");
                                            }
                                        }
                                        // Exposure and the presenter report happen even when the
                                        // chapter was already counted; only the counter is
                                        // deduplicated.
                                        timeChallengeView.onExpose();
                                        if (mPresenter != null) {
                                            mPresenter.reportTimeChallengeExpose(timeChallengeView.getChallengeData());
                                        }
                                    }
                                }
                                break;
                            case 1035:
                                if (improveActiveUserAd != null) {
                                    if (book instanceof BaseBook && ((BaseBook) book).getTaskHelper() != null) {
                                        // Looked up with -1L instead of the chapter total. Info is
                                        // updated only when the task is not active, the opposite
                                        // condition of the 1031 branch.
                                        ThirtyTaskData thirtyTaskData = ReadTaskManager.getInstance().getChapterEndThirtyTask(-1L);
                                        if (thirtyTaskData != null && !thirtyTaskData.isActive()) {
                                            improveActiveUserAd.updateInfoData(thirtyTaskData.formatAmount,thirtyTaskData.url);
                                        }
                                    }
                                    improveActiveUserAd.updateUI();
                                    improveActiveUserAd.onExposeEvent(getExposeInfo());
                                    onReadPathHook("UserThirtyTask_jni", "当前显示的 拉活-回流任务 章尾: 对应章节是 --" + getChapterNumber());
                                }
                                // The new-user view is exposed in this 1035 branch regardless of
                                // whether improveActiveUserAd exists.
                                if(newUserRmbView!=null){
                                    newUserRmbView.setIsShowing(true);
                                    newUserRmbView.exposeNewUserRMB();
                                    Util.setNewUserRMBChapterEndViewShowInfoToday();
                                }
                                break;
                            case 1037:
                                if (chapterEndRecommendView != null) {
                                    // The layout core is set before the interaction ad is
                                    // registered; a recommend record is then added for this book
                                    // and chapter.
                                    chapterEndRecommendView.setCore(layoutCore);
                                    chapterEndRecommendView.registerViewForInteractionAd();
                                }
                                if (chapterEndRecommendView != null) {
                                    recommendManager.addRecommendRecord(getBookId4(), getChapterNumber());
                                }
                                break;
                            case 1038:
                                // Item 1038 only logs; no exposure is sent here.
                                if (authorThanksAd != null) {
                                    LOG.D("GiftRewardsManager", "当前显示的作者感谢: 对应章节是 -- " + getChapterNumber());
                                }
                                break;
                            case 1039:
                                registerAdView(chapterEndExtraAd, adItem.adId, catalogIndex, pageIndex, pageCount, adItem.adDataSourceType);
                                break;
                            // Any adId not listed is ignored.
                            default:
                                break;
                        }
                    }
                }
                LOG.I("ad_new_onPageEventChange", "2-eventTypeOrdinal:" + eventTypeOrdinal + ",chapterIndex:" + chapterIndex + ",catalogIndex:" + catalogIndex + ",pageIndex:" + pageIndex + ",pageCount:" + pageCount + log.toString());
            } else if (eventTypeOrdinal == JNIEventCallback.EventType.EventTypeHide.value) {
                // 页面隐藏
                AdPageSpeedUtil.INSTANCE.reportEndTime(chapterIndex, pageIndex, pageDurationTracker.getReadTime());
                // Ad bar flags are reset and key touch is re-enabled on every hide, whatever the
                // page held.
                resetAdBarFlags();
                setKeyTouchEnabled(true);
                // -100 marks "no item". These values reach endAd unchanged when no ad list is
                // found.
                int jniAdViewId = -100;
                JNIAdItem[] curtPageAds = null;
                String whereAdItem = "";
                int adId = -100;
                // The list is looked up only when pageIndex is -1. For any other pageIndex it
                // stays null, the loop is skipped and endAd receives -100 for both ids.
                if (pageIndex == -1) { // pageIndex 为-1时 通过原生接口获取，取不到时用页面显示时保存的
                    curtPageAds = layoutCore.getCurtPageAdList();
                    if (curtPageAds != null) {
                        whereAdItem = "新获取";
                    } else {
                        whereAdItem = "页面显示时获取";
                        curtPageAds = this.curtPageAds;
                    }
                }
                if (!Util.isEmpty(curtPageAds)) {
                    // The first item's id and source type are kept for the endAd call after the
                    // loop.
                    adId = curtPageAds[0].adId;
                    jniAdViewId = curtPageAds[0].adDataSourceType;
                    for (JNIAdItem adItem : curtPageAds) {
                        log.append(",adId:").append(adItem.adId).append(",jniAdViewId:").append(adItem.adDataSourceType);
                        switch (adItem.adId) {
                            // 这些类型统一由 adView3 处理隐藏
                            case 1000:
                            case 1011:
                            case 1019:
                            case 1020:
                            case 1021:
                            case 1022:
                            case 1023:
                            case 1027:
                            case 1028:
                            case 1029:
                            case 1033:
                            case 1036:
                            case 1043:
                                onAdPageHide(adView3, adItem.adId, catalogIndex, pageIndex, pageCount, adItem.adDataSourceType);
                                break;
                            case 1006:
                                onAdPageHide(interactionAd, adItem.adId, catalogIndex, pageIndex, pageCount, adItem.adDataSourceType);
                                break;
                            case 1016:
                                onReadPathHook("RedEnvelopesTask", "章尾金币红包翻过去了");
                                // Clears every recorded red envelope task, not only the one for
                                // this chapter.
                                if (redEnvelopesByChapter != null) {
                                    redEnvelopesByChapter.clear();
                                }
                                break;
                            case 1040:
                                if (newUserRmbView != null) {
                                    newUserRmbView.setIsShowing(false);
                                    // The showing flag is cleared at once, but
                                    // onNewUserRmbViewHidden is posted to recommendView's queue,
                                    // so it runs after this event returns.
                                    recommendView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            BookBrowserFragment.this.onNewUserRmbViewHidden();
                                        }
                                    });
                                }
                                break;
                            case 1034:
                                if (timeChallengeView != null) {
                                    // Undoes the setShowing(true) from the show branch before
                                    // calling onHidden.
                                    timeChallengeView.setShowing(false);
                                    timeChallengeView.onHidden();
                                }
                                break;
                            case 1037:
                                if (chapterEndRecommendView != null) {
                                    chapterEndRecommendView.onPageHide();
                                }
                                break;
                            case 1018:
                                if (bookEndView != null) {
                                    bookEndView.onHide();
                                }
                                break;
                            case 1024:
                            case 1025:
                            case 1026:
                                if (pageAdListeners != null) {
                                    // Uses the catalogIndex saved on the last show, not this hide
                                    // event's parameter.
                                    WeakReference<PageAdListener> reference = pageAdListeners.get(this.catalogIndex);
                                    if (reference != null) {
                                        PageAdListener listener = reference.get();
                                        if (listener != null) {
                                            listener.onHide(this.catalogIndex);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // endAd is notified on every hide, with the first item's ids or the -100 markers.
                onAdPageHide(endAd, adId, catalogIndex, pageIndex, pageCount, jniAdViewId);
                LOG.I("ad_new_onPageEventChange", "3-eventTypeOrdinal:" + eventTypeOrdinal + ",chapterIndex:" + chapterIndex + ",catalogIndex:" + catalogIndex + ",pageIndex:" + pageIndex + ",pageCount:" + pageCount + ",whereAdItem:" + whereAdItem + log.toString());
            }
        } catch (Exception e) {
            // Any failure in either branch abandons the rest of that event's handling. The stack
            // trace is logged, sent through TryCrashTrace and CrashReporter, and not rethrown to
            // the caller.
            String error = Log.getStackTraceString(e);
            LOG.E("event_type_page_event_change", error);
            new TryCrashTrace("event_type_page_event_change", error).report(false);
            CrashReporter.report(getHandler(), e);
        }
    }

}

/*
 * Keeps the reading screen in step with broadcast events: handlerReceive checks each intent's
 * action string and updates the open book's ideas, chapter comments, paragraph emoji reactions,
 * membership unlocks, recharge follow-ups and ad-free reading time. Most cases first compare the
 * broadcast's book id with the open book's id, so events for other books are ignored. Idea events
 * go through the local DAO or DBAdapter, then the book object and IdeaManager (uploading only
 * non-private ideas), then an infobar refresh or scheduleRefresh2. The ad-free time cases use
 * adDialogFlag to choose between the floating FreeAdNotificationLayout and the AdUtil dialog
 * paths.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.TextView;
import com.dj.qinxian.comment.CommentResult;
import com.dj.qinxian.db2.ParagraphIdeaDao;
import com.dj.qinxian.db2.PercentIdeaDao;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterView;
import com.torbedor.iReader.read.TtsNew.bean.ExemptAdTimeInfo;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.task.dialog.ContinueExemptAdDialog;
import com.torbedor.iReader.read.ui.bean.LannoRiaBean;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.chap.ChapterEndingManager;
import com.torbedor.iReader.read.ui.manager.TtsFreeTimeDialogManager;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.ReadView;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Source of ParagraphExpression objects; the emoji-like case asks it for one by chapter and
     * paragraph id, passing true.
     */
    private ChapterPresenter chapterIndexTracker;
    IdeaManager ideaManager;
    public AbsBook book;
    public LayoutCore layoutCore;
    private PreferWindow chapDownloadManager;
    private ChapterEndingManager mChapterEndingManager;
    ReadProgressHelper readProgressHelper;
    /**
     * View whose chapter comments are redrawn when a chapter comment broadcast carries the same
     * chapter id as its getChapterId().
     */
    private ReadView commentChapter;
    private ChapFooterView chapFooter;
    /**
     * Its feeUnit is passed to RewardVideoHelper for the download reward video; 0 is used when
     * this is null.
     */
    private LannoRiaBean lannoRiaBean;

    /**
     * Picks the ad-free time display path: when true, freeAdNotification and
     * AdUtil.updateNoAdTimeNew are used; when false, AdUtil.updateNoAdTime and the dialog-title
     * update are used.
     */
    private boolean adDialogFlag;
    /**
     * Set to true when the membership page callback comes from the book download source.
     */
    private boolean isDownloadVideoRequested;
    private boolean bookOpened;
    private boolean menuShowing;
    private boolean needRefreshOnResume;
    /**
     * Paired with pendingChapterId after a recharge: the fee page opens for pendingChapterId only
     * when the recharge type extra equals this value.
     */
    private String pendingBookId;
    private String pendingChapterId;
    String openSource;
    private String readFrom;

    private int autoBuyUnit;

    int chapterIndex2 = -1;

    private Time readTime2 = new Time();

    private TextView countText;

    private ColdBook coldBook;
    /**
     * Cached highlight; it is reset when a deleted paragraph idea has the same unique value.
     */
    private BookHighLight bookHighLight;//本地划线想法对象
    private ExemptAdTimeInfo exemptAdTimeInfo;//免广告阅读时长
    private ContinueExemptAdDialog continueExemptAdDialog;//免广告阅读时长弹窗
    /**
     * Receives the download chapter count taken from the reward video data in the membership
     * callback case.
     */
    private TtsFreeTimeDialogManager ttsFreeTimeManager = new TtsFreeTimeDialogManager();
    /**
     * Only shown or hidden while adDialogFlag is true.
     */
    private FreeAdNotificationLayout freeAdNotification;

    /**
     * Receives follow-state changes keyed by user name.
     */
    private ReadPageContainer adPresenter2;


    /**
     * Dispatches one broadcast by its action. A null intent or an empty action returns at once.
     * Each case reads its own extras, with defaults such as -1 for ids and 0 for counts.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            // Percent idea deletion: the bean is found by its unique value. needUpload is cleared
            // before the book drops it, public ideas are sent with false (the delete counterpart
            // of the publish case's true), and the infobar is repainted. Nothing happens if the
            // DAO has no match.
            case "dj.action.topic.PERCENT.idea.del": {
                //百分比想法
                String bookId = intent.getStringExtra("param_comment_book_id");
                String unique2 = intent.getStringExtra("param_comment_idea_unique");
                if (TextUtils.equals(bookId, getBookIdString())) {
                    PercentIdeaBean bean = PercentIdeaDao.getInstance().query(unique2);
                    if (bean != null) {
                        bean.needUpload = false;
                        book.deleteIdea(bean);
                        if (!bean.isPrivate()) {
                            ideaManager.uploadIdea(bean, false);
                        }
                        layoutCore.onRefreshInfobar();
                    }
                }
                break;
            }
            case "dj.action.topic.PERCENT.idea.publish": {
                //百分比想法
                String bookId2 = intent.getStringExtra("param_comment_book_id");
                int chapterId2 = intent.getIntExtra("param_comment_chap_id", -1);
                // Missing extras give percent 0 and chapter id -1; the bean is still built with
                // those values.
                float percent = intent.getFloatExtra("param_percent", 0);
                if (TextUtils.equals(bookId2, getBookIdString())) {
                    PercentIdeaBean bean = new PercentIdeaBean();
                    bean.needUpload = false;
                    bean.bookId = getBookId();
                    bean.percent = percent;
                    bean.chapterId = chapterId2;
                    bean.positionS = intent.getStringExtra("ideaPosStart");
                    bean.positionE = intent.getStringExtra("ideaPosEnd");
                    // The style field takes the server time, or the phone time when the server
                    // time cannot be had.
                    bean.style = PluginRely.getServerTimeOrPhoneTime();
                    bean.chapterName = intent.getStringExtra("chapterName");
                    bean.remark = intent.getStringExtra("param_comment_content");
                    bean.unique = intent.getStringExtra("param_comment_idea_unique");
                    // noteType falls back to 2 when the extra is absent; the paragraph publish
                    // case uses the same default.
                    bean.noteType = intent.getIntExtra("noteType", 2);
                    bean.summary = intent.getStringExtra("summary");

                    // Order matters: the idea is uploaded if public, then added to IdeaManager and
                    // persisted, and the infobar refresh comes last so the new idea is already in
                    // memory when it repaints.
                    if (!bean.isPrivate()) {
                        ideaManager.uploadIdea(bean, true);
                    }

                    ideaManager.addPercentIdea(bean);
                    PercentIdeaDao.getInstance().insert(bean);
                    layoutCore.onRefreshInfobar();

                }
                break;
            }
            case "dj.action.topic.paragraph.idea.del": {
                // 自己想法
                String bookId = intent.getStringExtra("param_comment_book_id");
                String unique = intent.getStringExtra("param_comment_idea_unique");
                if (TextUtils.equals(bookId, getBookIdString())) {
                    // The highlight is looked up by book id and unique value. Even when none is
                    // found, the cached field may still be reset and a page refresh is always
                    // scheduled for the matching book.
                    BookHighLight bookHighlight = DBAdapter.getInstance().queryHighLightByUnique(getBookId(), unique);
                    if (bookHighlight != null) {
                        bookHighlight.needUpload = false;
                        book.deleteIdea(bookHighlight);
                        if (!bookHighlight.isPrivate()) {
                            ideaManager.uploadIdea(bookHighlight, false);
                        }
                    }
                    // The cached field is compared by unique value, so a deleted idea stops being
                    // the current highlight.
                    if (bookHighLight != null && TextUtils.equals(unique, bookHighLight.unique)) {
                        resetBookHighLight();
                    }
                    scheduleRefresh2();
                }
                break;
            }
            case "dj.action.topic.paragraph.idea.publish": {
                // 自己想法
                String bookId = intent.getStringExtra("param_comment_book_id");
                if (TextUtils.equals(bookId, getBookIdString())) {
                    int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
                    int paragraphId = intent.getIntExtra("param_paragraph_id", -1);
                    String content = intent.getStringExtra("param_comment_content");
                    String unique = intent.getStringExtra("param_comment_idea_unique");
                    String ideaPosStart = intent.getStringExtra("ideaPosStart");
                    String ideaPosEnd = intent.getStringExtra("ideaPosEnd");
                    String chapterName = intent.getStringExtra("chapterName");
                    String summary = intent.getStringExtra("summary");
                    int paragraphOffset = intent.getIntExtra("paragraphOffset", 0);
                    final int noteType = intent.getIntExtra("noteType", 2);

                    // This local variable shadows the bookHighLight field; the field is not
                    // changed in this case.
                    BookHighLight bookHighLight = new BookHighLight();
                    bookHighLight.needUpload = false;
                    bookHighLight.bookId = book.getBookItem().mID;
                    bookHighLight.positionS = ideaPosStart;
                    bookHighLight.positionE = ideaPosEnd;
                    bookHighLight.summary = summary;
                    bookHighLight.remark = content;
                    bookHighLight.color = MineRely.getHighLightColor();
                    bookHighLight.unique = unique;
                    // The row id from the insert gates everything below. Traced: notesId -1 skips
                    // the manager update, upload, refresh and paragraph insert; notesId 0 passes
                    // the != -1 check but not the id > 0 check, so no ParagraphIdeaDao row is
                    // written.
                    long notesId = DBAdapter.getInstance().insertHighLight(bookHighLight);
                    bookHighLight.id = notesId;

                    ParagraphIdeaBean idea = new ParagraphIdeaBean();
                    // The paragraph idea is tied to its highlight both through mIdea and through
                    // notesId.
                    bookHighLight.mIdea = idea;
                    idea.chapterId = chapterId;
                    idea.paragraphId = paragraphId;
                    idea.paragraphOffset = paragraphOffset;
                    idea.notesId = notesId;
                    idea.chapterName = chapterName;
                    idea.noteType = noteType;

                    if (ideaManager != null && notesId != -1) {
                        ideaManager.updateHighLight(bookHighLight);
                        if (!bookHighLight.isPrivate()) {
                            ideaManager.uploadIdea(bookHighLight, true);
                        }
                        scheduleRefresh2();

                    }

                    if (bookHighLight.id > 0) {
                        ParagraphIdeaDao.getInstance().insert(bookHighLight.mIdea);
                    }
                }
                break;
            }
            case "dj.action.tts.install":
                break;
            case "dj.action.emoji.paragraph.like": {
                // 段评点赞
                if (intent.getIntExtra("param_comment_book_id", -1) == getBookId()) {
                    int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
                    int paragraphId = intent.getIntExtra("param_paragraph_id", -1);
                    int emojiId = intent.getIntExtra("param_emoji_id", -1);
                    int emojiNumUser = intent.getIntExtra("param_emoji_num_user", 0);
                    int emojiNumClick = intent.getIntExtra("param_emoji_num_click", 0);

                    ParagraphExpression expression = chapterIndexTracker.getParagraphExpression(chapterId, paragraphId, true);
                    // Choosing the emoji that is already active changes nothing, so the case ends
                    // without a refresh.
                    if (expression.mActiveEmojiId == emojiId) {
                        break;
                    }

                    // The user's earlier choice is withdrawn first. Example: the old active emoji
                    // with clickNum 10 and userNum 1 becomes clickNum 9 and userNum 0; the new
                    // emoji then takes the broadcast counts as they are, without adding to them.
                    ParagraphExpression.EmojiNum num = expression.getActiveEmojiNum();
                    if (num != null) {
                        num.clickNum -= num.userNum;
                        num.userNum = 0;
                    }
                    ParagraphExpression.EmojiNum num1 = expression.getEmojiNum(emojiId);
                    num1.clickNum = emojiNumClick;
                    num1.userNum = emojiNumUser;
                    expression.mActiveEmojiId = emojiId;
                    scheduleRefresh2();
                }
                break;
            }
            case "dj.action.topic.chap.comment.publish": {
                //段评评论
                String bookId = intent.getStringExtra("param_comment_book_id");
                int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
                // param_json is parsed with CommentResult.parse and stored as this chapter's
                // comment data.
                String data = intent.getStringExtra("param_json");

                if (TextUtils.equals(bookId, getBookIdString())) {
                    ((BaseBook) book).getIdeaStore().setComment(chapterId, CommentResult.parse(data));
                    // Only a view that shows the same chapter is redrawn; other chapters pick up
                    // the stored data later.
                    if (commentChapter != null && commentChapter.getChapterId() == chapterId) {
                        ((BaseBook) book).getIdeaStore().refreshComment(chapterId, commentChapter);
                    }
                    // 更新小书评
                    if (getRealChapterId() == chapterId) {
                        // The static comment count used by infobar painting is replaced only when
                        // the reader is on that chapter, then the infobar is repainted.
                        JNIPaintInfobar.replaceChapterCommentNum = ((BaseBook) book).getIdeaStore().getCommentNum(chapterId);
                        layoutCore.onRefreshInfobar();
                    }
                }
                break;
            }
            case "dj.action.topic.chap.comment.del": {
                //段评评论删除
                String bookId = intent.getStringExtra("param_comment_book_id");
                int chapterId = intent.getIntExtra("param_comment_chap_id", -1);
                String commentId = intent.getStringExtra("param_comment_topic_id");

                if (TextUtils.equals(bookId, getBookIdString())) {
                    ((BaseBook) book).getIdeaStore().removeComment(chapterId, commentId);
                    if (commentChapter != null && commentChapter.getChapterId() == chapterId) {
                        ((BaseBook) book).getIdeaStore().refreshComment(chapterId, commentChapter);
                    }
                    // 更新小书评
                    if (getRealChapterId() == chapterId) {
                        JNIPaintInfobar.replaceChapterCommentNum = ((BaseBook) book).getIdeaStore().getCommentNum(chapterId);
                        layoutCore.onRefreshInfobar();
                    }
                }
                break;
            }
            case "dj.action.topic.book.comment.publish": {
                //全书评论
                mPresenter.refreshComments(true);
                refreshBottomWidget();
                break;
            }
            case "dj.action.follow.user.state": {
                //用户关注状态
                boolean currentFollow = intent.getBooleanExtra("param_follow_state", false);
                String userName = intent.getStringExtra("param_user_name");
                // Broadcasts with an empty user name are ignored.
                if (adPresenter2 != null && !TextUtils.isEmpty(userName)) {
                    adPresenter2.updateFollowState(userName, currentFollow);
                }
                break;
            }
            case "action_recharge_result": {
                //充值回调
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRechargeSuccess = intent.getBooleanExtra("param_recharge_result", false);
                        String rechargeType = intent.getStringExtra("param_recharge_type");
                        if (isRechargeSuccess && rechargeType.equals(pendingBookId) && !TextUtils.isEmpty(pendingChapterId)) {
                            ActivityFee.startFee(getActivity(), pendingChapterId);
                        }
                    }
                }, 300);
                break;
            }
            case "dj.action.redenvelopes.withdraw": {
                //阅读器现金红包领取
                if (mPresenter != null && mPresenter.isViewAttached()) {
                    RedEnvelopesDataManager.getInstance().markCompleted();
                    if (chapFooter != null) {
                        chapFooter.setNightMode(PluginRely.getEnableNight());
                    }
                }
                break;
            }
            case "com.torbedor.iReader.dj.VipH5Callback": {
                // 会员页面回调
                String type = intent.getStringExtra("source_detail");
                // For the download source, the reward video data is fetched with the chapter fee
                // unit. The chapter count is stored, and onVideoCallback runs only when
                // download_detail is present. The break below skips the ad refresh even when the
                // data is null.
                if (!TextUtils.isEmpty(type) && "book_download".equals(type)) {
                    isDownloadVideoRequested = true;
                    Bundle data = RewardVideoHelper.getVideoData("VIDEOFREE", "VIDEODOWNLOAD",
                            lannoRiaBean != null ? lannoRiaBean.feeUnit : 0);
                    if (data != null) {
                        ttsFreeTimeManager.setDownloadChapterNum(data.getInt("param_get_down_chap_num"));
                        Bundle params = intent.getBundleExtra("download_detail");
                        if (params != null) {
                            onVideoCallback("VIDEODOWNLOAD", params);
                        }
                    }
                    break;
                }

                // Other sources refresh the ad views when showExemptAdEntryCheck(false) passes;
                // otherwise the read mode settings are applied again.
                if (showExemptAdEntryCheck(false)) {
                    refreshAdViews();
                } else {
                    applyReadModeSettings();
                }
                break;
            }
            case "com.torbedor.iReader.dj.privilegeBroadCast": {
                // Privilege changes ask for the book's unlock status again before the ad views are
                // refreshed.
                requestUnlockStatus(getBookId());
                refreshAdViews();
                break;
            }
            case "com.torbedor.iReader.dj.unlockprivilegeBroadCast": {
                //会员中心 统一广播
                LOG.D("membership_account", "------进入广播直接请求后端数据-----");
                requestUnlockStatus(getBookId());
                if (mPresenter != null && mPresenter.isViewAttached()) {
                    if (AppVipHelper.getInstance().isVip(false)) {
                        // The next index is taken now, before posting. Example: at chapter index
                        // 5, onUnlockSuccess(40, 6) runs on the handler. This happens only for VIP
                        // users while the view is attached.
                        int nextChapterIndex = book.getChapterIndex() + 1;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onUnlockSuccess(40, nextChapterIndex);
                            }
                        });
                    }
                }
                break;
            }
            case "action_exempt_ad_read_time_on_tick": //免广阅读时长定时广播
            case "action_exempt_ad_read_time_on_finish": { //免广阅读时长用尽广播
                // Both actions share this code; a tick time of 0 (also the default when the extra
                // is missing) is treated as the countdown having ended.
                long tickTime = intent.getLongExtra("param_exempt_ad_read_time_tick_time", 0);

                // At zero, the no-time dialog and the entry with value 0 appear only if the fixed
                // entrance check on exemptAdTimeInfo passes.
                if (tickTime == 0 && ExemptAdTimeInfo.isShowFixedEntrance("倒计时结束", exemptAdTimeInfo)) {
                    AdUtil.showNoAdTimeDialog(adDialogFlag, "DIALOG_TYPE_EXEMPT_AD_NO_TIME", getBookIdString(), "无广告阅读时长已用完");
                    showExemptAdEntry(0);
                }
                if (adDialogFlag) {
                    updateFreeAdCountdown(tickTime);
                    AdUtil.updateNoAdTimeNew(tickTime);
                } else {
                    AdUtil.updateNoAdTime(tickTime);
                }
                // The formatted time is used both for the log and for an open continue dialog,
                // which is updated only while it is showing.
                String timeFormat2 = AdUtil.getTimeFormat2(tickTime);
                LOG.I("[EXEMPT_AD_TIME]", "更新倒计时"+ timeFormat2);
                if (continueExemptAdDialog != null && continueExemptAdDialog.isShowing()) {
                    continueExemptAdDialog.updateTime(timeFormat2);
                }
                break;
            }
            case "action_no_pop_tip_window":
                // 隐藏悬浮窗
                if (adDialogFlag) {
                    if (freeAdNotification != null) {
                        freeAdNotification.setShown(false);
                    }
                }
                break;
            case "action_exempt_ad_read_time_title": {
                // [DJ_FREE_AD_ENTRANCE] 账户时长变化的广播
                String from = intent.getStringExtra("no_ad_time_from");

                if (PluginRely.isDebuggable()) {
                    LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 账户发生时长变化，变化来源 " + from);
                }

                if (adDialogFlag) {
                    // A time change whose source equals "赠送" does not show the notification again;
                    // any other source does.
                    if (!"赠送".equals(from)) {
                        if (freeAdNotification != null) {
                            freeAdNotification.setShown(true);
                        }
                    }
                } else {
                    AdUtil.updateNoAdTimeDialogTitle(from);
                }
                break;
            }
            case "action_remove_page_ad": {
                // The send status changes only when no pop-up window is pending.
                if (exemptAdTimeInfo != null && !exemptAdTimeInfo.needPopWindow) {
                    exemptAdTimeInfo.changeSendStatus();
                }
                // While isLoading() holds, checkNoAdTime("") runs and the case ends before
                // hideNoAdTips; otherwise the tips are hidden at once.
                if (isLoading()) {
                    checkNoAdTime("");
                }
                if (isLoading()) {
                    checkNoAdTime("");
                    break;
                }
                hideNoAdTips();
                break;
            }
            // 误触赠送免广告时长提示
            case "action_show_gift_no_ad_time_dialog": {
                String bookId2 = intent.getStringExtra("param_no_ad_time_book_id");
                int misTourchGiftTime = intent.getIntExtra("param_mis_touch_gift_time", 0);
                // The equals call on the open book's id string gives false for a missing extra.
                // When the continue-gift-days check passes, this only stores the gift time and
                // sets the window flag; the window is not shown here.
                if (getBookIdString().equals(bookId2)) {
                    if (exemptAdTimeInfo != null && exemptAdTimeInfo.isMeetContinueGiftDays("误触赠送免广告时长")) {
                        exemptAdTimeInfo.misTouchGiftTimeNum = misTourchGiftTime;
                        exemptAdTimeInfo.needShowMisTouchGiftTimeWindow = true;

                    }
                }
                break;
            }
            case "action_showorupdate_continue_watch_video_dialog": {
                // 显示或者更新看视频得免广告时长浮窗
                if (mPresenter == null || !mPresenter.isViewAttached()) break;
                Bundle bundle = AdUtil.getContinueWatchVideoForAdTimeInfo();
                if (bundle == null) return;
                bundle.putString("param_source", intent.getStringExtra("param_source"));

                if (freeAdNotification != null) {
                    // The floating notification is hidden before the video dialog is shown or
                    // updated. The source extra is copied into the bundle so the dialog receives
                    // it.
                    freeAdNotification.setShown(false);
                }

                trackReadContent("续时长");

                AdUtil.updateOrShowContinueWatchVideoDialog(getBookIdString(), bundle);
                break;
            }
        }
    }

}

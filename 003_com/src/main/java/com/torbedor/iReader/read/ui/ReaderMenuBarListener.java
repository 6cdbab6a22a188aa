/*
 * Dispatches taps on the reader's top menu bar, keyed by resource id, to the fragment held by the
 * shared ReadMenuShowTask. The actions include bookmarks, the chapter list, the more-menu popup,
 * text-to-speech, rewards, the shelf and downloads. Each handled branch reads or changes fields of
 * task.fragment directly, so its book, layout core and book view must be set before a tap arrives.
 * Several branches first dismiss the open window through the fragment's WindowControl. They then
 * post a follow-up Runnable on the fragment's handler after a fixed delay, passing this listener.
 * Analytics events are sent alongside most actions.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.vellelor.iReader.ui.activity.AdSwitchConfig;
import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.dj.guaman.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicFragmentFactory;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsUtils;
import com.torbedor.iReader.read.util.ReadEventStatistics;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushSwitch;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;

class ReaderMenuBarListener implements ListenerMenuBar {
    /**
     * The Runnables, popups and callbacks created below receive this listener, and task is the
     * only link they share back to the fragment.
     */
    final ReadMenuShowTask task;

    ReaderMenuBarListener(ReadMenuShowTask task) {
        this.task = task;
    }

    @Override
    public void onMenuBar(int index, int resId, int offsetY, int duration) {
        boolean isNight = task.fragment.isNightMode();
        // delay is 1 when night mode is on or the menu is still animating, otherwise 0. Only case
        // 9 reads it, turning 1 into a 300 ms wait before speech starts.
        int delay = (isNight || task.fragment.isMenuAnimating()) ? 1 : 0;
        switch (resId) {
            case 1:
                BEvent.event("bkmu01");
                task.fragment.trackReadMenuEvent("阅读页菜单", "返回");
                ((BaseFragment) task.fragment).mControl.dissmiss(index);
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                task.fragment.getHandler().postDelayed(new ShareSiteListenerPlaceholder(this), 150L);
                return;
            case 2:
                BEvent.event("bkmu02");
                task.fragment.openChapterList();
                break;
            case 3:
                // Bookmarks cannot be placed on an HTML fee page, so the user gets a toast and
                // nothing else happens.
                if (task.fragment.mLayoutCore.isHtmlFeePageCur()) {
                    APP.showToast(R.string.book_pre_read_book_mark);
                    return;
                }
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                // An existing mark on this page is reported with the same failure toast as a
                // failed add, so adding never creates a duplicate.
                if (task.fragment.mBook.hasBookMarkAt(null, 0.0f, 0.0f)) {
                    APP.showToast(task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                } else if (task.fragment.mBook.addBookMark(null, 0.0f, 0.0f)) {
                    if (task.fragment.mBookView != null) {
                        // The view keeps its own copy of the mark list, so it is reloaded from the
                        // book after a successful add.
                        task.fragment.mBookView.setBookMarks(task.fragment.mBook.getBookMarkList());
                    }
                    // The page is redrawn unless effect mode is 3 on a single-page layout. For
                    // example, mode 3 with two pages still refreshes.
                    if (task.fragment.mLayoutCore.getcurrentEffectMode() != 3 || task.fragment.mLayoutCore.isTwoPage()) {
                        task.fragment.mLayoutCore.onRefreshPage(false);
                    }
                } else {
                    APP.showToast(task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                }
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                return;
            case 4: {
                task.fragment.onMoreMenuClick();
                task.fragment.trackEvent("负一屏", "更多");
                ReadEventStatistics.trackExposure("19-202-300-401-502-e", task.fragment.getBookIdStr(), "reading_interact");
                // The popup width is 136 dp converted to pixels for the current screen density.
                int menuWidth = Util.dipToPixel(APP.getAppContext(), 136);
                MoreMenuPopup moreMenu = new MoreMenuPopup(task.fragment.mBook);
                boolean rewardEnabled = task.fragment.isRewardEnabled();
                boolean showRewardDot;
                // The reward red dot shows only when rewards are enabled, a gift manager exists,
                // and the MORE_REWARDS guide is not yet complete. Case 41 completes that guide, so
                // the dot disappears after the first reward tap.
                if (rewardEnabled && task.fragment.mGiftRewardsManager != null) {
                    if (!task.fragment.mGiftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                        showRewardDot = true;
                    } else {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                        showRewardDot = false;
                    }
                } else {
                    showRewardDot = false;
                }
                FragmentActivity activity = task.fragment.getActivity();
                WindowControl control = ((BaseFragment) task.fragment).mControl;
                AbsBook book = task.fragment.mBook;
                // A book counts as online when it is not local, its over-status is 0 and its book
                // id is non-zero. A null book yields false.
                boolean isOnlineBook = book != null && !book.isLocalBook()
                        && task.fragment.mBook.getBookItem().mBookOverStatus == 0
                        && task.fragment.mBook.getBookItem().mBookID != 0;
                moreMenu.show(activity, control, this, isOnlineBook, task.fragment.mRemindEnabled, true, true,
                        duration, menuWidth, task.fragment.mBookView.currPageIsHasBookMark(), true, rewardEnabled,
                        showRewardDot);
                // The listener is set after show, so the popup's item taps are routed through
                // MoreMenuListener, which wraps this listener.
                moreMenu.setMenuListener(new MoreMenuListener(this));
                SensorsDataHelper.trackOperationWhileReading(task.fragment.getBookIdStr(), "book", "顶部菜单操作", "...菜单");
                return;
            }
            case 6:
                ((BaseFragment) task.fragment).mControl.dissmiss(index);
                ((OrderPresenter) task.fragment.mPresenter).showBatchOrder();
                return;
            case 8: {
                AbsBook book = task.fragment.mBook;
                // The book's recent-count key is reset to 0 before the circle opens, but only for
                // a positive book id. For example, id 42 writes 0 under "circle_recent_count42".
                if (book != null && book.getBookItem() != null && task.fragment.mBook.getBookItem().mBookID > 0) {
                    SPHelper.getInstance().setInt("circle_recent_count" + task.fragment.mBook.getBookItem().mBookID, 0);
                }
                task.fragment.openBookCircle();
                return;
            }
            case 9:
                // Without privacy consent, the dialog is shown and the branch stops; its two
                // callbacks take over from there.
                if (!AdSwitchConfig.isPrivacyAgreed()) {
                    PrivacyDialogUtil.INSTANCE.showPrivacyDialog(task.fragment.mActivity, new LaunchCallback(this), new PrivacyPolicyToastCallback(this));
                    return;
                }
                SensorsDataHelper.trackPageClick("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
                // If a menu window is showing, it is dismissed through the window control.
                // Otherwise the read menu closes without animation so speech does not start under
                // a moving menu.
                if (task.fragment.isMenuWindowShowing(false)) {
                    ((BaseFragment) task.fragment).mControl.dissmiss(index);
                } else {
                    task.fragment.mReadMenu.closeWithoutAnimation();
                }
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                int delayTime = delay != 0 ? 300 : 0;
                task.fragment.getHandler().postDelayed(new TtsStartTask(this), delayTime);
                return;
            case 10:
                BEvent.event("check_issues");
                task.fragment.showReportIssue(index);
                return;
            case 11:
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                return;
            case 12:
                ArrayMap<String, String> pos = new ArrayMap<>();
                pos.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                pos.put("bid", String.valueOf(task.fragment.mBook.getBookItem().mBookID));
                // The chapter index is sent 1-based: a current index of 4 is reported as "5".
                pos.put("cid", String.valueOf(task.fragment.mLayoutCore.getChapIndexCur() + 1));
                pos.put("type", "book");
                BEvent.event("bkReward", pos);
                // The URL is the base reward URL followed directly by the book id and fixed query
                // parameters. For example, id 1234 gives URL_BOOK_REWARD +
                // "1234&pk=client_reReward&type=book".
                String rewardUrl = URL.URL_BOOK_REWARD + task.fragment.mBook.getBookItem().mBookID + "&pk=client_reReward&type=book";
                EntranceRouter.openUrl(task.fragment.getActivity(), rewardUrl, false, false);
                return;
            case 14:
                // Hiding only flips the stored switch and redraws. Case 15 also reloads ideas,
                // starting from the current chapter index plus one.
                SPHelper.getInstance().setIdeaSwitch(false);
                task.fragment.refreshIdeas();
                SensorsDataHelper.trackOperationWhileReading(task.fragment.getBookIdStr(), "book", "顶部...菜单操作", "隐藏想法");
                ReadEventStatistics.trackMenuItem(task.fragment.getBookIdStr(), "hide_idea");
                return;
            case 15:
                SPHelper.getInstance().setIdeaSwitch(true);
                task.fragment.mIdeaManager.loadIdeas(task.fragment.mCurChapterIndex + 1, task.fragment.mIdeaLoadListener);
                task.fragment.refreshIdeas();
                SensorsDataHelper.trackOperationWhileReading(task.fragment.getBookIdStr(), "book", "顶部...菜单操作", "显示想法");
                ReadEventStatistics.trackMenuItem(task.fragment.getBookIdStr(), "show_idea");
                return;
            case 16: {
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                ArrayList<BookMark> curPageMarks = new ArrayList<>();
                // Only marks whose stored position falls inside the current page are collected. If
                // two of five marks lie on this page, just those two are deleted.
                for (BookMark mark : task.fragment.mBookView.getBookMarks()) {
                    if (task.fragment.mLayoutCore.isPositionInCurPage(mark.mPositon)) {
                        curPageMarks.add(mark);
                    }
                }
                if (curPageMarks.size() > 0) {
                    // On success the same marks are removed from the view's list. On failure the
                    // view reloads the book's full list so both stay in step.
                    if (task.fragment.mBook.deleteBookMarks(curPageMarks)) {
                        task.fragment.mBookView.getBookMarks().removeAll(curPageMarks);
                        task.fragment.onBookMarksDeleted(curPageMarks);
                    } else {
                        task.fragment.mBookView.setBookMarks(task.fragment.mBook.getBookMarkList());
                    }
                    // The same refresh rule as adding a mark applies: skip only for effect mode 3
                    // on a single page.
                    if (task.fragment.mLayoutCore.getcurrentEffectMode() != 3 || task.fragment.mLayoutCore.isTwoPage()) {
                        task.fragment.mLayoutCore.onRefreshPage(false);
                    }
                }
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                return;
            }
            case 17:
                SensorsDataHelper.trackOperationWhileReading(task.fragment.getBookIdStr(), "book", "顶部...菜单操作", "书籍详情");
                Bundle bundle = new Bundle();
                bundle.putString("bookid", task.fragment.getBookIdStr());
                bundle.putString("previous_page", "阅读页菜单");
                bundle.putBoolean("argument_is_from_read_page", true);
                // The detail page is told whether the shelf add came from the reading page, so it
                // can handle that case itself.
                bundle.putBoolean("argument_is_add_shelf_from_page", task.fragment.isAddShelfFromPage());
                DynamicFragmentFactory.startFragment(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                return;
            case 18:
                ((BaseFragment) task.fragment).mControl.dissmiss(index);
                // When the book was added to the shelf from the page, only the flag, the
                // recommendation fix and a success toast are applied. The add call, subscription
                // and tracking below are skipped.
                if (task.fragment.isAddShelfFromPage()) {
                    task.fragment.mAddedToShelf = true;
                    ChapterRecBookManager.getInstance().fixAddShelf(task.fragment.getBookId(), true);
                    APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                    return;
                }
                task.fragment.addToBookShelf();
                // A subscription is requested only when the book is not already subscribed and
                // subscribing is allowed.
                if (!task.fragment.isSubscribed() && task.fragment.canSubscribe()) {
                    PluginRely.subscribeBook(task.fragment.getBookId());
                }
                task.fragment.mAddedToShelf = true;
                task.fragment.trackEvent("负一屏", "加入书架");
                ChapterRecBookManager.getInstance().fixAddShelf(task.fragment.getBookId(), true);
                SensorsDataHelper.trackOperationWhileReading(task.fragment.getBookIdStr(), "book", "顶部菜单操作", "加入书架");
                SensorsDataHelper.trackJoinBookshelf(task.fragment.getBookTrackInfo(), true, "阅读页菜单");
                ReadEventStatistics.trackMenuItem(task.fragment.getBookIdStr(), "add_bookcase");
                return;
            case 21:
                // Not being logged in starts a login and stops here; the user must tap again
                // afterwards.
                if (!PluginRely.isLoginSuccess()) {
                    PluginRely.login(task.fragment.getActivity());
                    return;
                }
                // Permission is requested only when push is off and reminders are currently
                // disabled. If either is on, the reminder state is simply toggled.
                if (!PushSwitch.isOpen() && !task.fragment.mRemindEnabled) {
                    task.fragment.requestRemindPermission();
                    return;
                }
                task.fragment.toggleUpdateRemind();
                return;
            case 22:
                task.fragment.showShareMenu();
                return;
            case 23:
                ((BaseFragment) task.fragment).mControl.dissmiss(index);
                ((OrderPresenter) task.fragment.mPresenter).showBuyDialog();
                return;
            case 24:
                ((BaseFragment) task.fragment).mControl.dissmiss(index);
                task.fragment.trackEvent("负一屏", "下载");
                SensorsDataHelper.trackOperationWhileReading(task.fragment.getBookIdStr(), "book", "顶部菜单操作", "下载");
                task.fragment.downloadBook();
                return;
            case 25:
                Intent intent = new Intent(task.fragment.getActivity(), ActivityTestJie.class);
                task.fragment.startActivity(intent);
                return;
            case 38:
                ((BaseFragment) task.fragment).mControl.dissmiss(index);
                task.fragment.showFeedback();
                return;
            case 39:
                ((BaseFragment) task.fragment).mControl.dissmiss(index);
                if (task.fragment.mPendingItem != null) {
                    task.fragment.openPendingItem(task.fragment.mPendingItem);
                }
                return;
            case 40:
                ((BaseFragment) task.fragment).mControl.dissmiss(index);
                // Writing a review is deferred 200 ms so the window dismissal can run first.
                task.fragment.getHandler().postDelayed(new WriteReviewTask(this), 200L);
                return;
            case 41:
                // With no network, a toast is shown and neither the guide nor the gift panel is
                // touched.
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                // The first reward tap marks the MORE_REWARDS guide complete. Later taps only log
                // that it was already done.
                if (task.fragment.isRewardEnabled() && task.fragment.mGiftRewardsManager != null) {
                    if (task.fragment.mGiftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    } else {
                        LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
                        task.fragment.mGiftRewardsManager.completeGuide(GiftRewardsManager.GuideScene.MORE_REWARDS, true);
                    }
                }
                GiftRewardsUtils.Companion rewardsUtils = GiftRewardsUtils.Companion;
                String bookId = task.fragment.getBookIdStr();
                String bookName = task.fragment.getBookName();
                String chapterIndex = String.valueOf(task.fragment.getChapterIndex());
                String chapterName = task.fragment.getChapterName();
                rewardsUtils.clickReadContentEvent(bookId, bookName, chapterIndex, chapterName, "更多操作", "打赏");
                task.fragment.showGiftRewards();
                return;
            default:
        }
    }
}

/*
 * Routes clicks from the reading page's top menu bar and its "more" menu to actions on the
 * BookBrowserFragment held by the MenuOpenTask given at construction. onMenuBar switches on the
 * clicked item id. Most branches record tracking events, often dismiss the menu window by
 * window_id, and then call into the fragment, its book, layout core, bookmark holder or presenter.
 * Several branches defer work by posting task objects on the fragment's handler with a delay, and
 * those tasks receive this listener so they can reach the same fragment later. The more-menu
 * branch hands this listener to the ReadMoreMenu it opens.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.vellelor.iReader.ui.activity.ActivityHelper;
import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.dj.muxiang.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.PageLauncher;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginWebLauncher;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsUtils;
import com.torbedor.iReader.read.util.ReadStatUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushContentCache;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;

/**
 * 阅读页顶部菜单栏点击监听
 */
class BookBrowserTopMenuListener implements ListenerMenuBar {

    BookBrowserTopMenuListener(MenuOpenTask menuOpenTask) {
        this.menuOpenTask = menuOpenTask;
    }

    final MenuOpenTask menuOpenTask;

    @Override
    public void onMenuBar(int window_id, int id, int x, int y) {
        // The fragment is read from the task on every click rather than cached, so each click acts
        // on whatever fragment the task currently holds.
        BookBrowserFragment fragment = menuOpenTask.fragment;

        // Computed on every click but used only by the listen branch, to pick its delay.
        boolean isH5Book = fragment.isHtmlFeeBook() || fragment.isHtmlBook();
        switch (id) {
            //返回
            case 1:
                // Dismisses the menu window and hides the navigation bar first, then runs
                // ExitRecordTask 150 ms later on the fragment's handler.
                BEvent.event("bkmu01");
                fragment.trackBackClick("阅读页菜单", "返回");
                ((BaseFragment) fragment).mControl.dissmiss(window_id);
                SystemBarUtil.closeNavigationBar(fragment.getActivity());
                fragment.getHandler().postDelayed(new ExitRecordTask(BookBrowserTopMenuListener.this), 150L);
                break;
            case 2:
                BEvent.event("bkmu02");
                fragment.openBookmarks();
                break;
            case 3:

                // Bookmarks are refused on a paid HTML page: a toast is shown and the branch ends
                // before any tracking or task counting.
                if (fragment.mLayoutCore.isHtmlFeePageCur()) {
                    APP.showToast(R.string.book_pre_read_book_mark);
                    break;
                }
                // 统计书签
                BEvent.event("bkmu03");
                // 添加任务系统动作类型
                TaskMgr.getInstance().addFeatureTask(7);

                // Adding a mark is a two-step test on the book: a true result from onLongPress is
                // treated as failure; otherwise onPageTap returning true is success and anything
                // else is failure. A null event and zero coordinates are passed, so no real touch
                // is involved.
                if (fragment.mBook.onLongPress(null, 0.0F, 0.0F)) {
                    APP.showToast(fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                } else if (fragment.mBook.onPageTap(null, 0.0F, 0.0F)) {
                    if (fragment.mBookMarkHolder != null) {
                        // Reloads the holder's list from the book so the new mark is included;
                        // skipped when no holder exists.
                        fragment.mBookMarkHolder.setBookMarks(fragment.mBook.getBookMarkList());
                    }
                    // The page is redrawn unless effect mode is 3 in single-page layout; for
                    // example, mode 3 with two pages still refreshes, while mode 3 with one page
                    // does not.
                    if (fragment.mLayoutCore.getcurrentEffectMode() != 3
                            || fragment.mLayoutCore.isTwoPage()) {
                        fragment.mLayoutCore.onRefreshPage(false);
                    }
                } else {
                    APP.showToast(fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                }
                SystemBarUtil.closeNavigationBar(fragment.getActivity());
                break;
            //更多
            case 4: {
                fragment.onMoreMenuOpen();
                fragment.trackMenuClick("负一屏", "更多");
                ReadStatUtil.trackBlockEvent("19-202-300-401-502-e", fragment.getBookId(), "reading_interact");
                int offsetY = Util.dipToPixel(APP.getAppContext(), 136);
                ReadMoreMenu moreMenu = new ReadMoreMenu(fragment.mBook);
                boolean showReward = fragment.isRewardEnabled();
                boolean showRewardDot;
                // The reward red dot is shown only when rewards are enabled, the manager exists
                // and the MORE_REWARDS guide is not complete; the reward branch (id 41) completes
                // that same guide, so once a reward click has gone through, the dot stays off.
                if (showReward && fragment.mGiftRewardsManager != null) {
                    if (!fragment.mGiftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS)) {
                        showRewardDot = true;
                    } else {
                        // 打赏 引导点已完成引导
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                        showRewardDot = false;
                    }
                } else {
                    showRewardDot = false;
                }
                FragmentActivity activity = fragment.getActivity();
                WindowControl control = ((BaseFragment) fragment).mControl;
                // isUnfinishedBook is true only for a non-null, non-local book whose over status
                // is 0 and whose book ID is nonzero; e.g. an online book with ID 1234 and status 0
                // gives true, the same book with status 1 gives false. The null check comes first,
                // so the getBookItem calls are not reached for a null book.
                AbsBook book = fragment.mBook;
                // 未完结且有书籍ID的书籍为 true
                boolean isUnfinishedBook = !(book == null || book.isLocalBook()
                        || fragment.mBook.getBookItem().mBookOverStatus != 0
                        || fragment.mBook.getBookItem().mBookID == 0);
                // This call reads mBookMarkHolder without a null check, so it requires the holder
                // to exist when the more menu opens.
                moreMenu.show(activity, control, BookBrowserTopMenuListener.this, isUnfinishedBook,
                        fragment.mHasCatalog, true, true, y, offsetY,
                        fragment.mBookMarkHolder.currPageIsHasBookMark(), true, showReward, showRewardDot);
                // The callback is attached after the menu is shown and also carries this listener.
                moreMenu.setCallback(new MoreMenuCallback(BookBrowserTopMenuListener.this));
                SensorsDataHelper.trackOperationWhileReading(fragment.getBookId(), "book", "顶部菜单操作", "...菜单");
                break;
            }
            case 6:
                ((BaseFragment) fragment).mControl.dissmiss(window_id);
                ((OrderPresenter) fragment.mPresenter).showOrderSetting();
                break;
            case 8: {
                AbsBook book = fragment.mBook;
                // Clears the stored recent count for this book's circle, keyed by the prefix plus
                // book ID (ID 1234 gives key circle_recent_count1234); skipped when there is no
                // positive ID, but the circle still opens.
                if (book != null && book.getBookItem() != null && fragment.mBook.getBookItem().mBookID > 0) {
                    SPHelper.getInstance().setInt("circle_recent_count"
                            + fragment.mBook.getBookItem().mBookID, 0);
                }
                fragment.openBookCircle();
                break;
            }
            //听书
            case 9:
                // Without privacy consent, only the dialog is shown, with callbacks that carry
                // this listener, and the listen flow stops here.
                if (!ActivityHelper.isPrivacyAgreed()) {
                    PrivacyDialogUtil.INSTANCE.showPrivacyDialog(fragment.mHostActivity,
                            new ActivityOpenCallback(BookBrowserTopMenuListener.this),
                            new PrivacyToastCallback(BookBrowserTopMenuListener.this));
                    break;
                }
                SensorsDataHelper.trackPageClick("click_Item",
                        APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
                // If the catalog was showing and got dismissed, the menu window is dismissed too;
                // otherwise the read menu is closed without animation.
                if (fragment.dismissCatalogIfShown(false)) {
                    ((BaseFragment) fragment).mControl.dissmiss(window_id);
                } else {
                    fragment.mReadMenu.closeWithoutAnimation();
                }
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                // 延迟进入听书
                final int radio = isH5Book ? 300 : 0;
                // HTML books wait 300 ms before TtsStatTask runs, other books 0 ms, which still
                // defers it to a later turn of the handler.
                fragment.getHandler().postDelayed(new TtsStatTask(BookBrowserTopMenuListener.this), radio);
                break;
            case 10:
                BEvent.event("check_issues");
                fragment.showCheckIssues(window_id);
                break;
            case 11:
                SystemBarUtil.closeNavigationBar(fragment.getActivity());
                break;
            //打赏页
            case 12: {
                ArrayMap<String, String> map = new ArrayMap<>();
                // cid is the current chapter index plus one, so index 0 is sent as 1. The URL
                // appends the book ID and fixed query parameters to URL_BOOK_REWARD.
                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                map.put("bid", String.valueOf(fragment.mBook.getBookItem().mBookID));
                map.put("cid", String.valueOf(fragment.mLayoutCore.getChapIndexCur() + 1));
                map.put("type", "book");
                BEvent.event("bkReward", map);
                String url = URL.URL_BOOK_REWARD + fragment.mBook.getBookItem().mBookID
                        + "&pk=client_reReward&type=book";
                PageLauncher.openUrl(fragment.getActivity(), url, false, false);
                break;
            }
            //隐藏想法
            case 14:
                // Stores the switch as off and refreshes the idea display; unlike the show branch,
                // no ideas are loaded.
                SPHelper.getInstance().setIdeaSwitch(false);
                fragment.refreshIdeaState();
                SensorsDataHelper.trackOperationWhileReading(fragment.getBookId(), "book", "顶部...菜单操作", "隐藏想法");
                ReadStatUtil.trackEvent(fragment.getBookId(), "hide_idea");
                break;
            //显示想法
            case 15:
                SPHelper.getInstance().setIdeaSwitch(true);
                // Showing ideas also requests them for mCurChapterIndex + 1, e.g. index 4 requests
                // chapter 5, with results delivered to mIdeaLoadListener.
                fragment.mIdeaManager.loadChapterIdeas(fragment.mCurChapterIndex + 1, fragment.mIdeaLoadListener);
                fragment.refreshIdeaState();
                SensorsDataHelper.trackOperationWhileReading(fragment.getBookId(), "book", "顶部...菜单操作", "显示想法");
                ReadStatUtil.trackEvent(fragment.getBookId(), "show_idea");
                break;
            case 16:
                // Removing a mark records the same event id and task type 7 as adding one in
                // branch 3.
                BEvent.event("bkmu03");
                // 添加任务系统动作类型
                TaskMgr.getInstance().addFeatureTask(7);

                // 移除当前页上的书签
                ArrayList<BookMark> removeList = new ArrayList<BookMark>();
                // Collects every mark whose position lies on the current page, so all marks on
                // that page are removed together; an empty result skips deletion and refresh.
                for (BookMark bookMark : fragment.mBookMarkHolder.getBookMarks()) {
                    if (fragment.mLayoutCore.isPositionInCurPage(bookMark.mPositon)) {
                        removeList.add(bookMark);
                    }
                }
                if (removeList.size() > 0) {
                    // On a successful delete the holder's list is pruned in place and the fragment
                    // is notified; if the delete fails, the holder is reloaded from the book so it
                    // matches the book's list.
                    if (fragment.mBook.deleteBookMarks(removeList)) {
                        fragment.mBookMarkHolder.getBookMarks().removeAll(removeList);
                        fragment.onBookMarksDeleted(removeList);
                    } else {
                        fragment.mBookMarkHolder.setBookMarks(fragment.mBook.getBookMarkList());
                    }
                    // Same refresh rule as when adding a mark: skipped only for effect mode 3 in
                    // single-page layout.
                    if (fragment.mLayoutCore.getcurrentEffectMode() != 3
                            || fragment.mLayoutCore.isTwoPage()) {
                        fragment.mLayoutCore.onRefreshPage(false);
                    }
                }
                SystemBarUtil.closeNavigationBar(fragment.getActivity());
                break;
            //书籍详情
            case 17:
                SensorsDataHelper.trackOperationWhileReading(fragment.getBookId(), "book", "顶部...菜单操作", "书籍详情");
                Bundle bundle = new Bundle();
                // The detail page is told the entry came from the reading page and whether the
                // book is already on the shelf.
                bundle.putString("bookid", fragment.getBookId());
                bundle.putString("previous_page", "阅读页菜单");
                bundle.putBoolean("argument_is_from_read_page", true);
                bundle.putBoolean("argument_is_add_shelf_from_page", fragment.isInBookshelf());
                PluginWebLauncher.openPluginPage(APP.getCurrActivity(),
                        "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                break;
            //加入书架
            case 18:
                ((BaseFragment) fragment).mControl.dissmiss(window_id);
                // When the book is already shelved, only the flag, the recommendation update and
                // the success toast run, and the method returns without the tracking below.
                if (fragment.isInBookshelf()) {//已经在书架
                    fragment.mAddedToShelf = true;
                    ChapterRecBookManager.getInstance().fixAddShelf(fragment.getShelfBookId(), true);
                    APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                    return;
                }
                //未在书架
                fragment.addToBookshelf();
                // Subscribes only when the book is not yet subscribed and can be subscribed.
                if (!fragment.isSubscribed() && fragment.canSubscribe()) {
                    PluginRely.subscribeBook(fragment.getShelfBookId());
                }
                fragment.mAddedToShelf = true;
                fragment.trackMenuClick("负一屏", "加入书架");
                ChapterRecBookManager.getInstance().fixAddShelf(fragment.getShelfBookId(), true);
                SensorsDataHelper.trackOperationWhileReading(fragment.getBookId(), "book", "顶部菜单操作", "加入书架");
                SensorsDataHelper.trackJoinBookshelf(fragment.getBookInfo(), true, "阅读页菜单");
                ReadStatUtil.trackEvent(fragment.getBookId(), "add_bookcase");
                break;
            //目录
            case 21:
                // A user who is not logged in is sent to login and no catalog is opened.
                if (!PluginRely.isLoginSuccess()) {
                    PluginRely.login(fragment.getActivity());
                    return;
                }
                //如果内存中已经缓存了目录，则直接打开，否则重新加载
                if (!PushContentCache.hasContent() && !fragment.mHasCatalog) {//无内容
                    fragment.loadCatalog();
                    return;
                }
                fragment.openCatalog();
                break;
            case 22:
                fragment.openReadNotes();
                break;
            case 23:
                ((BaseFragment) fragment).mControl.dissmiss(window_id);
                ((OrderPresenter) fragment.mPresenter).openOrderPage();
                break;
            //下载
            case 24:
                ((BaseFragment) fragment).mControl.dissmiss(window_id);
                fragment.trackMenuClick("负一屏", "下载");
                SensorsDataHelper.trackOperationWhileReading(fragment.getBookId(), "book", "顶部菜单操作", "下载");
                fragment.downloadBook();
                break;
            case 25:
                Intent intent = new Intent(fragment.getActivity(), ActivityTestJie.class);
                fragment.startActivity(intent);
                break;
            case 38:
                ((BaseFragment) fragment).mControl.dissmiss(window_id);
                fragment.resetMenuState();
                break;
            case 39:
                ((BaseFragment) fragment).mControl.dissmiss(window_id);
                // The comment dialog opens only when comment data is already present; otherwise
                // the click just closes the menu.
                if (fragment.mCommentData != null) {
                    fragment.showCommentDialog(fragment.mCommentData);
                }
                break;
            case 40:
                ((BaseFragment) fragment).mControl.dissmiss(window_id);
                // The menu closes at once; WriteReviewTask runs 200 ms later on the fragment's
                // handler.
                fragment.getHandler().postDelayed(new WriteReviewTask(BookBrowserTopMenuListener.this), 200L);
                break;
            //打赏
            case 41:
                // Without network only a toast is shown, and none of the guide, tracking or gift
                // work runs.
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    break;
                }
                // Completes the MORE_REWARDS guide the first time this is reached, which turns off
                // the red dot in the more menu; an already completed guide only logs.
                if (fragment.isRewardEnabled()) {
                    if (fragment.mGiftRewardsManager != null) {
                        GiftRewardsManager giftRewardsManager = fragment.mGiftRewardsManager;
                        GiftRewardsManager.GuideScene guideScene = GiftRewardsManager.GuideScene.MORE_REWARDS;
                        // 打赏 引导点已完成引导
                        String tag = "GiftRewardsManager";
                        if (giftRewardsManager.isCompleteGuide(guideScene)) {
                            LOG.D(tag, "顶部菜单-->更多按钮-->打赏红点已完成引导");
                        } else {
                            LOG.D(tag, "完成顶部菜单-->更多按钮-->打赏红点引导");
                            // 完成引导
                            fragment.mGiftRewardsManager.completeGuide(guideScene, true);
                        }
                    }
                }
                GiftRewardsUtils.Companion.clickReadContentEvent(fragment.getBookId(), fragment.getBookTitle(),
                        String.valueOf(fragment.getChapterId()), fragment.getChapterName(), "更多操作", "打赏");
                // The gift panel is shown whether or not rewards are enabled; only the guide step
                // depends on that check.
                fragment.showGiftRewards();
                break;
            // Any id without a case is ignored.
            default:
                break;
        }
    }

}

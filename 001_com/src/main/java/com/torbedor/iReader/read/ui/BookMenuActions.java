/*
 * Routes clicks from the reading page's menu bar to actions on the owning task's fragment. These
 * cover going back, bookmarks, night mode, listening, the shelf, subscribing, downloads, ideas and
 * gift rewards. The single entry point onMenuBar switches on the item code and changes shared
 * fragment state (bookModel, bookMarkManager, pageController, mControl), usually with analytics
 * reports around the action. Some branches post task objects to the fragment's handler after a
 * delay, passing this instance so the tasks reach the same fragment later. Item codes with no case
 * fall out of the switch and do nothing.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.vellelor.iReader.ui.activity.PrivacyAgreement;
import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.dj.chamei.R;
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
import com.torbedor.iReader.plugin.dync.PluginPageOpener;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsUtils;
import com.torbedor.iReader.read.util.ReadStatUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushSwitch;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookPresenter;
import com.torbedor.iReader.ui.window.ListenerMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu-bar listener bound to one MenuShowTask. It keeps no state apart from that reference, so
 * every action reads and writes this$0.fragment.
 */
class BookMenuActions implements ListenerMenuBar {

    /**
     * Owning task, set once in the constructor. Every branch reaches the fragment through it, so
     * it must be non-null before the first callback.
     */
    final MenuShowTask this$0;

    BookMenuActions(MenuShowTask task) {
        this.this$0 = task;
    }

    @Override // ListenerMenuBar
    public void onMenuBar(int windowId, int which, int x, int y) {
        // Computed once before the switch, but only the listen branch (case 9) reads it, to choose
        // the delay before the TTS task runs.
        boolean overlayShown = this$0.fragment.isReadingAdShown() || this$0.fragment.isCoverShown();
        switch (which) {
            case 1:
                BEvent.event("bkmu01");
                this$0.fragment.reportMenuAction("阅读页菜单", "返回");
                this$0.fragment.mControl.dissmiss(windowId);
                SystemBarUtil.closeNavigationBar(this$0.fragment.getActivity());
                // The window is dismissed and the navigation bar closed first.
                // RecordBookOrFinishTask then runs 150 ms later on the fragment's handler, not
                // inline.
                this$0.fragment.getHandler().postDelayed(new RecordBookOrFinishTask(this), 150L);
                return;
            case 2:
                BEvent.event("bkmu02");
                this$0.fragment.returnToReadPage();
                return;
            case 3:
                // A fee preview page cannot hold a bookmark, so this returns before the event is
                // logged or feature task 7 is counted.
                if (this$0.fragment.pageController.isHtmlFeePageCur()) {
                    // 预览状态不能添加书签
                    APP.showToast(R.string.book_pre_read_book_mark);
                    return;
                }
                BEvent.event("bkmu03");
                // Counted before the add is attempted, so it is recorded even when the mark
                // already exists or the add fails.
                TaskMgr.getInstance().addFeatureTask(7);
                // The check and the add get the same null/0/0 arguments, so they refer to the same
                // position. An existing mark shows the same failure toast as a failed add.
                if (this$0.fragment.bookModel.isPositionMarked(null, 0.0F, 0.0F)) {
                    APP.showToast(this$0.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                    // 书签已经存在
                } else if (this$0.fragment.bookModel.addBookMark(null, 0.0F, 0.0F)) {
                    //添加书签成功，刷新书签集合
                    if (this$0.fragment.bookMarkManager != null) {
                        // The manager's cache is replaced by the model's full list so that it
                        // includes the new mark.
                        this$0.fragment.bookMarkManager.setBookMarks(this$0.fragment.bookModel.getBookMarkList());
                    }

                    // 并不是翻页模式 或者 是翻页模式并且是上下一起显示了 ，刷新页面
                    if (this$0.fragment.pageController.getcurrentEffectMode() != 3 || this$0.fragment.pageController.isTwoPage()) {
                        this$0.fragment.pageController.onRefreshPage(false);
                    }
                } else {
                    APP.showToast(this$0.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                    // 书签添加失败
                }

                SystemBarUtil.closeNavigationBar(this$0.fragment.getActivity());
                return;
            case 4:
                this$0.fragment.updateMenuState();
                this$0.fragment.reportMenuClick("负一屏", "更多");
                ReadStatUtil.reportReadInteract("19-202-300-401-502-e", this$0.fragment.getBookId(), "reading_interact");
                int moreHeight = Util.dipToPixel(APP.getAppContext(), 136);
                MoreMenu moreMenu = new MoreMenu(this$0.fragment.bookModel);

                boolean canShowGift = this$0.fragment.canShowGiftRewards();
                boolean showGiftDot = false;
                // The red dot shows only when gift rewards may show, a manager exists, and the
                // MORE_REWARDS guide is not complete. Case 41 completes that guide, so later
                // openings show no dot.
                if (canShowGift && this$0.fragment.giftRewardsManager != null) {
                    boolean completeMoreGuide = this$0.fragment.giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS);
                    if (!completeMoreGuide) {
                        showGiftDot = true;
                    } else {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    }
                }
                // The fourth argument is true only when bookModel is non-null, not restricted, has
                // mBookOverStatus 0 and a non-zero mBookID. The || short-circuit stops getBookInfo
                // from being called on a null bookModel. Whether the current page already has a
                // bookmark is also passed, along with this listener and the click's y.
                moreMenu.show(this$0.fragment.getActivity(), this$0.fragment.mControl, this,
                        !(this$0.fragment.bookModel == null || this$0.fragment.bookModel.isRestricted()
                                || this$0.fragment.bookModel.getBookInfo().mBookOverStatus != 0
                                || this$0.fragment.bookModel.getBookInfo().mBookID == 0),
                        this$0.fragment.isBuyAvailable, true, true, y, moreHeight,
                        this$0.fragment.bookMarkManager.currPageIsHasBookMark(), true, canShowGift, showGiftDot);

                // The share-site listener wraps this instance, so its callbacks can reach the same
                // fragment.
                moreMenu.setShareItemSiteListener(new ShareItemSiteListener(this));
                SensorsDataHelper.trackOperationWhileReading(this$0.fragment.getBookId(), "book",
                        "顶部菜单操作", "...菜单");
                return;
            case 6:
                this$0.fragment.mControl.dissmiss(windowId);
                ((BookPresenter) this$0.fragment.mPresenter).toggleNightMode();
                return;
            case 8:
                // The per-book key is reset to 0 only for a positive book id; for example, id 1234
                // writes "circle_recent_count1234". The circle view is refreshed in every case.
                if (this$0.fragment.bookModel != null && this$0.fragment.bookModel.getBookInfo() != null && this$0.fragment.bookModel.getBookInfo().mBookID > 0) {
                    SPHelper.getInstance()
                            .setInt("circle_recent_count" + this$0.fragment.bookModel.getBookInfo().mBookID, 0);
                }
                this$0.fragment.refreshCircleView();
                return;
            case 9:
                // Without agreement, the privacy dialog opens with close and toast callbacks, and
                // nothing else happens on this click.
                if (!PrivacyAgreement.isAgreed()) {
                    PrivacyDialogUtil.INSTANCE.showPrivacyDialog(this$0.fragment.hostActivity, new CloseActivityFunction(this), new PrivacyToastFunction(this));
                    return;
                }

                SensorsDataHelper.trackPageClick("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);

                // If closeMenu(false) returns true, the window is dismissed normally. Otherwise
                // the menu window is closed without animation.
                if (this$0.fragment.closeMenu(false)) {
                    this$0.fragment.mControl.dissmiss(windowId);
                } else {
                    this$0.fragment.menuWindow.closeWithoutAnimation();
                }
                // The flag is written before the task is posted, so it is set even if the task
                // later does nothing.
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                long delay = 0;
                // With an ad or cover overlay showing at click time, the TTS task waits 300 ms.
                // Otherwise it is posted with a 0 delay and runs on a later handler turn.
                if (overlayShown) {
                    delay = 300;
                }

                this$0.fragment.getHandler().postDelayed(new TtsPrivilegeTask(this), delay);
                return;
            case 10:
                BEvent.event("check_issues");
                this$0.fragment.showCheckIssues(windowId);
                return;
            case 11:
                SystemBarUtil.closeNavigationBar(this$0.fragment.getActivity());
                return;
            case 12:
                // Parameters for the bkReward event. "pos" is the enum ordinal, and "cid" is
                // 1-based, so chapter index 0 reports "1".
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                arrayMap.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                arrayMap.put("bid", String.valueOf(this$0.fragment.bookModel.getBookInfo().mBookID));
                arrayMap.put("cid", String.valueOf(this$0.fragment.pageController.getChapIndexCur() + 1));
                arrayMap.put("type", "book");
                BEvent.event("bkReward", arrayMap);
                // Example: book id 42 gives URL_BOOK_REWARD followed by
                // "42&pk=client_reReward&type=book".
                String buid = URL.URL_BOOK_REWARD + this$0.fragment.bookModel.getBookInfo().mBookID
                        + "&pk=client_reReward&type=book";
                PageLauncher.openUrl(this$0.fragment.getActivity(), buid, false, false);
                return;
            case 14:
                // Hiding turns the idea switch off, then refreshes the menu so it reflects the new
                // switch state. Case 15 mirrors this.
                SPHelper.getInstance().setIdeaSwitch(false);
                this$0.fragment.refreshIdeaMenu();
                SensorsDataHelper.trackOperationWhileReading(this$0.fragment.getBookId(), "book", "顶部...菜单操作", "隐藏想法");
                ReadStatUtil.reportEvent(this$0.fragment.getBookId(), "hide_idea");
                return;
            case 15:
                SPHelper.getInstance().setIdeaSwitch(true);
                // Ideas are shown for the 1-based chapter, so currentChapter 0 becomes 1, before
                // the menu is refreshed.
                this$0.fragment.noteManager.showIdeaAt(this$0.fragment.currentChapter + 1, this$0.fragment.ideaTag);
                this$0.fragment.refreshIdeaMenu();
                SensorsDataHelper.trackOperationWhileReading(this$0.fragment.getBookId(), "book", "顶部...菜单操作", "显示想法");
                ReadStatUtil.reportEvent(this$0.fragment.getBookId(), "show_idea");
                return;
            case 16:
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                // Marks on the current page are gathered into a separate list first, so the cached
                // list is not changed while it is being iterated.
                ArrayList<BookMark> buttonList = new ArrayList<>();
                boolean anyDeleted;
                //缓存 BookMarks
                List<BookMark> currentBookMarks = this$0.fragment.bookMarkManager.getBookMarks();
                for (BookMark mark : currentBookMarks) {
                    if (this$0.fragment.pageController.isPositionInCurPage(mark.mPositon)) {
                        buttonList.add(mark);
                    }
                }
                // With no mark on the page, nothing is deleted or redrawn; the navigation bar is
                // still closed below.
                if (buttonList.size() > 0) {
                    // 删除书签
                    anyDeleted = this$0.fragment.bookModel.deleteBookMarks(buttonList);
                    // On success, the deleted marks are removed from the cache and passed to
                    // updateBookMarkList. On failure, the cache is reloaded from the model so it
                    // matches what the model still holds.
                    if (anyDeleted) {

                        // 更新缓存中的数据
                        this$0.fragment.bookMarkManager.getBookMarks().removeAll(buttonList);
                        this$0.fragment.updateBookMarkList(buttonList);

                    } else {
                        // 重新更新缓存中的数据
                        this$0.fragment.bookMarkManager.setBookMarks(this$0.fragment.bookModel.getBookMarkList());
                    }
                    // 刷新页面
                    if (this$0.fragment.pageController.getcurrentEffectMode() != 3 || this$0.fragment.pageController.isTwoPage()) {
                        this$0.fragment.pageController.onRefreshPage(false);
                    }
                }
                SystemBarUtil.closeNavigationBar(this$0.fragment.getActivity());
                return;
            case 17:
                SensorsDataHelper.trackOperationWhileReading(this$0.fragment.getBookId(), "book", "顶部...菜单操作", "书籍详情");
                // Arguments for the book-detail plugin page. argument_is_add_shelf_from_page
                // carries the current shelf state, and the page is opened from
                // APP.getCurrActivity() rather than the fragment's activity.
                Bundle bundle = new Bundle();
                bundle.putString("bookid", this$0.fragment.getBookId());
                bundle.putString("previous_page", "阅读页菜单");
                bundle.putBoolean("argument_is_from_read_page", true);
                bundle.putBoolean("argument_is_add_shelf_from_page", this$0.fragment.isInBookshelf());
                PluginPageOpener.openPlugin(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1,true);
                return;
            case 18:
                this$0.fragment.mControl.dissmiss(windowId);
                // Already shelved: only the flag, fixAddShelf and a success toast. Otherwise it
                // updates the shelf state, may subscribe, sets the same flag and fixAddShelf, and
                // reports four analytics events. Both paths leave addedToShelf true.
                if (this$0.fragment.isInBookshelf()) {
                    this$0.fragment.addedToShelf = true;
                    ChapterRecBookManager.getInstance().fixAddShelf(this$0.fragment.getBookIdForShelf(), true);
                    APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                } else {
                    this$0.fragment.updateShelfState();
                    // Subscribes only when the book is not yet subscribed and subscribing is
                    // allowed.
                    if (!this$0.fragment.isSubscribed() && this$0.fragment.canSubscribeBook()) {
                        PluginRely.subscribeBook(this$0.fragment.getBookIdForShelf());
                    }
                    this$0.fragment.addedToShelf = true;
                    this$0.fragment.reportMenuClick("负一屏", "加入书架");
                    ChapterRecBookManager.getInstance().fixAddShelf(this$0.fragment.getBookIdForShelf(), true);
                    SensorsDataHelper.trackOperationWhileReading(this$0.fragment.getBookId(), "book", "顶部菜单操作", "加入书架");
                    SensorsDataHelper.trackJoinBookshelf(this$0.fragment.getBookKey(), true, "阅读页菜单");
                    ReadStatUtil.reportEvent(this$0.fragment.getBookId(), "add_bookcase");

                }
                return;
            case 21:
                // A user who is not logged in is sent to login and nothing else happens. A
                // logged-in user gets startSubscribe when push is enabled or buying is available,
                // and the subscribe page otherwise.
                if (!PluginRely.isLoginSuccess()) {
                    PluginRely.login(this$0.fragment.getActivity());
                } else if (PushSwitch.isPushEnabled() || this$0.fragment.isBuyAvailable) {
                    this$0.fragment.startSubscribe();
                } else {
                    this$0.fragment.openSubscribePage();
                }
                return;
            case 22:
                this$0.fragment.openMenuSubPage();
                return;
            case 23:
                // The window is dismissed before the presenter starts the chapter download.
                this$0.fragment.mControl.dissmiss(windowId);
                ((BookPresenter) this$0.fragment.mPresenter).downloadChapters();
                return;
            case 24:
                this$0.fragment.mControl.dissmiss(windowId);
                this$0.fragment.reportMenuClick("负一屏", "下载");
                SensorsDataHelper.trackOperationWhileReading(this$0.fragment.getBookId(), "book", "顶部菜单操作", "下载");
                this$0.fragment.startDownload();
                return;
            case 25:
                // Opens ActivityTestJie with an explicit intent, without dismissing the menu.
                Intent intent = new Intent(this$0.fragment.getActivity(), ActivityTestJie.class);
                this$0.fragment.startActivity(intent);
                return;
            case 38:
                this$0.fragment.mControl.dissmiss(windowId);
                this$0.fragment.openReadSettings();
                return;
            case 39:
                this$0.fragment.mControl.dissmiss(windowId);
                // Pending TTS data is played only if present; the window is dismissed in either
                // case.
                if (this$0.fragment.pendingTtsData != null) {
                    this$0.fragment.playPendingTts(this$0.fragment.pendingTtsData);
                }
                return;
            case 40:
                this$0.fragment.mControl.dissmiss(windowId);
                // The review task runs 200 ms after the dismiss is issued.
                this$0.fragment.getHandler().postDelayed(new WriteReviewMenuTask(this), 200L);
                return;
            case 41:
                // When offline, only a toast is shown: the guide stays incomplete and no click
                // event is sent.
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                } else {
                    // Completing the MORE_REWARDS guide here is what stops case 4 from showing the
                    // red dot later. An already complete guide is only logged.
                    if (this$0.fragment.canShowGiftRewards() && this$0.fragment.giftRewardsManager != null) {
                        boolean completeMoreGuide = this$0.fragment.giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS);
                        if (completeMoreGuide) {
                            LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                        } else {
                            LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
                            this$0.fragment.giftRewardsManager.completeGuide(GiftRewardsManager.GuideScene.MORE_REWARDS, true);
                        }
                    }
                    // The chapter index is reported as a string, as returned by getChapterIndex,
                    // followed by the fixed labels for the more-actions reward item.
                    GiftRewardsUtils.Companion.clickReadContentEvent(
                            this$0.fragment.getBookId(),
                            this$0.fragment.getBookTitle(),
                            String.valueOf(this$0.fragment.getChapterIndex()),
                            this$0.fragment.getChapterName(),
                            "更多操作", "打赏");
                    // Gift state is updated after the click event is sent, and only on the online
                    // path.
                    this$0.fragment.updateGiftState();
                }

                return;
        }
    }
}

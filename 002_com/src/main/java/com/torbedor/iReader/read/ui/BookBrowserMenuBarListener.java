/*
 * Turns clicks from the reading page's menu bar, and from the more-options window it opens, into
 * actions on the reading fragment. The action is chosen by the type code passed to onMenuBar.
 * Every branch reaches the fragment through the ReadMenuOpenTask held since construction, and many
 * branches call mControl.dissmiss with the click location before acting. Leaving the book,
 * starting listening and writing a review are posted to the fragment's handler with a delay
 * instead of running inline. Case 4 passes this same listener into the ReadMoreWindow it shows.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsUtils;
import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushAliasUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ListenerMenuBar;

import java.util.ArrayList;

/**
 * 小说阅读菜单按钮点击监听
 */
class BookBrowserMenuBarListener implements ListenerMenuBar {
    /**
     * Source of the fragment that every branch acts on. It is set once in the constructor and
     * never replaced.
     */
    final ReadMenuOpenTask readMenuOpenTask;

    BookBrowserMenuBarListener(ReadMenuOpenTask task) {
        readMenuOpenTask = task;
    }

    @Override
    public void onMenuBar(int location, int type, int theme, int fontSize) {
        // Captured on entry, before any branch dismisses anything, so the listening branch knows
        // whether a menu or window was open when the click arrived.
        boolean isShowPopWnd = readMenuOpenTask.fragment.isMenuShowing() || readMenuOpenTask.fragment.isWindowShowing();
        // Type codes not listed here fall to the default branch and are ignored.
        switch (type) {
            case 1:
                BEvent.event("bkmu01");
                readMenuOpenTask.fragment.trackClick("阅读页菜单", "返回");
                ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                SystemBarUtil.closeNavigationBar(readMenuOpenTask.fragment.getActivity());
                // The exit task runs 150 ms later on the fragment's handler, after the dismiss and
                // navigation-bar calls above have been issued.
                readMenuOpenTask.fragment.getHandler().postDelayed(new ExitReadingTask(this), 150L);
                break;
            case 2:
                BEvent.event("bkmu02");
                readMenuOpenTask.fragment.showChapList(false);
                break;
            case 3:
                // On a paid HTML page a bookmark is refused: a toast is shown and the method
                // returns before the event, the feature task and the navigation-bar close.
                if (readMenuOpenTask.fragment.layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(R.string.book_pre_read_book_mark);
                    return;
                }
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                // Both checks use a null target and zero coordinates. A true checkHit shows the
                // failure toast, a true hitTestText resyncs the highlighter's marks, and any other
                // result shows the same failure toast.
                if (readMenuOpenTask.fragment.book.checkHit(null, 0.0F, 0.0F)) {
                    APP.showToast(readMenuOpenTask.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                } else if (readMenuOpenTask.fragment.book.hitTestText(null, 0.0F, 0.0F)) {
                    if (readMenuOpenTask.fragment.highLighter != null)
                        readMenuOpenTask.fragment.highLighter.setBookMarks(readMenuOpenTask.fragment.book.getBookMarks());
                    // The page is redrawn unless the effect mode is 3 on a single-page layout; for
                    // example, mode 3 with two pages still refreshes.
                    if (readMenuOpenTask.fragment.layoutCore.getcurrentEffectMode() != 3 || readMenuOpenTask.fragment.layoutCore.isTwoPage()) {
                        readMenuOpenTask.fragment.layoutCore.onRefreshPage(false);
                    }
                } else {
                    APP.showToast(readMenuOpenTask.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
                }
                SystemBarUtil.closeNavigationBar(readMenuOpenTask.fragment.getActivity());
                break;
            case 4: {
                readMenuOpenTask.fragment.completeMoreMenuGuide();
                readMenuOpenTask.fragment.reportItemClick("负一屏", "更多");
                ReadEventTracker.showReadingBlock("19-202-300-401-502-e", readMenuOpenTask.fragment.getBookIdText(), "reading_interact");
                // 136 dp converted to pixels for the app's display, passed to show() in the
                // argument after fontSize.
                int fontColor = Util.dipToPixel(APP.getAppContext(), 136);
                ReadMoreWindow menuOption = new ReadMoreWindow(readMenuOpenTask.fragment.book);
                // The gift red dot is true only when the gift guide is complete,
                // giftRewardsManager exists and the MORE_REWARDS guide is still pending. Case 41
                // completes that guide, which turns the dot off on later opens.
                boolean showGiftRedDot = false;
                final boolean isCompleteGiftGuide = readMenuOpenTask.fragment.checkGiftGuideComplete();
                if (isCompleteGiftGuide && readMenuOpenTask.fragment.giftRewardsManager != null) {
                    boolean isCompleteGuide = readMenuOpenTask.fragment.giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS);
                    if (!isCompleteGuide) {
                        showGiftRedDot = true;
                    } else {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    }
                }
                AbsBook book = readMenuOpenTask.fragment.book;
                // The first flag is true only for a book that is not a fine book, has
                // mBookOverStatus 0 and has a non-zero mBookID; mBookID 0 or any other over-status
                // gives false. The bookmark flag is false whenever highLighter is null.
                menuOption.show(readMenuOpenTask.fragment.getActivity(), ((BaseFragment) readMenuOpenTask.fragment).mControl, this, !(book == null || book.isFineBook() || readMenuOpenTask.fragment.book.getBookItem().mBookOverStatus != 0 || readMenuOpenTask.fragment.book.getBookItem().mBookID == 0), readMenuOpenTask.fragment.serialNotified, true, true, fontSize, fontColor, readMenuOpenTask.fragment.highLighter != null && readMenuOpenTask.fragment.highLighter.currPageIsHasBookMark(), true, isCompleteGiftGuide, showGiftRedDot);
                // Attaches a ShareSiteListener that keeps a reference back to this listener.
                menuOption.setShareSiteListener(new ShareSiteListener(this));
                SensorsDataHelper.trackOperationWhileReading(readMenuOpenTask.fragment.getBookIdText(), "book", "顶部菜单操作", "...菜单");
                break;
            }

            case 18:
                ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                // If the book is already on the shelf, only the flag, the ChapterRecBookManager
                // fix and a success toast happen, with no re-add, subscription or tracking.
                if (readMenuOpenTask.fragment.isAddedToShelf()) {
                    readMenuOpenTask.fragment.addedToShelf = true;
                    ChapterRecBookManager.getInstance().fixAddShelf(readMenuOpenTask.fragment.getBookId4(), true);
                    APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                    return;
                }
                PluginRely.addToBookShelf(readMenuOpenTask.fragment.getBookIdText());
                // A subscription is added only for a valid book that has a pending chapter.
                if (!readMenuOpenTask.fragment.isBookInvalid() && readMenuOpenTask.fragment.hasPendingChapter()) {
                    PluginRely.subscribeBook(readMenuOpenTask.fragment.getBookIdText());
                }
                readMenuOpenTask.fragment.addedToShelf = true;
                readMenuOpenTask.fragment.reportItemClick("负一屏", "加入书架");
                ChapterRecBookManager.getInstance().fixAddShelf(readMenuOpenTask.fragment.getBookId4(), true);
                SensorsDataHelper.trackOperationWhileReading(readMenuOpenTask.fragment.getBookIdText(), "book", "顶部菜单操作", "加入书架");
                SensorsDataHelper.trackJoinBookshelf(readMenuOpenTask.fragment.getBookIdentifier(), true, "阅读页菜单");
                ReadEventTracker.clickReading(readMenuOpenTask.fragment.getBookIdText(), "add_bookcase");
                break;
            case 17:
                SensorsDataHelper.trackOperationWhileReading(readMenuOpenTask.fragment.getBookIdText(), "book", "顶部...菜单操作", "书籍详情");
                // Arguments for the plugin book-detail page; argument_is_add_shelf_from_page
                // carries the current shelf state.
                Bundle b = new Bundle();
                b.putString("bookid", readMenuOpenTask.fragment.getBookIdText());
                b.putString("previous_page", "阅读页菜单");
                b.putBoolean("argument_is_from_read_page", true);
                b.putBoolean("argument_is_add_shelf_from_page", readMenuOpenTask.fragment.isAddedToShelf());
                DynamicPageLauncher.startPage(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", b, -1, true);
                break;
            case 9:
                // Without privacy consent, the privacy dialog is shown with two callbacks and
                // listening does not start from here.
                if (!PrivacyDialogHelper.isUserAgreed()) {
                    PrivacyDialogUtil.INSTANCE.showPrivacyDialog(readMenuOpenTask.fragment.activity,
                            new ReadActivityCallback(this),
                            new PrivacyToastCallback(this));
                    return;
                }
                SensorsDataHelper.trackPageClick("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
                // When a read ad should show, the menu is dismissed through mControl; otherwise
                // the menu bar closes without animation.
                if (readMenuOpenTask.fragment.shouldShowReadAd(false)) {
                    ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                } else {
                    readMenuOpenTask.fragment.readMenuBar.closeWithoutAnimation();
                }
                SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                // The start delay is 0 ms if nothing was open on entry and 300 ms if a menu or
                // window was showing, before TtsStartTask runs on the handler.
                int delay = 0;
                if (isShowPopWnd) {
                    delay = 300;
                }
                readMenuOpenTask.fragment.getHandler().postDelayed(new TtsStartTask(this), delay);
                break;
            case 21:
                // Update notification needs a logged-in user; otherwise login starts and nothing
                // else happens.
                if (!PluginRely.isLoginSuccess()) {
                    PluginRely.login(readMenuOpenTask.fragment.getActivity());
                    return;
                }
                // With push disabled and serialNotified false, the permission dialog is shown
                // instead of the request. Once serialNotified is true, the request goes through
                // even with push off.
                if (!PushAliasUtil.isPushEnabled() && !readMenuOpenTask.fragment.serialNotified) {
                    readMenuOpenTask.fragment.showPushPermissionDialog();
                    return;
                }
                readMenuOpenTask.fragment.requestUpdateNotify();
                break;
            case 22:
                // Shares without dismissing first, unlike type 6, which dismisses and then shares.
                readMenuOpenTask.fragment.mPresenter.shareBook();
                break;
            case 23:
                ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                readMenuOpenTask.fragment.mPresenter.copyContent();
                break;
            case 24:
                ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                readMenuOpenTask.fragment.reportItemClick("负一屏", "下载");
                SensorsDataHelper.trackOperationWhileReading(readMenuOpenTask.fragment.getBookIdText(), "book", "顶部菜单操作", "下载");
                readMenuOpenTask.fragment.downloadCurrentChapter();
                break;
            case 6:
                ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                readMenuOpenTask.fragment.mPresenter.shareBook();
                break;
            case 11:
                SystemBarUtil.closeNavigationBar(readMenuOpenTask.fragment.getActivity());
                break;
            case 25:// 测试界面
                Intent intent = new Intent().setClassName(readMenuOpenTask.fragment.getActivity(), "com.torbedor.iReader.read.ui.ActivityTestJie");
                readMenuOpenTask.fragment.startActivity(intent);
                break;
            case 16:
                BEvent.event("bkmu03");
                TaskMgr.getInstance().addFeatureTask(7);
                // Collects the bookmarks whose positions fall on the current page. An empty list
                // skips the add, upload and redraw, leaving only the navigation-bar close.
                ArrayList<BookMark> marks = new ArrayList<>();
                for (BookMark hl : readMenuOpenTask.fragment.book.getBookMarks()) {
                    if (readMenuOpenTask.fragment.layoutCore.isPositionInCurPage(hl.mPositon)) {
                        marks.add(hl);
                    }
                }
                if (marks.size() > 0) {
                    // The highlighter is resynced whatever addBookMarks returns; only a true
                    // result uploads the collected marks.
                    if (readMenuOpenTask.fragment.book.addBookMarks(marks)) {
                        readMenuOpenTask.fragment.highLighter.setBookMarks(readMenuOpenTask.fragment.book.getBookMarks());
                        readMenuOpenTask.fragment.uploadBookmarks(marks);
                    } else {
                        readMenuOpenTask.fragment.highLighter.setBookMarks(readMenuOpenTask.fragment.book.getBookMarks());
                    }
                    if (readMenuOpenTask.fragment.layoutCore.getcurrentEffectMode() != 3 || readMenuOpenTask.fragment.layoutCore.isTwoPage()) {
                        readMenuOpenTask.fragment.layoutCore.onRefreshPage(false);
                    }
                }
                SystemBarUtil.closeNavigationBar(readMenuOpenTask.fragment.getActivity());
                break;
            case 10:
                BEvent.event("check_issues");
                readMenuOpenTask.fragment.onReportClick();
                break;

            case 8:
                AbsBook currentBook = readMenuOpenTask.fragment.book;
                // The per-book key is "circle_recent_count" plus the id, for example
                // circle_recent_count1234 for id 1234. It is reset to 0 only for a positive id,
                // while openBookBbs runs in every case.
                if (currentBook != null && currentBook.getBookItem() != null
                        && readMenuOpenTask.fragment.book.getBookItem().mBookID > 0) {
                    SPHelper.getInstance().setInt("circle_recent_count" + readMenuOpenTask.fragment.book.getBookItem().mBookID, 0);
                }
                readMenuOpenTask.fragment.openBookBbs();
                break;

            case 15:
                // Turning ideas on stores the switch, refreshes ideas with chapterIndex2 + 1 and
                // chapterFeeHandler, then schedules a redraw. Type 14 below only stores the switch
                // and redraws.
                SPHelper.getInstance().setIdeaSwitch(true);
                readMenuOpenTask.fragment.ideaManager.refreshIdeas(readMenuOpenTask.fragment.chapterIndex2 + 1, readMenuOpenTask.fragment.chapterFeeHandler);
                readMenuOpenTask.fragment.scheduleRefresh2();
                SensorsDataHelper.trackOperationWhileReading(readMenuOpenTask.fragment.getBookIdText(), "book", "顶部...菜单操作", "显示想法");
                ReadEventTracker.clickReading(readMenuOpenTask.fragment.getBookIdText(), "show_idea");
                break;
            case 14:
                SPHelper.getInstance().setIdeaSwitch(false);
                readMenuOpenTask.fragment.scheduleRefresh2();
                SensorsDataHelper.trackOperationWhileReading(readMenuOpenTask.fragment.getBookIdText(), "book", "顶部...菜单操作", "隐藏想法");
                ReadEventTracker.clickReading(readMenuOpenTask.fragment.getBookIdText(), "hide_idea");
                break;

            case 12: {

                String bookId = String.valueOf(readMenuOpenTask.fragment.book.getBookItem().mBookID);
                String sourceType = "book";

                ArrayMap<String, String> arg = new ArrayMap<>();
                // pos is the ordinal of bookview_top_menu, and cid is the current chapter index
                // plus one, so index 4 gives cid 5.
                arg.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                arg.put("bid", bookId);
                arg.put("cid", String.valueOf(readMenuOpenTask.fragment.layoutCore.getChapIndexCur() + 1));
                arg.put("type", sourceType);
                BEvent.event("bkReward", arg);
                // The id is appended directly after URL_BOOK_REWARD, so id 1234 yields
                // URL_BOOK_REWARD + "1234&pk=client_reReward&type=book".
                String url = URL.URL_BOOK_REWARD + readMenuOpenTask.fragment.book.getBookItem().mBookID + "&pk=client_reReward&" + "type=" + sourceType;
                DynamicPageLauncher.openUrl(readMenuOpenTask.fragment.getActivity(), url, null, -1, false);
                break;
            }

            case 40:
                ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                // Review writing starts 200 ms after the dismiss, through WriteReviewTask on the
                // fragment's handler.
                readMenuOpenTask.fragment.getHandler().postDelayed(new WriteReviewTask(this), 200L);
                break;

            case 38:
                ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                readMenuOpenTask.fragment.openReadSettings();
                break;

            case 39:
                ((BaseFragment) readMenuOpenTask.fragment).mControl.dissmiss(location);
                // Club detail opens only when the fragment holds an audioBean; otherwise the click
                // only dismisses.
                if (readMenuOpenTask.fragment.audioBean != null) {
                    BookBrowserFragment fragment = readMenuOpenTask.fragment;
                    fragment.openClubDetail(fragment.audioBean);
                }
                break;

            case 41:
                // Without network a toast is shown, and neither the guide nor the gift page is
                // touched.
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                // Clicking the gift entry completes a pending MORE_REWARDS guide, which clears the
                // red dot computed in the more-options branch.
                if (readMenuOpenTask.fragment.checkGiftGuideComplete() && readMenuOpenTask.fragment.giftRewardsManager != null) {
                    boolean isCompleteGuide = readMenuOpenTask.fragment.giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE_REWARDS);
                    if (isCompleteGuide) {
                        LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮-->打赏红点已完成引导");
                    } else {
                        LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮-->打赏红点引导");
                        readMenuOpenTask.fragment.giftRewardsManager.completeGuide(GiftRewardsManager.GuideScene.MORE_REWARDS, true);
                    }
                }
                GiftRewardsUtils.Companion.clickReadContentEvent(readMenuOpenTask.fragment.getBookIdText(), readMenuOpenTask.fragment.getBookName(), String.valueOf(readMenuOpenTask.fragment.getChapterNumber()), readMenuOpenTask.fragment.getCurChapterName(), "更多操作", "打赏");
                readMenuOpenTask.fragment.openSendGiftFragment();
                break;
            default:
                break;
        }
    }
}

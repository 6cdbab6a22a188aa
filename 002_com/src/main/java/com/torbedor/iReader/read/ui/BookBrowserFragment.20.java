/*
 * Drives the reading screen: it receives layout-core and font-switch callbacks, moves between
 * books opened from links, downloads serialized-epub chapters, tracks ad pages, and sends
 * analytics and local broadcasts. Most members are private helpers that read or change shared
 * fields such as book, layoutCore, bookOpened, adId, mDownloadChapId and mIsDialogCancelled. The
 * chapter path starts a fee download, shows a progress dialog, and then lets the download observer
 * or the dialog's cancel listener reset mDownloadChapId and report success or failure. UI work is
 * posted through getHandler() so it runs after the current callback finishes.
 */
package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dj.qinxian.log.FeeLogRecorder;
import com.dj.qinxian.message.MessageCenter;
import com.dj.qinxian.observer.ObservableTask;
import com.dj.qinxian.observer.TaskObserver;
import com.dj.qinxian.tracker.GiftEventTracker;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Fetcher.FetchHelper;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.read.ui.chap.ChapterListHelper;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBChapterEndView;
import com.torbedor.iReader.ui.view.NewUserTwoRMBView;
import com.torbedor.iReader.ui.view.TimeChallengeView;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.StringDataListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import org.json.JSONObject;

/**
 * Acts as the callback target for the native layout core and the epub font-switch observer, and
 * keeps the per-book reading state those callbacks change.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    public BookView bookView;
    public String fromPage;
    public AbsBook book;
    private WindowWebView wwWebView;
    private BaseAnimProgressInterface animProgress;
    private CommonWindow commonWindow;
    /**
     * Id of the ad item being tracked; onAdPageHide sets it back to 0 only when the hidden ad has
     * this id.
     */
    private int adId;
    String debugInfo;
    boolean bookOpened;
    ReadMenu_Bar readMenuBar;

    public LayoutCore layoutCore;
    private NewUserTwoRMBChapterEndView newUserRmbView;
    private boolean currentBookActive;
    /**
     * Set to true whenever openBookFromUrl gets a non-empty link, before it leaves this book.
     */
    boolean adRemovePatch;
    private ChapterListHelper chapterListHelper;
    private ReadPageHandler readPageHandler;
    /**
     * Result of form(): true only when the stored serialNotify list contains the hash of
     * mCatalogOrderKey plus the user name.
     */
    boolean isSelf;
    String mCatalogOrderKey;

    /**
     * Next chapter being fetched by onValviVioTurnChap, or -1 when no fetch is pending; both
     * the download observer and the dialog cancel reset it to -1.
     */
    private int mDownloadChapId = -1;
    private NewUserTwoRMBView newUserView;
    /**
     * Set when the user cancels the opening progress dialog, so a later failed download finishes
     * the screen without reporting an open failure.
     */
    private boolean mIsDialogCancelled;
    TTSDoubleClickTipsView ttsDoubleClickTips;
    private TTSReturnToTTSView ttsReturnView;
    private TimeChallengeView timeChallengeView;
    GiftRewardsManager giftRewardsManager;

    boolean addedToShelf;
    private StringDataListener bookCityWindow;

    /**
     * Example: for the value ",,," String.split drops trailing empty strings and returns length 0,
     * so isSelf becomes false.
     */
    private void form() {
        String serialNotify = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (STR.isEmptyNull(serialNotify)) {
            this.isSelf = false;
            return;
        }
        String[] split = serialNotify.split(",");
        if (split.length == 0) {
            this.isSelf = false;
            return;
        }

        // With an empty user name or catalog key the method returns here and leaves isSelf
        // unchanged instead of resetting it.
        String userName = Account.getInstance().getUserName();
        if (STR.isEmptyNull(userName) || STR.isEmptyNull(mCatalogOrderKey)) {
            return;
        }
        String code = mCatalogOrderKey + userName;
        // String.valueOf keeps the sign, so a hash of -12345 matches only the entry "-12345" in
        // the comma list.
        int hashCode = code.hashCode();
        for (String s : split) {
            if (s.equals(String.valueOf(hashCode))) {
                this.isSelf = true;
                return;
            }
        }
        this.isSelf = false;
    }


    private void hideTtsViews() {
        // Each tip view is dismissed only while it is attached to a parent, so views that were
        // never added are left alone.
        if (ttsDoubleClickTips != null && ttsDoubleClickTips.getParent() != null) {
            ttsDoubleClickTips.dismiss();
        }

        if (ttsReturnView != null && ttsReturnView.getParent() != null) {
            ttsReturnView.dismiss();
        }
    }

    private void refreshNewUserViews() {
        // Re-runs the login check only if at least one of the new-user views was created.
        if (newUserRmbView != null || newUserView != null) {
            refreshAfterLoginCheck(true);
        }
    }

    private void refreshEyeProtectMenu() {
        AbsWindow topWin = mControl.getMenuWindows();// 获取顶部menu的实例
        // The instanceof test also fails on null, and only the top menu bar type has the
        // eye-protection image to refresh.
        if (topWin != null && topWin instanceof WindowMenu_Bar) {
            ((WindowMenu_Bar) topWin).refreshEyeProtectImage();
        }
    }

    private void loadTimeChallenge() {
        FetchHelper.getInstance().fetch(new FetchHelper.FetchListener() {
            @Override
            public void onSuccess() {
                // The fetch result is used only if the challenge view exists and still has valid
                // data; otherwise the callback does nothing.
                if (timeChallengeView == null || !timeChallengeView.isDataValid()) {
                    return;
                }

                TimeChallengeBean bean = getReadBookBean();
                // A succeeded challenge is updated with the total chapter count before binding;
                // any other state hides the view.
                if (bean != null && bean.isChallengeSucceeded()) {
                    bean.updateTimeStatus(getChapterTotal());
                    timeChallengeView.bindData(bean);
                } else {
                    timeChallengeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void sendEventDetail(String eventSourceDetail) {
        // Posting defers the message until the handler runs the task, after the current callback
        // has returned.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("event_source_detail", eventSourceDetail);
                MessageCenter.getInstance().sendMessage(0, false, 8470, bundle);
            }
        });
    }

    private void sendBookStoreRefreshBroadcast() {
        //阅读关闭后通知书城刷新页面
        if (!TextUtils.isEmpty(fromPage) && (fromPage.equals("书城榜单") || fromPage.equals("书城续读条"))) {
            Intent intent = new Intent();
            intent.setAction("dj.action.back_read_refresh_book_store");
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        }
    }

    private void resetBookIdIfCurrent() {
        // APP.mBookId is a global id; when it matches this book, the book is marked as shelved and
        // the global falls back to -1.
        if (APP.mBookId == getBookId4()) {
            addedToShelf = true;
            APP.mBookId = -1;
        }
    }

    private void removeBookCityWindow() {
        // The window is detached only if it is attached, but the references and the URL handler
        // are cleared in every case.
        if (commonWindow != null) {
            ViewGroup mParent = (ViewGroup) commonWindow.getParent();
            if (mParent != null) {
                mParent.removeView(commonWindow);
            }
        }
        commonWindow = null;
        wwWebView = null;
        BookCityWindowManager.getInstance().setUrlHandler(null);
    }

    final void openSendGiftFragment() {
        Bundle bundle = new Bundle();
        // Without a book item the bundle stays empty, yet the gift page is still opened when an
        // activity is available.
        if (book != null && book.getBookItem() != null && book.getBookItem() != null) {
            bundle.putString("id", String.valueOf(book.getBookItem().mBookID));
            bundle.putInt("chapterId", book.getChapterIndex());
            bundle.putInt("fromType", 2);
            bundle.putString("name", book.getBookItem().mName);
            //埋点
            GiftEventTracker.trackGiftOpen(String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
        if (getActivity() != null) {
            DynamicPageLauncher.openPage(true, getActivity(), DynamicPageLauncher.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
        }
    }

    private void openBookFromUrl(String bookUrl) {
        if (TextUtils.isEmpty(bookUrl)) {
            APP.showToast("书籍打开失败");
            return;
        }
        // Any non-empty link sets the patch flag, whether the link opens a book or a web page.
        adRemovePatch = true;
        // Example: "…/zybook3/u/p/gotoRead.php?bookId=123&previous_page=x" gives bookId "123" and
        // previousPage "x"; any other link opens as a plain URL.
        if (bookUrl.contains("/zybook3/u/p/gotoRead.php?")) {
            try {
                Uri uri = Uri.parse(bookUrl);
                String bookId = uri.getQueryParameter("bookId");
                String encStr = uri.getQueryParameter("encStr");
                String previousPage = uri.getQueryParameter("previous_page");
                // When the reader can't be opened, it builds the detail URL instead:
                // URL_BOOK_ONLINE_DETAIL1 + "123", plus "&previous_page=x" if one was given.
                if (!PluginRely.canOpenBookBroswer()) {
                    StringBuilder mStringBuffer = new StringBuilder();
                    mStringBuffer.append(URL.URL_BOOK_ONLINE_DETAIL1);
                    mStringBuffer.append(bookId);
                    if (!TextUtils.isEmpty(previousPage)) {
                        mStringBuffer.append("&previous_page=");
                        mStringBuffer.append(previousPage);
                    }
                    DynamicPageLauncher.openUrl(getActivity(), mStringBuffer.toString(), null, -1, true);
                } else {
                    // The current book is marked inactive before another book is opened. The local
                    // file is tried first, then the read history, then a bundle with the id and
                    // encStr.
                    currentBookActive = false;
                    APP.mCurOpenReadFrom = previousPage;
                    String filename = PluginRely.getBookItemFile(Integer.parseInt(bookId));
                    if (!TextUtils.isEmpty(filename) && FILE.isExist(filename)) {
                        PluginRely.openBook(filename, true);
                    } else {
                        ReadHistoryModel mModel = PluginRely.getBookReadHistory(bookId);
                        if (mModel != null) {
                            PluginRely.openBook(mModel);
                        } else {
                            Bundle mBundle = new Bundle();
                            mBundle.putInt(Activity_BookBrowser_TXT.BOOK_ID_KEY, Integer.parseInt(bookId));
                            mBundle.putString(Activity_BookBrowser_TXT.ENC_STR_KEY, encStr);
                            PluginRely.openBook(mBundle, true);
                        }
                    }
                }
            } catch (Exception e) {
                // A missing or non-numeric bookId makes Integer.parseInt throw, and this falls
                // back to opening the raw link.
                DynamicPageLauncher.openUrl(getActivity(), bookUrl, null, -1, true);
            }
        } else {
            DynamicPageLauncher.openUrl(getActivity(), bookUrl, null, -1, true);
        }
    }

    private void onAdPageHide(IAdView adView, int adID, int beginIndex, int endIndex, int scrollX, int showViewId) {
        // adId is cleared only when the hidden ad is the one being tracked, so another ad hiding
        // does not reset it.
        if (adId == adID) {
            adId = 0;
        }
        // The volume-key page-turn flag is read at hide time and sent with the page range and
        // scroll offset to AdUtil.
        boolean isVolumeTurnPage = isAdPageFlag();
        Bundle mBundle = buildReadPageAdBundle(beginIndex, endIndex, scrollX, -100, -100);
        mBundle.putInt("param_jni_ad_item_id", adID);
        mBundle.putInt("param_jni_ad_item_show_view_id", showViewId);
        mBundle.putBoolean("param_is_volume_turn_page", isVolumeTurnPage);
        AdUtil.onPageHide(adView, mBundle);
    }

    private void stopAutoScrollIfRunning() {
        if (layoutCore.mIsAutoScrolling) {
            layoutCore.onStopAutoScroll();
        }
    }

    final void openReadSettings() {
        SensorsTrackHelper.trackReadingItemOperation(getBookIdText(), "book", "阅读设置", "更多阅读设置");//进入设置统计
        ReadEventTracker.clickReading(getBookIdText(), "more");
        // A render is requested now; the status bar and the settings screen follow 300 ms later
        // through the handler.
        bookView.requestRender();
        Runnable mCallBack = new Runnable() {
            @Override
            public void run() {
                showStatusBarIfNeeded();

                Intent intent = new Intent(getActivity(), ActivityReaderSetting.class);
                intent.putExtra("setting_type", "default");
                String mBookId = getBookIdText();
                intent.putExtra("bookId", mBookId);
                if (book != null) {
                    boolean isDrawing = book.isDrawing();
                    // The conversion option is only added when a book is loaded, and it takes its
                    // value from book.isDrawing().
                    intent.putExtra("ableFanjianConversion", isDrawing);
                }
                // Request code 17 marks the result as coming from the reader settings screen.
                startActivityForResult(intent, 17);
                Util.overridePendingTransition(getActivity(), com.dj.qinxian.R.anim.push_left_in, com.dj.qinxian.R.anim.push_left_out);
            }
        };
        getHandler().postDelayed(mCallBack, 300L);
    }

    private void trackNewUserPopup() {
        // JSONObject.put can throw; the exception is caught and printed so a tracking failure
        // never interrupts reading.
        try {
            JSONObject mParams = new JSONObject();
            mParams.put("from_page", fromPage);
            mParams.put("page", getFragmentScreenName());
            mParams.put("block", "弹窗");
            mParams.put("position", "新人阅读福利-开始");
            mParams.put("content", "金币任务");
            mParams.put("item_id", getBookId4());
            mParams.put("chapters_id", getChapterNumber());
            MineRely.sensorsTrack("popup_Window", mParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onValviVioTurnChap(final int chapId, final int chapterId) {
        // chapId is the first argument of every path and fee call, and this log labels it bookId.
        // The chapter handled is always chapterId + 1.
        LOG.I("GZGZ_FEE", "onValviVioJNITurnChap,chapId=" + chapId + "chapId=" + chapterId);
        int nextChapId = chapterId + 1;
        // Example: chapId 500 and chapterId 7 look for chapter 8's file; if it is already on disk,
        // no download or dialog is started.
        if (FILE.isExist(PATH.getValviVioChapPathName(chapId, nextChapId))) {

            // Before the book has opened, a layout refresh is enough; after that, the core must be
            // told the chapter finished and the fee page redrawn.
            if (!bookOpened) {
                refreshPageLayout();
            } else {
                debugInfo = "onValviVioJNITurnChap.isExist";
                onDownloadChapterFinish(chapId, nextChapId, false);
                refreshFeeHtml(nextChapId);
            }
        } else {
            // The fee log is cleared so it only holds entries for this chapter fetch.
            FeeLogRecorder.getInstance().clear();
            FeeLogRecorder.getInstance().log("chapFee,onValviVioJNITurnChap,bookId=" + chapId + ",chapter=" + nextChapId);
            // Marks chapter 8 as pending until the observer or the dialog cancel resets it.
            mDownloadChapId = nextChapId;
            LOG.I("GZGZ_FEE", "onValviVioJNITurnChap,chapFee=false");
            boolean chapFee = checkChapterFee(nextChapId, getCurrentBookItem(), false);
            PayToFreeHelper.getInstance().loadChapterFee(chapId, nextChapId, new TaskObserver() {
                @Override
                public void update(ObservableTask o, boolean taskFinish, Object data) {
                    // Runs for both success and failure, so the pending id and the progress dialog
                    // are always cleared first.
                    mDownloadChapId = -1;
                    APP.hideProgressDialog();
                    boolean isDownloadFinish = taskFinish;
                    // Finishing the task is not enough; the chapter file must also exist now for
                    // the download to count as done.
                    if (isDownloadFinish)
                        isDownloadFinish = FILE.isExist(PATH.getValviVioChapPathName(chapId, chapterId + 1));

                    if (isDownloadFinish) {
                        if (!bookOpened) {
                            refreshPageLayout();
                        } else {
                            debugInfo = "onValviVioJNITurnChap.chapFee";
                            onDownloadChapterFinish(chapId, chapterId + 1, false);
                            refreshFeeHtml(chapterId + 1);
                        }
                    }

                    if (!isDownloadFinish) {
                        // A failure before the book opened ends the screen; the open-fail report
                        // is skipped if the user cancelled the dialog, and finish() runs in both
                        // cases.
                        if (!bookOpened) {
                            if (!mIsDialogCancelled) {
                                String mMsg = "on onValviVioJNITurnChap -- taskFinish=" + taskFinish;
                                if (!taskFinish) {
                                    mMsg += ", data=" + (null == data ? "null" : data.toString());
                                }
                                finishWithOpenFail(9, null, mMsg + "::");
                            }
                            finish();
                        } else {
                            // When reading is already under way, the failure only shows a toast,
                            // stops auto-scroll and tells the core the download failed.
                            APP.showToast(getResources().getString(com.dj.qinxian.R.string.chapter_accept_fail));

                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                        // A visible chapter menu is refreshed so it shows the failed state.
                        if (readMenuBar != null && readMenuBar.isShown()) {
                            readMenuBar.refreshChapUI();
                        }
                    }
                }
            }, isReadEndAllowed(), chapFee);
            // The dialog is shown after the download has started; cancelling it does not stop the
            // download, it only updates local state.
            showProgressDialog(CoreResources.STR_OPENING_TIP, new PayToFreeHelper.OpenProgressDialogListener() {
                @Override
                public void onCancel(Object data) {
                    // This is set before the rest of the cancel steps, so a later failure in the
                    // observer will not call finishWithOpenFail.
                    mIsDialogCancelled = true;

                    super.onCancel(data);
                    // The core is told the download failed straight away, without waiting for the
                    // observer.
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                    mDownloadChapId = -1;
                }
            }, null);
        }
    }

    /**
     * p and b are sent as the position and button values; the item and chapter ids come from the
     * current book.
     */
    final void trackChapterCommentClick(String p, String b) {
        try {
            JSONObject mParams = new JSONObject();
            mParams.put("position", p);
            mParams.put("content", "阅读页返回与章评按钮");
            mParams.put("button", b);
            mParams.put("item_id", getBookId4());
            mParams.put("chapters_id", getChapterNumber());
            MineRely.sensorsTrack("click_Item", mParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回 true 表示不需要对"更多"按钮做引导
     */
    private boolean shouldShowMoreGuide() {
        // 条件1：检查是否可以显示金币奖励功能
        if (!canShowGiftReward()) {
            return true;
        }

        // 条件2：检查阅读菜单是否为空
        if (readMenuBar == null) {
            LOG.D("GiftRewardsManager", "mWindowMenu 为空");
            return true;
        }

        // 条件3：检查是否显示"更多"按钮
        if (!readMenuBar.isShowMore()) {
            LOG.D("GiftRewardsManager", "未显示顶部菜单-->更多按钮");
            return true;
        }

        // 条件4：检查引导是否已完成
        if (giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE)) {
            LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮红点已完成引导");
            return true;
        }

        // false is returned only when all four checks pass, which is the single case where the
        // "more" guide still applies.
        return false;
    }
}

/*
 * Runs the reading page's popups and background jobs: the ad-free reward-video dialog, the
 * push-notification lead dialog, reading-time menu windows, bookmark sync, mid-chapter ad
 * teardown, the retention recommendation dialog, the half-welfare guide and chapter downloads. The
 * reading-time check depends on three fields that persist between calls: adShowCount,
 * highlightTimestamp and highlightLeft. Each call uses them to decide whether a menu window is
 * due. Chapter downloads read the current book, its chapter index and layoutCore's book property.
 * The two dialog paths keep their instances in fields so that later calls can reuse them or check
 * whether they are showing.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.bookshelf.ui.view.GuideView;
import com.torbedor.iReader.core.ebk3.ChapDownloadCallback;
import com.torbedor.iReader.core.ebk3.ChapDownloadEvent;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ChapBook;
import com.torbedor.iReader.read.Book.ValviVioBook;
import com.torbedor.iReader.read.task.dialog.ReadingExemptAdTimeDialogNew;
import com.torbedor.iReader.read.ui.manager.ChapterCountManager;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.read.ui.manager.ExemptAdTimeManager;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.voice.entity.Relation;
import com.dj.qinxian.cloudbook.CloudBookHelper;
import com.dj.qinxian.cloudbook.HighlightDataManager;
import com.dj.qinxian.retention.RetentionRecommendData;
import java.util.ArrayList;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    private ViewGroup goldProgressContainer;
    private boolean catalogLoaded;
    private ReadingExemptAdTimeDialogNew exemptAdTimeDialog;
    private int highlightLeft;
    private int adShowCount;
    private long highlightTimestamp;
    private Relation voiceRelation;
    private WindowBase currentWindow;
    private boolean menuShowing;
    private final RetentionPopManager retentionPopManager;

    /**
     * The guards run in order: guide showing, then the manager's popup permission, then an already
     * visible dialog. Any one of them ends the call with nothing shown.
     */
    private void showExemptAdTimeDialog() {
        if (isGuideShowing()) {
            LOG.D(ADConst.REWARD_NO_AD_TAG, "当前正在展示引导页，本次不展示 1");
            return;
        }
        if (!ExemptAdTimeManager.getInstance().canShowPopup()) {
            return;
        }
        // The old instance is only checked for visibility here. Once past this check, a new dialog
        // replaces it in the field.
        if (null != exemptAdTimeDialog && exemptAdTimeDialog.isShowing()) {
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG, "开书后看视频得免广告时长弹窗正在展示7");
            return;
        }

        // Final so the close listener below can hand this same tactic bundle to the bottom tips. A
        // null bundle means no dialog is shown and only a log line is written.
        final Bundle data = AdUtil.getVideoPageTactic();
        if (data != null) {
            exemptAdTimeDialog = new ReadingExemptAdTimeDialogNew(getActivity(), getBookIdentifier());
            exemptAdTimeDialog.bindData(data);
            // The listener's flag decides the follow-up: true chains into the continue dialog, and
            // false ends the flow.
            exemptAdTimeDialog.setListener(isContinue -> {
                if (isContinue) {
                    showContinueExemptAdDialog();
                }
            });

            exemptAdTimeDialog.setCloseListener(new ReadingExemptAdTimeDialogNew.onCloseDialogListener() {
                @Override
                public void onClose() {
                    showExemptBottomTips(data);
                }
            });
            // The entrance event is reported on every call that reaches show, before the dialog
            // appears.
            ADEvent.adEvent2VideoEntrance("VIDEO_NO_AD_READING");
            exemptAdTimeDialog.show();
        } else {
            LOG.APM_D(ADConst.REWARD_NO_AD_TAG, "没有返回免广告激励视频 本次不展示 8");
        }
    }


    // 推送引导弹窗
    private PushLeadDialog goldPopupDialog;

    /**
     * 显示推送引导弹窗
     */
    final void showPushLeadDialog(){
        //如果推送通知没有打开，且24小时内没有弹出过，最多弹3次
        if (!NotificationRemindManager.isNotificationEnabled(getContext())
                && System.currentTimeMillis() >= SPHelper.getInstance().getLong("ReadPagePushLeadShowTime", 0L) + 86400000L
                && SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0) < 3 && APP.isScreenPortrait) {
            // Reached only when notifications are off, at least 86400000 ms (24 hours) have passed
            // since the stored show time, fewer than 3 shows are recorded, and the screen is
            // portrait. The dialog is created once and reused.
            if (goldPopupDialog == null) {
                goldPopupDialog = new PushLeadDialog(getContext());
            }
            goldPopupDialog.setData(getFragmentScreenName(),getBookIdText(),getRealChapterId());

            // The count is stored before showing. For example, a stored 2 becomes 3, which fails
            // the "< 3" check on every later call.
            int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
            SPHelper.getInstance().setInt("ReadPagePushLeadShowCount", count+1);
            // Stamping the time now starts a new 24-hour wait before the next show.
            SPHelper.getInstance().setLong("ReadPagePushLeadShowTime", System.currentTimeMillis());

            goldPopupDialog.setListener(bookmarkPresenter);
            goldPopupDialog.show();
        } else {
            // Any call that does not show the dialog shows the add-to-bookshelf success toast
            // instead.
            APP.showToast(APP.getString(com.dj.qinxian.R.string.toast_add_bookshelf_success));
        }
    }

    /**
     * 阅读时长规则检测
     */
    private void checkReadTimeAdPolicy(long duration,boolean isAdReady) {
        // With an ad ready, the counters are rebuilt from the total duration. Take stepMinutes=5,
        // stepCount=3, cycleMinutes=10, so the threshold is 25 min. At 12 min the mark becomes 10
        // min and the count becomes min(2,3)=2. At 30 min the mark becomes 15 min and the count
        // becomes 3.
        if(isAdReady && MenuDialog.stepMinutes != 0) {
                if (duration < FontDialog.cycleMinutes * 60 * 1000 + MenuDialog.stepCount * MenuDialog.stepMinutes * 60 * 1000) {
                    highlightTimestamp = duration - duration % (MenuDialog.stepMinutes * 60 * 1000);
                } else {
                    highlightTimestamp = MenuDialog.stepCount * MenuDialog.stepMinutes * 60 * 1000;
                }
                adShowCount = Math.min((int) (duration / (MenuDialog.stepMinutes * 60 * 1000)), MenuDialog.stepCount);
            }

        // Stays true only when the step phase did not claim this call, which lets the cycle phase
        // below run.
        boolean needInit = true;
        // With stepMinutes 0 there is no time spacing. Every call while the menu is hidden shows
        // window 1, until stepCount windows have been shown. needInit is cleared even when the
        // menu is already up.
        if (MenuDialog.stepMinutes == 0) {
            if(!MineRely.isAllowPrivacyAndAgreement()) {
                if (adShowCount < MenuDialog.stepCount) {
                    needInit = false;
                    if (!menuShowing) {
                        highlightTimestamp = duration;
                        showMenuWindow(1);
                        adShowCount += 1;
                    }
                }
            }
        } else if (!MineRely.isAllowPrivacyAndAgreement() && (duration - highlightTimestamp > (MenuDialog.stepMinutes * 60 * 1000L)) && adShowCount < MenuDialog.stepCount) {
            // Fires once more than one step has passed since the mark. step counts the whole steps
            // elapsed, capped by the shows left. For example, with a mark of 0 and 11 min read,
            // step=2 and adShowCount becomes 2, yet only one window is shown.
            needInit = false;
            int step = (int) (duration - highlightTimestamp) / (MenuDialog.stepMinutes * 60 * 1000);
            step = Math.min((MenuDialog.stepCount - adShowCount), step);
            if (!menuShowing) {
                adShowCount += step;
                // Once the step quota is used up, the mark moves to the current duration, so the
                // cycle phase measures from here. Otherwise the mark snaps to the last step
                // boundary, for example 11 min snaps to 10 min.
                highlightTimestamp = adShowCount == MenuDialog.stepCount ? duration : duration - duration % (MenuDialog.stepMinutes * 60 * 1000);
                showMenuWindow(1);
            }
        }

        // A cycleMinutes of 0 turns off the recurring window 2 entirely.
        if (FontDialog.cycleMinutes == 0) {
            return;
        }
        if (needInit) {
            if(!MineRely.isAllowPrivacyAndAgreement()) {
                // The cycle phase needs three things: reading time past the whole step window,
                // more than one cycle since the mark, and highlightLeft below maxCount. If the
                // menu is showing, nothing changes and the next call checks again.
                if (duration > (MenuDialog.stepMinutes * MenuDialog.stepCount * 60 * 1000) && duration - highlightTimestamp > (FontDialog.cycleMinutes * 60 * 1000L) && highlightLeft < FontDialog.maxCount) {
                    if (menuShowing) {
                    } else {
                        // The mark aligns to a cycle boundary counted from the end of the step
                        // window. With a 15 min window, 10 min cycles and 37 min read, the mark
                        // becomes 37-(22%10)=35 min.
                        highlightTimestamp = duration - (duration - MenuDialog.stepCount * MenuDialog.stepMinutes * 60 * 1000) % (FontDialog.cycleMinutes * 60 * 1000);
                        showMenuWindow(2);
                        highlightLeft += 1;
                    }
                }
            }
        }
    }

    final void uploadBookmarks(ArrayList<BookMark> bookmarks) {
        // Books of type 3 or 4 are never synced.
        if (book.getBookItem().mType == 3 || book.getBookItem().mType == 4) {
            return;
        }
        final String bookIdentifier = CloudBookHelper.getBookIdentifier(book.getBookItem());
        if (STR.isEmpty(bookIdentifier)) {
            return;
        }
        ArrayList<String> eventKeyArrList = new ArrayList<>();
        // A null list counts as empty. syncHighlights is still called, with no keys.
        int size = bookmarks == null ? 0 : bookmarks.size();
        for (int i = 0; i < size; i++) {
            // Each key joins the book identifier with the bookmark's mPositon.
            eventKeyArrList.add(CloudBookHelper.joinKeyParts(bookIdentifier, bookmarks.get(i).mPositon));
        }
        HighlightDataManager.getInstance().syncHighlights(1, bookIdentifier, eventKeyArrList);
    }

    /**
     * 尝试销毁章间广告，返回是否已销毁
     */
    final boolean tryDestroyMidDrawAd() {
        IAdView adView = adView3;
        boolean destroyed = false;
        if (adView != null) {
            // The command name goes under "transact_command", and the reply is read under the same
            // key. The method returns false when there is no ad view, no reply bundle, or no true
            // flag.
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_try_destroy_mid_draw");
            Bundle result = adView3.transact(bundle, null);
            if (result != null && result.getBoolean("command_try_destroy_mid_draw", false)) {
                destroyed = true;
            }
        }
        return destroyed;
    }

    /**
     * 展示留存推荐书籍弹窗
     */
    private void showRetentionRecommendDialog(RetentionRecommendData data) {
        // A dialog needs data, an attached activity and the manager's hasRecommendData check with
        // 3. showPop is recorded before the dialog is built.
        if (data != null && getActivity() != null && retentionPopManager.hasRecommendData(data, 3)) {
            retentionPopManager.showPop();
            RetentionRecommendBooksDialog dialog = new RetentionRecommendBooksDialog(getActivity());
            dialog.setBookInfo(getBookId4(), getBookName());
            dialog.setData(data);
            dialog.setOnActionListener(new RetentionRecommendBooksDialog.OnActionListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    // Confirming both dismisses the dialog and closes the reading page, while
                    // cancel only dismisses.
                    dialog.dismiss();
                    BookBrowserFragment.this.finish();
                }
            });
            dialog.show();
        }
    }

    private ChapDownloadManager chapDownloadManager;

    private void releaseRetentionPop() {
        // The manager is cancelled and then cleared, so repeated calls do nothing after the first.
        if (chapDownloadManager != null) {
            chapDownloadManager.cancel();
        }
        chapDownloadManager = null;
    }

    private IAdView adView3;
    private String bookKey;
    private boolean chapterLoaded;
    private boolean isAdLoading;
    private ChapterController chapterController;
    public AbsBook book;
    private boolean adLoaded;
    private GuideView guideView;
    BookBrowserHelper browserHelper;


    public MotionEvent lastMotionEvent2 = null;

    public MainView mainView;

    public LayoutCore layoutCore;

    private ChapterCountManager chapterCountManager = new ChapterCountManager();

    /**
     * This listener is handed to the push lead dialog each time that dialog is shown.
     */
    private PushLeadDialog.Listener bookmarkPresenter;

    /**
     * 展示半福利引导页
     */
    private void showHalfWelfareGuide() {
        // The guide points left at goldProgressContainer. It uses a rectangle with a 16 dp corner
        // radius, 10/5 dp padding and an 80% black backdrop, and is dismissed by touch.
        FragmentActivity activity = getActivity();
        int topOffset = Util.dipToPixel2(5);
        int marginX = Util.dipToPixel2(10);
        int cornerRadius = Util.dipToPixel2(16);
        ImageView guideImage = new ImageView(getContext());
        Drawable drawable = getResources().getDrawable(com.dj.qinxian.R.drawable.guide_gold_half_window);
        guideImage.setImageDrawable(drawable);
        GuideView.Builder attacher =
                GuideView.Builder.create(activity);
        GuideView.Builder builder = attacher.anchor(goldProgressContainer);
        guideView = builder.padding(marginX, topOffset, marginX, topOffset)
                .content(guideImage)
                .direction(GuideView.Direction.LEFT)
                .shape(GuideView.MyShape.RECTANGULAR)
                .radius(cornerRadius)
                .offset(0, marginX)
                .backgroundColor(APP.getResources().getColor(com.dj.qinxian.R.color.zz_black_80_percent_transparent))
                .dismissOnTouch(true)
                .setClickListener(new GuideView.ClickListener() {
                    @Override
                    public void onClickedGuideView() {
                        // Clearing the field on click drops the only reference held here.
                        guideView = null;
                    }
                }).build();
        // The guide is shown and then attached through the same builder.
        guideView.show();
        attacher.attach();
        // The shown flag is written to the temp preferences as soon as the guide is displayed.
        SPHelperTemp.getInstance().setBoolean("guide_half_welfare_window", true);
    }

    private boolean catalogRefreshed;

    private void startChapterDownload() {
        BookItem bi = this.book.getBookItem();
        int bookId = bi.mBookID;
        boolean isDownloading;
        // Type 24 books are checked under two queue keys, and either match counts as downloading.
        // Other books are checked by file path. A running download gets a toast and the call
        // returns early.
        if (bi.mType == 24) {
            isDownloading = NormeZaQueue.getQueue().isDownloading(NormeZaUtil.bookKey(bookId + ""));
            if (!isDownloading) {
                isDownloading = NormeZaQueue.getQueue().isDownloading(NormeZaUtil.bookKeyAlt(bookId + ""));
            }
        } else {
            isDownloading = EBK3ChapDownloadKey.getInstance().isDownloading(bi.mFile);
        }
        if (isDownloading) {
            APP.showToast(com.dj.qinxian.R.string.chap_download_ing);
            return;
        }
        APP.showToast("开始下载");

        // Only ChapBook and ValviVioBook start downloads. The loop casts by type: type 24 is
        // cast to ValviVioBook, anything else to ChapBook.
        if (this.book instanceof ChapBook || this.book instanceof ValviVioBook) {
            int curChapId;
            // The loop walks forward from the current chapter while chapters are present. It stops
            // at the first missing one or at getTotalPages.
            for (curChapId = this.book.getChapterIndex(); curChapId < this.book.getTotalPages() && (bi.mType == 24
                    ? !((ValviVioBook) this.book).isChapterMissing(curChapId)
                    : !((ChapBook) this.book).isChapterMissing(curChapId)); curChapId++) {
            }
            // The start passed on is one past the index where the loop stopped. For example, from
            // index 4 with chapter 6 missing, the start is 7.
            curChapId++;
            if (bi.mType == 24) {
                int pageCount = chapterCountManager.getCachedChapterCount();
                ChapPackFeeInfo info = new ChapPackFeeInfo();
                info.bookId = bookId;
                info.bookName = bi.mName;
                info.startIndex = curChapId;
                if (layoutCore != null && layoutCore.getBookProperty() != null) {
                    info.hasToken = layoutCore.getBookProperty().bookHasToken();
                }
                // When read ads are not due, the range is capped by the cached chapter count. A
                // count of 10 from start 7 ends at 16, and a count of 0 ends at the start itself.
                if (!shouldShowReadAd(false)) {
                    info.onlyEndIndex = info.startIndex + (pageCount > 0 ?  pageCount - 1 : 0);
                }
                // The download URL is the key-download base with bookId appended, passed through
                // appendURLParam.
                String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
                PayToFreeHelper.getInstance().requestDownload(1, url, info, getChapterInfo(),
                        getChapDownloadCallback());
            } else {

                // This replaces whatever callback the singleton held, so only this page receives
                // progress events. Each event's success flag is shown.
                EBK3ChapDownloadKey.getInstance().setCallback(new ChapDownloadCallback() {
                    @Override
                    public void onEventProgress(ChapDownloadEvent event, boolean isSuccess) {
                        showChapDownloadSuccess(isSuccess);
                    }
                });
                // Non-serial books download from the computed start through the book's total page
                // count.
                EBK3ChapDownloadKey.getInstance().startDownload(bookId, curChapId, bi.mFile,
                        this.book.getTotalPages());
            }
        }
    }
}

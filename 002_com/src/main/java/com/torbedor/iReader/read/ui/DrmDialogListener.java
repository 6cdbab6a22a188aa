/*
 * Handles footer button events from the DRM result dialog over the reading fragment, choosing an
 * outcome from the event type and the DRM status. Type 13 either repositions or reopens the book,
 * or sends the user to the VIP page. Other types either close out with a cancel or acknowledge
 * event, or start buying the chapter. Each outcome first logs a click event keyed by cli_res_type.
 * A purchase made while a chapter downloads shows a progress dialog with CancelCallback and hands
 * the result to DrmStatusObserver; both reach the fragment and drmInfo through this listener.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.dj.qinxian.fee.ChapFeeController;
import com.dj.qinxian.mine.MineUrls;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

    class DrmDialogListener implements IDefaultFooterListener {
        /**
         * The fragment acted on and the DRM result behind the dialog. CancelCallback and
         * DrmStatusObserver read both of them again through this listener.
         */
        final BookBrowserFragment fragment;
        final DrmResultInfo drmInfo;

        DrmDialogListener(BookBrowserFragment fragment, DrmResultInfo drmInfo2) {
            this.fragment = fragment;
            this.drmInfo = drmInfo2;
        }

        @Override
        public void onEvent(int type, Object object) {
            Boolean cancelByBtn;
            String url;
            if (type == 13) {
                // Type 13 with an mStatus other than 1 or 3 logs a "read" click and returns in
                // every sub-branch, so it never reaches the VIP branch below.
                if (!(1 == drmInfo.mStatus || 3 == drmInfo.mStatus)) {
                    Map<String, String> rseIdD = new ArrayMap<>();
                    rseIdD.put("page_type", "reading");
                    rseIdD.put("page_key", fragment.getBookIdText());
                    rseIdD.put("page_name", fragment.getBookName());
                    rseIdD.put("cli_res_type", "read");
                    rseIdD.put("cli_res_id", String.valueOf(drmInfo.msgType));
                    rseIdD.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(rseIdD, true, null);
                    // While a chapter is downloading, the open position is reset to
                    // core.createPosition(0, 0, false) when that is non-null, and the layout is
                    // rebuilt. A type-5 book is reopened by id and bookPath2 instead, and any
                    // other book is left as it is.
                    if (fragment.isChapterDownloading()) {
                        String lastPos = core.createPosition(0, 0, false);
                        if (lastPos != null) {
                            fragment.book.setOpenBookPosition(lastPos);
                        }
                        fragment.refreshPageLayout();
                        return;
                    } else if (fragment.book.getBookType() == 5) {
                        fragment.activity.reopenBook(fragment.book.getBookItem().mBookID, fragment.bookPath2);
                        return;
                    } else {
                        return;
                    }
                }
            }
            // Reached only for type 13 with mStatus 1 or 3. It sets vipRechargeStarted, remembers
            // the DRM chapter if one is downloading, and opens the VIP page with pk and pca
            // parameters appended.
            if (type == 13) {
                Map<String, String> rseIdM = new ArrayMap<>();
                rseIdM.put("page_type", "reading");
                rseIdM.put("page_key", fragment.getBookIdText());
                rseIdM.put("page_name", fragment.getBookName());
                rseIdM.put("cli_res_type", "buy_vip");
                rseIdM.put("cli_res_id", String.valueOf(drmInfo.msgType));
                rseIdM.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(rseIdM, true, null);
                fragment.vipRechargeStarted = true;
                if (fragment.isChapterDownloading()) {
                    fragment.chapterIndex = drmInfo.chapterId;
                }
                DynamicPageLauncher.openUrl(
                        fragment.getActivity(),
                        Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.vipUrl), "pk=CLI_my_vip&pca=reading"),
                        null, -1, false);
                return;
            }
            // Only type 11 sets cancelByBtn. Below, any other type logs "cancel" and closes out,
            // and type 11 with drmStatusPending logs "know" and closes out. Type 11 without
            // drmStatusPending falls through to the purchase path.
            if (type == 11) {
                cancelByBtn = true;
            } else {
                cancelByBtn = false;
            }
            if (!cancelByBtn || fragment.drmStatusPending) {
                if (!cancelByBtn || !fragment.drmStatusPending) {
                    Map<String, String> rseId3 = new ArrayMap<>();
                    rseId3.put("page_type", "reading");
                    rseId3.put("page_key", fragment.getBookIdText());
                    rseId3.put("page_name", fragment.getBookName());
                    rseId3.put("cli_res_type", "cancel");
                    rseId3.put("cli_res_id", String.valueOf(drmInfo.msgType));
                    rseId3.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(rseId3, true, null);
                } else {
                    Map<String, String> rseId4 = new ArrayMap<>();
                    rseId4.put("page_type", "reading");
                    rseId4.put("page_key", fragment.getBookIdText());
                    rseId4.put("page_name", fragment.getBookName());
                    rseId4.put("cli_res_type", "know");
                    rseId4.put("cli_res_id", String.valueOf(drmInfo.msgType));
                    rseId4.put("cli_res_name", "drm弹窗");
                    BEvent.clickEvent(rseId4, true, null);
                }
                // The fragment is kept only when a chapter is downloading and the book is already
                // open; otherwise it finishes. TTS is stopped either way.
                if (!fragment.isChapterDownloading() || !fragment.bookOpened) {
                    fragment.finish();
                }
                TtsPlayerHelper.stopPlay(BID.TTSStopBy.fee);
                // A menu bar that is on screen gets its chapter UI refreshed; both paths return
                // here.
                if (fragment.readMenuBar != null && fragment.readMenuBar.isShown()) {
                    fragment.readMenuBar.refreshChapUI();
                    return;
                }
                return;
            }
            Map<String, String> rseIdB = new ArrayMap<>();
            rseIdB.put("page_type", "reading");
            rseIdB.put("page_key", fragment.getBookIdText());
            rseIdB.put("page_name", fragment.getBookName());
            rseIdB.put("cli_res_type", "buy");
            rseIdB.put("cli_res_id", String.valueOf(drmInfo.msgType));
            rseIdB.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(rseIdB, true, null);
            // With no network (getNetType returns -1), an error tip is shown and no purchase
            // starts. Under the same rule as above, the fragment finishes unless a chapter is
            // downloading and the book is open.
            if (Device.getNetType() == -1) {
                fragment.showErrorTip(10);
                if (!fragment.isChapterDownloading() || !fragment.bookOpened) {
                    fragment.finish();
                    return;
                }
                return;
            }
            // Marked as running before either purchase route starts.
            fragment.isFeeTaskRunning = true;
            if (fragment.isChapterDownloading()) {
                fragment.chapterIndex = drmInfo.chapterId;
                // The dialog can be cancelled through CancelCallback, which finishes the fragment
                // if the book never opened; DrmStatusObserver hides it when the order reports
                // back.
                APP.showProgressDialog(APP.getString(R.string.loading_order),
                        new CancelCallback(this), null);
                ChapFeeController.getInstance().log(
                        "chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + drmInfo.bookId + ",chapter=" + drmInfo.chapterId);
                // The result of checkChapterFee goes to autoOrderChapter as its last argument,
                // after isReadEndAllowed.
                boolean checkPull = fragment.checkChapterFee(drmInfo.chapterId, fragment.getCurrentBookItem(), false);
                PayToFreeHelper.getInstance().autoOrderChapter(
                        drmInfo.bookId, drmInfo.chapterId, new DrmStatusObserver(this),
                        fragment.isReadEndAllowed(), checkPull);
                return;
            }
            fragment.feeDialogPending = true;
            if (!(fragment.book == null || fragment.book.getBookItem() == null)) {
                url = "iReaderEpub://book?bookid=" + fragment.book.getBookItem().mBookID;
                fragment.feeListener.openBook(fragment.getActivity(), fragment.book, url);
            }
        }
    }

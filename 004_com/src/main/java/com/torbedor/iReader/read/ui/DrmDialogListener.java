/*
 * Handles button events from a BookBrowserFragment's DRM dialog for the DrmResultInfo that raised
 * it. Event 13 either reopens the book (status not 1 or 3) or opens the VIP purchase page. Event
 * 11 buys the chapter or the book, or, in notice-only mode, only records the tap. Any other event
 * counts as a cancel. Every branch first logs a click through BEvent whose maps differ only in
 * cli_res_type. Chapter orders go through DrmOrderTask: DrmOrderCallback takes the result and
 * DrmOrderCancelListener takes a cancelled progress dialog, and both reach back through this
 * object's fragment and resultInfo.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.dj.muxiang.R;
import com.dj.muxiang.config.VipUrls;
import com.dj.muxiang.log.TraceLogger;
import com.torbedor.iReader.Entrance.PageLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.iReader.core.valviVio.task.DrmOrderTask;
import com.torbedor.iReader.read.TtsNew.TtsManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

class DrmDialogListener implements IDefaultFooterListener {
    /**
     * Package-visible so DrmOrderCallback and DrmOrderCancelListener can reach the fragment and
     * the book and chapter ids of the order.
     */
    final BookBrowserFragment fragment;
    final DrmResultInfo resultInfo;

    DrmDialogListener(BookBrowserFragment owner, DrmResultInfo info) {
        this.fragment = owner;
        this.resultInfo = info;
    }

    @Override
    public void onEvent(int what, Object parameter) {
        // Event 13 with status 1 or 3 skips this block and falls through to the VIP purchase
        // branch below.
        if (what == 13
                && (1 != resultInfo.mStatus && 3 != resultInfo.mStatus)) {
            Map<String, String> mm = new ArrayMap<>();
            mm.put("page_type", "reading");
            mm.put("page_key", fragment.getPageKey());
            mm.put("page_name", fragment.getPageName());
            mm.put("cli_res_type", "read");
            mm.put("cli_res_id", String.valueOf(resultInfo.msgType));
            mm.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(mm, true, null);
            // For valviVio books a fresh position from core.createPosition(0, 0, false) replaces
            // the saved one before reopening, and a null position keeps the old one. Book type 5
            // reopens by id through mBookOpener. Other types get only the click log.
            if (fragment.isValviVio()) {
                String pos = core.createPosition(0, 0, false);
                if (pos != null) {
                    fragment.mWorkBook.setPosition(pos);
                }
                fragment.reopenBook();
            } else if (fragment.mWorkBook.getBookType() == 5) {
                fragment.mBookOpener.openBook(
                        fragment.mWorkBook.getBookItem().mBookID,
                        fragment.mOpenListener);
            }
            return;
        }
        if (what == 13) {
            Map<String, String> mm = new ArrayMap<>();
            mm.put("page_type", "reading");
            mm.put("page_key", fragment.getPageKey());
            mm.put("page_name", fragment.getPageName());
            mm.put("cli_res_type", "buy_vip");
            mm.put("cli_res_id", String.valueOf(resultInfo.msgType));
            mm.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(mm, true, null);
            // Marks on the fragment that the VIP page was opened and, for valviVio books, which
            // chapter was blocked.
            fragment.mGoBuyVip = true;
            if (fragment.isValviVio()) {
                fragment.mPendingChapterId = resultInfo.chapterId;
            }
            // appendURLParamNoSign runs first, then pinUrlParam adds the pk and pca parameters
            // naming the reading page as the source.
            String url = URL.appendURLParamNoSign(VipUrls.VIP_URL);
            url = Util.pinUrlParam(url, "pk=CLI_my_vip&pca=reading");
            PageLauncher.openUrl(fragment.getActivity(), url, false, false);
            return;
        }
        // Boxed, but always built from a comparison, so unboxing in the conditions below never
        // meets null.
        Boolean b = what == 11;
        if (b && !fragment.mDrmNoticeOnly) {
            Map<String, String> mm = new ArrayMap<>();
            mm.put("page_type", "reading");
            mm.put("page_key", fragment.getPageKey());
            mm.put("page_name", fragment.getPageName());
            mm.put("cli_res_type", "buy");
            mm.put("cli_res_id", String.valueOf(resultInfo.msgType));
            mm.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(mm, true, null);
            // When Device.getNetType() returns -1, error tip 10 is shown and no purchase starts;
            // the fragment stays open only if a valviVio book is already open, and otherwise it
            // finishes.
            if (Device.getNetType() == -1) {
                fragment.showErrorTip(10);
                if (fragment.isValviVio() && fragment.mBookOpened) {
                    return;
                }
                fragment.finish();
                return;
            }
            fragment.mGoBuyChapter = true;
            // The progress dialog opens before the order so that cancelling it reaches
            // DrmOrderCancelListener. shouldAutoOrder then sets the autoOrder flag passed to
            // orderChapters, and DrmOrderCallback takes the result.
            if (fragment.isValviVio()) {
                fragment.mPendingChapterId = resultInfo.chapterId;
                APP.showProgressDialog(
                        APP.getString(R.string.loading_order),
                        new DrmOrderCancelListener(this),
                        null);
                TraceLogger.getInstance().log(
                        "chapFee,handleDrmErrorNeedBuy,showDialog,bookId="
                                + resultInfo.bookId
                                + ",chapter="
                                + resultInfo.chapterId);
                boolean autoOrder = fragment.shouldAutoOrder(
                        resultInfo.chapterId,
                        fragment.getCurrentBookId(),
                        false);
                DrmOrderTask.getInstance().orderChapters(
                        resultInfo.bookId,
                        resultInfo.chapterId,
                        new DrmOrderCallback(this),
                        fragment.getFeeSource(),
                        autoOrder);
            } else {
                fragment.mGoBuyBook = true;
                if (fragment.mWorkBook != null
                        && fragment.mWorkBook.getBookItem() != null) {
                    String path = "iReaderEpub://book?bookid="
                            + fragment.mWorkBook.getBookItem().mBookID;
                    fragment.mBookBuyHelper.buyBook(
                            fragment.getActivity(),
                            fragment.mWorkBook,
                            path);
                }
            }
        } else {
            // Event 11 in notice-only mode is logged as "know", and every other event as "cancel".
            if (b && fragment.mDrmNoticeOnly) {
                Map<String, String> mm = new ArrayMap<>();
                mm.put("page_type", "reading");
                mm.put("page_key", fragment.getPageKey());
                mm.put("page_name", fragment.getPageName());
                mm.put("cli_res_type", "know");
                mm.put("cli_res_id", String.valueOf(resultInfo.msgType));
                mm.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(mm, true, null);
            } else {
                Map<String, String> mm = new ArrayMap<>();
                mm.put("page_type", "reading");
                mm.put("page_key", fragment.getPageKey());
                mm.put("page_name", fragment.getPageName());
                mm.put("cli_res_type", "cancel");
                mm.put("cli_res_id", String.valueOf(resultInfo.msgType));
                mm.put("cli_res_name", "drm弹窗");
                BEvent.clickEvent(mm, true, null);
            }
            // Finishing is skipped only when a valviVio book is already open. TTS stops with the
            // fee reason either way, and a visible chapter view has its chapter UI refreshed.
            if (!fragment.isValviVio() || !fragment.mBookOpened) {
                fragment.finish();
            }
            TtsManager.stop(BID.TTSStopBy.fee);
            if (fragment.mChapterView != null
                    && fragment.mChapterView.isShown()) {
                fragment.mChapterView.refreshChapUI();
            }
        }
    }
}

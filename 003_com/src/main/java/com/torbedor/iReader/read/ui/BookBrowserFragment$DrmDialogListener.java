/*
 * Handles button events from the reader's DRM dialog, sending a click event for each choice before
 * acting on it. Type 13 either reopens the book (status other than 1 or 3) or sends the user to
 * the VIP page. Type 11 buys the chapter or book unless knowOnly is set. Any other event counts as
 * a cancel. For isValviVio books a chapter order goes through ValviVioTask with the order and
 * cancel callbacks, which read the fragment and result info held here. Purchase flags and
 * pendingChapterId are set on the fragment along these paths.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.dj.guaman.R;
import com.dj.guaman.log.LogManager;
import com.dj.guaman.mine.MineUrls;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.iReader.core.valviVio.task.ValviVioTask;
import com.torbedor.iReader.read.TtsNew.TtsControl;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

/**
 * One instance serves one dialog; the nested callbacks reach its fragment and result info through
 * the package-private fields.
 */
class BookBrowserFragment$DrmDialogListener implements IDefaultFooterListener {

    final BookBrowserFragment fragment;
    final DrmResultInfo info ;

    BookBrowserFragment$DrmDialogListener(BookBrowserFragment fragment, DrmResultInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onEvent(int type, Object obj) {

        // type 13 with status 1 or 3 leads to the VIP purchase below
        if (type == 13 && (1 != info.mStatus && 3 != info.mStatus)) {
            // Every branch builds the same click map and differs only in cli_res_type (read,
            // buy_vip, buy, know or cancel).
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type","reading");
            map.put("page_key",fragment.getPageKey());
            map.put("page_name",fragment.getPageName());
            map.put("cli_res_type","read");
            map.put("cli_res_id",String.valueOf(info.msgType));
            map.put("cli_res_name","drm弹窗");
            BEvent.clickEvent(map, true,null);

            if (fragment.isValviVio()) {

                // The position from core.createPosition(0, 0, false) replaces the read position
                // only when it is non-null, and the book is then reopened.
                String position = core.createPosition(0, 0, false);
                if (position != null)
                    fragment.book.setReadPosition(position);
                fragment.openBook();
            } else if (fragment.book.getBookType() == 5) {
                // A book of type 5 is not reopened; the cartoon controller reloads the current
                // cartoon chapter instead.
                fragment.cartoonController.loadChapter(fragment.book.getBookItem().mBookID,fragment.cartoonChapterId);
            }
        } else if (type == 13) {
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type","reading");
            map.put("page_key",fragment.getPageKey());
            map.put("page_name",fragment.getPageName());
            map.put("cli_res_type","buy_vip");
            map.put("cli_res_id",String.valueOf(info.msgType));
            map.put("cli_res_name","drm弹窗");
            BEvent.clickEvent(map, true,null);

            // These fields are set before leaving for the VIP page; only isValviVio books record
            // the chapter id from the DRM result.
            fragment.goingToBuyVip = true;
            if (fragment.isValviVio()) {
                fragment.pendingChapterId = info.chapterId;
            }
            // The VIP URL first gets the app's unsigned parameters, then the pk and pca source
            // parameters, before EntranceRouter opens it.
            String url =MineUrls.URL_VIP;
            url = URL.appendURLParamNoSign(url);
            url = Util.pinUrlParam(url,"pk=CLI_my_vip&pca=reading");
            EntranceRouter.openUrl(fragment.getActivity(), url, false,false);
        } else if (type == 11&&!fragment.knowOnly) {

            Map<String, String> map = new ArrayMap<>();
            map.put("page_type","reading");
            map.put("page_key",fragment.getPageKey());
            map.put("page_name",fragment.getPageName());
            map.put("cli_res_type","buy");
            map.put("cli_res_id",String.valueOf(info.msgType));
            map.put("cli_res_name","drm弹窗");
            BEvent.clickEvent(map, true,null);

            int netType = Device.getNetType();
            // A net type of -1 leads to open error 10, and the reader then closes unless an
            // isValviVio book is already open.
            if (netType == -1) {
                fragment.showOpenError(10);
                if (!fragment.isValviVio()||!fragment.bookOpened)
                    fragment.finish();
            } else {
                // buyingChapter is set on both purchase paths, including the whole-book path
                // below.
                fragment.buyingChapter = true;
                if (fragment.isValviVio()) {
                    fragment.pendingChapterId = info.chapterId;

                    // Its cancel callback closes the reader if no book is open; the order callback
                    // hides this dialog once the order reports back.
                    APP.showProgressDialog(APP.getString(R.string.loading_order),new BookBrowserFragment$DrmDialogListener$DrmCancelCallback(this),null);
                    LogManager.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId="+info.bookId+",chapter="+ info.chapterId);

                    // The auto-order result is passed to orderChapter, which reports completion or
                    // failure through DrmOrderCallback.
                    boolean isAutoOrder = fragment.checkAutoOrder(info.chapterId,fragment.getCurrentBookId(), false);
                    ValviVioTask.getInstance().orderChapter(info.bookId, info.chapterId, new BookBrowserFragment$DrmDialogListener$DrmOrderCallback(this),fragment.getOrderExtra(),isAutoOrder);
                } else {
                    fragment.buyingBook = true;
                    if (fragment.book != null && fragment.book.getBookItem() != null) {
                        // The purchase names the book by an iReaderEpub URI built from its book
                        // id; it is skipped when the book or its item is null.
                        String id = "iReaderEpub://book?bookid=" + fragment.book.getBookItem().mBookID;
                        fragment.bookFeeHelper.buyBook(fragment.getActivity(), fragment.book, id);
                    }

                }
            }
        } else {
            // Type 11 on a knowOnly dialog is logged as know and every other event as cancel; both
            // then share the close steps below.
            if (type == 11 && fragment.knowOnly) {

                Map<String, String> map = new ArrayMap<>();
                map.put("page_type","reading");
                map.put("page_key",fragment.getPageKey());
                map.put("page_name",fragment.getPageName());
                map.put("cli_res_type","know");
                map.put("cli_res_id",String.valueOf(info.msgType));
                map.put("cli_res_name","drm弹窗");
                BEvent.clickEvent(map, true,null);
            } else {

                Map<String, String> map = new ArrayMap<>();
                map.put("page_type","reading");
                map.put("page_key",fragment.getPageKey());
                map.put("page_name",fragment.getPageName());
                map.put("cli_res_type","cancel");
                map.put("cli_res_id",String.valueOf(info.msgType));
                map.put("cli_res_name","drm弹窗");
                BEvent.clickEvent(map, true,null);
            }

            // The reader closes unless an isValviVio book is already open. TTS is stopped with the
            // fee reason either way, and the chapter menu is refreshed if it is showing.
            if (!fragment.isValviVio()||!fragment.bookOpened)
                fragment.finish();
            TtsControl.stop(BID.TTSStopBy.fee);

            if(fragment.chapterMenu != null && fragment.chapterMenu.isShown())
                fragment.chapterMenu.refreshChapUI();
        }
    }
}

/*
 * Receives the outcome of the chapter auto-order started by DrmDialogListener and moves the
 * reading fragment on from there, always hiding the progress dialog first.
 */
package com.torbedor.iReader.read.ui;

import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.torbedor.iReader.app.APP;

    class DrmStatusObserver implements StatusObserver {
        final DrmDialogListener drmListener;

        DrmStatusObserver(DrmDialogListener drmListener) {
            this.drmListener = drmListener;
        }

        @Override
        public void update(ObservableSource observable, boolean status, Object args) {
            APP.hideProgressDialog();
            // On success, an unopened book only gets a layout refresh. An opened fragment without
            // a book or book item reports the chapter download as failed and refreshes its fee
            // page. Otherwise a DRM token is requested for the book and chapter.
            if (status) {
                if (!drmListener.fragment.bookOpened) {
                    drmListener.fragment.refreshPageLayout();
                    return;
                }
                if (drmListener.fragment.book == null || drmListener.fragment.book.getBookItem() == null) {
                    drmListener.fragment.debugInfo = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                    drmListener.fragment.onDownloadChapterFinish(drmListener.drmInfo.bookId,
                            drmListener.drmInfo.chapterId, false);
                    drmListener.fragment.refreshFeeHtml(drmListener.drmInfo.chapterId);
                    return;
                }
                drmListener.fragment.requestDrmToken(drmListener.fragment.book.getBookItem().mBookID,
                        drmListener.drmInfo.chapterId, true);
                return;
            }
            // On failure, auto-scroll stops and the layout core is told that the chapter download
            // did not finish.
            drmListener.fragment.layoutCore.onStopAutoScroll();
            drmListener.fragment.layoutCore.notifyDownLoadChapFinish(false);
        }
    }

/*
 * Receives the result of a DRM update task and routes it to the book browser held by the dialog
 * listener. The progress dialog is hidden first, whatever the outcome.
 */
package com.torbedor.iReader.read.ui;

import com.dj.chamei.observer.DrmTask;
import com.dj.chamei.observer.DrmUpdateCallback;
import com.torbedor.iReader.app.APP;

class DrmUpdateListener implements DrmUpdateCallback {
    final DrmDialogListener dialogListener;
    DrmUpdateListener(DrmDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void update(DrmTask task, boolean success, Object data) {
        APP.hideProgressDialog();
        if (success) {
            // On a first-time open control passes to onDrmBookReady and no chapter is loaded here.
            if (!dialogListener.bookBrowser.drmBookOpened) {
                dialogListener.bookBrowser.onDrmBookReady();
                return;
            }
            // With no loaded book, the error message is set and the chapter is loaded by the DRM
            // info's book id, then flagged as needing purchase.
            if (dialogListener.bookBrowser.bookModel == null || dialogListener.bookBrowser.bookModel.getBook() == null) {
                dialogListener.bookBrowser.drmErrorMessage = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                dialogListener.bookBrowser.loadChapter(dialogListener.drmInfo.bookId, dialogListener.drmInfo.chapterId, false);
                dialogListener.bookBrowser.markChapterNeedBuy(dialogListener.drmInfo.chapterId);
                return;
            }
            // Normal case: the chapter is reloaded using the open book's own id.
            dialogListener.bookBrowser.loadChapterAfterDrm(dialogListener.bookBrowser.bookModel.getBook().mBookID, dialogListener.drmInfo.chapterId, true);
            return;
        }
        // On failure, autoscroll stops and the page view is told the chapter download did not
        // succeed.
        dialogListener.bookBrowser.pageView.onStopAutoScroll();
        dialogListener.bookBrowser.pageView.notifyDownLoadChapFinish(false);
    }
}

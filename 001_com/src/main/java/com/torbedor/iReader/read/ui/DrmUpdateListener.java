package com.torbedor.iReader.read.ui;

import com.dj.chamei.observer.DrmTask;
import com.dj.chamei.observer.DrmUpdateCallback;
import com.torbedor.iReader.app.APP;

/**
 * Result of a DRM update. The progress dialog is hidden on every outcome.
 */
class DrmUpdateListener implements DrmUpdateCallback {
    final DrmDialogListener dialogListener;
    DrmUpdateListener(DrmDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void update(DrmTask task, boolean success, Object data) {
        APP.hideProgressDialog();
        if (success) {
            // On the first open, the book opening is completed instead of loading a chapter.
            if (!dialogListener.fragment.drmBookOpened) {
                dialogListener.fragment.onDrmBookReady();
                return;
            }
            // With no loaded book, the error is recorded, the chapter loaded and then marked as
            // needing purchase.
            if (dialogListener.fragment.bookModel == null || dialogListener.fragment.bookModel.getBook() == null) {
                dialogListener.fragment.drmErrorMessage = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                dialogListener.fragment.loadChapter(dialogListener.info.bookId, dialogListener.info.chapterId, false);
                dialogListener.fragment.markChapterNeedBuy(dialogListener.info.chapterId);
                return;
            }
            dialogListener.fragment.loadChapterAfterDrm(dialogListener.fragment.bookModel.getBook().mBookID, dialogListener.info.chapterId, true);
            return;
        }
        // On failure, auto-scroll stops and the chapter download is reported as failed.
        dialogListener.fragment.pageView.onStopAutoScroll();
        dialogListener.fragment.pageView.notifyDownLoadChapFinish(false);
    }
}

/*
 * Takes the result of a DrmOrderTask chapter order started by DrmDialogListener and moves the
 * reader to the ordered chapter. The progress dialog is hidden first in every case. On success the
 * code reopens a book that is not yet open, opens the chapter by id when no work book is loaded,
 * or jumps to it inside the loaded book. On failure it stops auto-scroll and reports a failed
 * chapter download to the reader core.
 */
package com.torbedor.iReader.read.ui;

import com.dj.muxiang.task.Task;
import com.dj.muxiang.task.TaskCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.AbsBook;

class DrmOrderCallback implements TaskCallback {
    final DrmDialogListener dialogListener;

    DrmOrderCallback(DrmDialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void update(Task task, boolean success, Object buyChapList) {
        APP.hideProgressDialog();
        if (success) {
            if (!dialogListener.fragment.mBookOpened) {
                dialogListener.fragment.reopenBook();
            } else {
                AbsBook workBook = dialogListener.fragment.mWorkBook;
                // With no work book or book item, mOpenErrorSource is set first so that errors
                // from this path carry that tag. The chapter is then opened from resultInfo's book
                // id, and onChapterOrdered gets the chapter id.
                if (workBook == null || workBook.getBookItem() == null) {
                    dialogListener.fragment.mOpenErrorSource = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                    DrmDialogListener dl = dialogListener;
                    dl.fragment.openChapter(
                            dl.resultInfo.bookId,
                            dl.resultInfo.chapterId,
                            false);
                    DrmDialogListener dl2 = dialogListener;
                    dl2.fragment.onChapterOrdered(
                            dl2.resultInfo.chapterId);
                } else {
                    // A loaded book jumps using its own book id rather than resultInfo.bookId.
                    dialogListener.fragment.jumpToChapter(
                            dialogListener.fragment.mWorkBook.getBookItem().mBookID,
                            dialogListener.resultInfo.chapterId,
                            true);
                }
            }
        } else {
            dialogListener.fragment.mReaderCore.onStopAutoScroll();
            dialogListener.fragment.mReaderCore.notifyDownLoadChapFinish(false);
        }
    }
}

/*
 * Receives the result of a chapter order started from the DRM dialog. On success it opens the book
 * if none is open yet. If a book is open, it jumps to the ordered chapter when a book item exists,
 * and otherwise downloads the chapter again and waits for it. On failure it stops auto scroll and
 * reports a failed chapter download to the layout core.
 */
package com.torbedor.iReader.read.ui;

import com.dj.guaman.download.DownloadListener;
import com.dj.guaman.download.DownloadTask;
import com.torbedor.iReader.app.APP;

class BookBrowserFragment$DrmDialogListener$DrmOrderCallback implements DownloadListener {
    private final BookBrowserFragment$DrmDialogListener listener;

    BookBrowserFragment$DrmDialogListener$DrmOrderCallback(BookBrowserFragment$DrmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(DownloadTask item, boolean isComplete, Object obj) {
        // The progress dialog was shown just before orderChapter, so it is hidden first on both
        // success and failure.
        APP.hideProgressDialog();
        BookBrowserFragment fragment = listener.fragment;
        if (isComplete) {
            if (!fragment.bookOpened) {
                fragment.openBook();
            } else {
                if (fragment.book != null && fragment.book.getBookItem() != null) {
                    fragment.jumpToChapter(fragment.book.getBookItem().mBookID,listener.info.chapterId,true);
                } else {
                    // With no book item to jump with, the chapter is fetched again under this
                    // message key and the fragment waits for it by id.
                    fragment.drmMessageKey = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                    fragment.downloadChapter(listener.info.bookId, listener.info.chapterId, false);
                    fragment.waitForChapter(listener.info.chapterId);
                }
            }
        } else {
            fragment.layoutCore.onStopAutoScroll();
            fragment.layoutCore.notifyDownLoadChapFinish(false);
        }
    }
}

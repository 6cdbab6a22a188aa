/*
 * Posted by BookDetailListener for serial books, it passes the catalog, the value 4, the fee info
 * and a PackAcceptCallback to mmXmmNXmm. It then marks the listener's shared book as on the shelf
 * and calls onBookReady with its current path.
 */
package com.dj.muxiang.cloudbook;

import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;

class PackFeeRunnable implements Runnable {

    final com.torbedor.iReader.cloud3.vo.mXmmNmX45 bookInfo;
    final ChapPackFeeInfo info;
    final BookDetailListener listener;

    PackFeeRunnable(BookDetailListener listener, com.torbedor.iReader.cloud3.vo.mXmmNmX45 bookInfo, ChapPackFeeInfo info) {
        this.listener = listener;
        this.bookInfo = bookInfo;
        this.info = info;
    }

    @Override
    public void run() {
        com.torbedor.iReader.core.valviVio.task.mXmmNmNX.mmXmmNNXmm().mmXmmNXmm(bookInfo.mmmXmmNmNNN, 4, info, new PackAcceptCallback(this), null);
        listener.book.mIsInBookShelf = true;
        listener.callback.onBookReady(listener.book.getFilePath(), false);
    }
}

/*
 * Runs on the handler thread after DetailListener handles a serial book. It starts the chapter
 * pack download from the parsed catalog and pack info, with a PackAcceptCallback observing the
 * result.
 */
package com.dj.qinxian.cloudbook;

import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;

class PackDownloadTask implements Runnable {
    final DetailListener outer;
    final CloudBookInfo bookInfo;
    final ChapPackFeeInfo info;

    PackDownloadTask(DetailListener listener, CloudBookInfo info2, ChapPackFeeInfo packFeeInfo) {
        this.outer = listener;
        this.bookInfo = info2;
        this.info = packFeeInfo;
    }

    @Override
    public void run() {
        PayToFreeHelper.getInstance().startPackDownload(bookInfo.bookCatalog,
                4, info,
                new PackAcceptCallback(this),
                null);
        // The book is marked as shelved and the caller notified as soon as startPackDownload
        // returns. This callback does not depend on the pack outcome, which PackAcceptCallback
        // reports only as a failure toast.
        outer.book.mIsInBookShelf = true;
        outer.callback.onBookFileReady(outer.book.getFilePath(), false);
    }
}

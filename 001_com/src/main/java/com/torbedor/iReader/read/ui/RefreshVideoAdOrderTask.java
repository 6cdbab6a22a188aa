/*
 * Runs on the UI thread after a rewarded video ad wall and does the same work as the gold refresh.
 * It clears BookPresenter's order cache and requests the order again for the book's current
 * chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookPresenter;

import java.util.HashMap;

class RefreshVideoAdOrderTask implements Runnable {
    final AdWallVideoCallback callback;
    RefreshVideoAdOrderTask(AdWallVideoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, ReadOrder> cache = BookPresenter.orderCache;
        // Entries cached before the reward are dropped before the new request is made.
        if (cache != null) cache.clear();
        int chapterIndex = callback.handler.fragment.bookModel.getCurrentChapterIndex();
        BookPresenter presenter = (BookPresenter) callback.handler.fragment.mPresenter;
        presenter.requestOrder(String.valueOf(callback.handler.fragment.bookModel.getBook().mBookID), chapterIndex);
    }
}

/*
 * Runs on the UI thread after a rewarded gold ad wall. It empties the shared order cache and asks
 * the fragment's BookPresenter for a fresh order for the open book's current chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookPresenter;

import java.util.HashMap;

class RefreshGoldAdOrderTask implements Runnable {
    final AdWallGoldCallback callback;
    RefreshGoldAdOrderTask(AdWallGoldCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, ReadOrder> cache = BookPresenter.orderCache;
        if (cache != null) cache.clear();
        // Uses the current chapter index itself, not the index plus one that the unlock actions
        // use.
        int chapterIndex = callback.handler.fragment.bookModel.getCurrentChapterIndex();
        BookPresenter presenter = (BookPresenter) callback.handler.fragment.mPresenter;
        presenter.requestOrder(String.valueOf(callback.handler.fragment.bookModel.getBook().mBookID), chapterIndex);
    }
}

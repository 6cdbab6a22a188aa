/*
 * Runs on the UI thread after an ad-wall reward is granted. It empties the shared static
 * read-order cache, then asks the fragment's presenter to request the read order again for the
 * current book ID and chapter index.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import java.util.HashMap;

class ClearOrderCacheAndReloadTask implements Runnable {
    final ListenAdRewardCallback callback;

    ClearOrderCacheAndReloadTask(ListenAdRewardCallback listenAdRewardCallback) {
        this.callback = listenAdRewardCallback;
    }

    @Override
    public void run() {
        HashMap<String, ReadOrder> hashMap = BookBrowserPresenter.readOrderMap;
        // The static map may be null, so it is checked first. Clearing it before the request drops
        // any order that was cached before the reward.
        if (hashMap != null) {
            hashMap.clear();
        }
        int chapterIndex = this.callback.outer.fragment.book.getChapterIndex();
        ((BookBrowserPresenter) this.callback.outer.fragment.mPresenter).requestReadOrder(String.valueOf(this.callback.outer.fragment.book.getBookItem().mBookID), chapterIndex);
    }
}

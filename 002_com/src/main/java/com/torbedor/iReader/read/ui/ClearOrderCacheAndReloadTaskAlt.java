/*
 * Does the same work as ClearOrderCacheAndReloadTask, but is posted by ListenAdRewardCallbackAlt:
 * it clears the static read-order cache, then re-requests the read order for the current book and
 * chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import java.util.HashMap;

class ClearOrderCacheAndReloadTaskAlt implements Runnable {
    final ListenAdRewardCallbackAlt callback;

    ClearOrderCacheAndReloadTaskAlt(ListenAdRewardCallbackAlt listenAdRewardCallbackAlt) {
        this.callback = listenAdRewardCallbackAlt;
    }

    @Override
    public void run() {
        HashMap<String, ReadOrder> hashMap = BookBrowserPresenter.readOrderMap;
        // A null map is skipped, and the reload request is still sent.
        if (hashMap != null) {
            hashMap.clear();
        }
        int chapterIndex = this.callback.outer.fragment.book.getChapterIndex();
        ((BookBrowserPresenter) this.callback.outer.fragment.mPresenter).requestReadOrder(String.valueOf(this.callback.outer.fragment.book.getBookItem().mBookID), chapterIndex);
    }
}

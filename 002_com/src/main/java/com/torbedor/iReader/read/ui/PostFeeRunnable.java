/*
 * Runs after a chapter fee succeeds. It applies auto-buy, optionally clears the cached orders,
 * reports the unlock with code 20, and downloads the chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

    class PostFeeRunnable implements Runnable {
        final FeeHttpListener feeListener;

        PostFeeRunnable(FeeHttpListener feeListener) {
            this.feeListener = feeListener;
        }

        @Override
        public void run() {
            // The key follows the same pattern as elsewhere: bookId2 "123" and chapterIndex 5 give
            // "1235".
            String key = feeListener.fragment.bookId2 + feeListener.chapterIndex;
            ReadOrder currentChapterOrder = BookBrowserPresenter.readOrderMap.get(key);
            if (currentChapterOrder != null && currentChapterOrder.mFeePreInfo != null && currentChapterOrder.mFeePreInfo.getAutoBuySwitch()) {
                // 更新自动购买状态
                CartoonFeeManager.updateAutoOrder(feeListener.fragment.book.getBookItem().mBookID, true);
                // 设置图书为自动购买
                feeListener.fragment.book.getBookItem().mAutoOrder = 1;
            }
            // This clears every cached order, not only this chapter's. It has to come after the
            // auto-buy check, which reads this chapter's order from the same map.
            if (feeListener.clearCache && BookBrowserPresenter.readOrderMap != null) {
                BookBrowserPresenter.readOrderMap.clear();
            }
            feeListener.fragment.onUnlockSuccess(20, feeListener.chapterIndex);
            feeListener.fragment.downloadChapter(feeListener.chapterIndex, false);
        }
    }

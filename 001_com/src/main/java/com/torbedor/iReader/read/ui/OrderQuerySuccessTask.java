/*
 * Applies a successful order query for chapterIndex. If the cached order for that chapter has its
 * auto-buy switch on, it turns auto-buy on for the book in FeeManager and on the book itself. It
 * then optionally clears the shared order cache, updates the order state and reloads the chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.valviVio.bean.FeePreInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookPresenter;

import java.util.HashMap;

class OrderQuerySuccessTask implements Runnable {
    final OrderQueryListener listener;
    OrderQuerySuccessTask(OrderQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The key is the fragment's prefix followed by the index, for example prefix plus "7".
        String cacheKey = listener.fragment.orderKeyPrefix + listener.chapterIndex;
        ReadOrder order = BookPresenter.orderCache.get(cacheKey);
        if (order != null) {
            FeePreInfo info = order.mFeePreInfo;
            if (info != null && info.getAutoBuySwitch()) {
                FeeManager.getInstance().setAutoBuy(listener.fragment.bookModel.getBook().mBookID, true);
                FeeManager.setAutoBuyOrder(listener.fragment.bookModel.getBook().mBookID, true);
                listener.fragment.bookModel.getBook().mAutoOrder = 1;
            }
        }
        // The cache is read before it is cleared; swapping these steps would lose the cached
        // auto-buy switch.
        if (listener.clearCache) {
            HashMap<String, ReadOrder> orders = BookPresenter.orderCache;
            if (orders != null) orders.clear();
        }
        listener.fragment.updateOrderState(20, listener.chapterIndex);
        listener.fragment.reloadChapter(listener.chapterIndex, false);
    }
}

/*
 * Applies the result of a successful order query on the application handler. It looks up the
 * cached order for the queried chapter and turns on auto-buy for the book if that order's fee info
 * asks for it. It then optionally empties the order cache, signals order event 20 and reloads the
 * chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.OrderPresenter;

class OrderRefreshRunnable implements Runnable {
    final OrderQueryListener listener;

    OrderRefreshRunnable(OrderQueryListener listener){this.listener = listener;
    }
    public void run() {
        {
            // The cache key is the fragment's prefix with the chapter index appended, so chapter 7
            // gives the prefix followed by "7".
            String key = listener.fragment.orderKeyPrefix + listener.chapterIndex;
            ReadOrder order = OrderPresenter.orderCache.get(key);
            if (order != null && order.mFeePreInfo != null && order
                    .mFeePreInfo.getAutoBuySwitch()) {
                FeeManager.getInstance().setAutoBuy(listener.fragment.bookCore.getBookItem()
                        .mBookID, true);
                FeeManager.saveAutoBuy(listener.fragment.bookCore.getBookItem().mBookID, true);
                listener.fragment.bookCore.getBookItem().mAutoOrder = 1;
            }
            // The auto-buy check above reads the cache before this clear, so it still sees the
            // fetched order.
            if (listener.clearCache) {
                if (OrderPresenter.orderCache != null) {
                    OrderPresenter.orderCache.clear();
                }
            }
            listener.fragment.onOrderEvent(20, listener.chapterIndex);
            listener.fragment.loadChapter(listener.chapterIndex, false);
        }
    }
}

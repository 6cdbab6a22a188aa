/*
 * Applies a successful order on the application handler. If the chapter's fee pre-info asks for
 * it, it turns auto-buy on for the book. It may then clear the shared order cache, and finally
 * reports success to the fragment and reloads the chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.OrderPresenter;

class BuyOrderRefreshTask implements Runnable {

    final BuyOrderHttpListener listener;

    BuyOrderRefreshTask(BuyOrderHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The key is the book id with the chapter index appended, so "123" and 5 give "1235", the
        // same form UnlockActionHandler uses.
        String chapterId = listener.fragment.mBookId + listener.chapterIndex;
        ReadOrder readOrder = OrderPresenter.sReadOrders.get(chapterId);
        if (readOrder != null && readOrder.mFeePreInfo != null) {
            if (readOrder.mFeePreInfo.getAutoBuySwitch()) {
                FeeManager.getInstance().setAutoBuy(listener.fragment.mBook.getBookItem().mBookID, true);
                FeeManager.saveAutoBuy(listener.fragment.mBook.getBookItem().mBookID, true);
                listener.fragment.mBook.getBookItem().mAutoOrder = 1;
            }
        }

        // The clear runs after the lookup above, so the order is read before the cache is emptied.
        if (listener.clearCache) {
            if (OrderPresenter.sReadOrders != null) {
                OrderPresenter.sReadOrders.clear();
            }
        }
        listener.fragment.onOrderSuccess(20, listener.chapterIndex);
        listener.fragment.reloadChapter(listener.chapterIndex, false);
    }
}

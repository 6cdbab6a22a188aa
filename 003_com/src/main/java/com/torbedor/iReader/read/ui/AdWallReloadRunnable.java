/*
 * Refetches the chapter order after the gold-unlock ad wall grants a reward. It empties the shared
 * order cache, then asks the fragment's presenter to request the order again for the current book
 * and chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.presenter.OrderPresenter;

class AdWallReloadRunnable implements Runnable {
    final AdWallUnlockCallback callback;

    AdWallReloadRunnable(AdWallUnlockCallback callback){this.callback = callback;}

    public void run() {
        if (OrderPresenter.orderCache != null) {
            OrderPresenter.orderCache.clear();
        }
        int pageIndex = callback.listener.fragment.bookCore.getChapterIndex();
        ((OrderPresenter) callback.listener.fragment.mPresenter).requestOrder(String.valueOf(callback.listener.fragment.bookCore.getBookItem()
                .mBookID), pageIndex);
    }
}

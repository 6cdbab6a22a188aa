/*
 * Refetches the chapter order after the video-unlock ad wall grants a reward. It works like the
 * gold-wall reload: the shared order cache is cleared first, then the presenter requests the
 * current book and chapter again.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.presenter.OrderPresenter;

class AdWallVideoReloadRunnable implements Runnable {
        final AdWallVideoUnlockCallback callback;

        AdWallVideoReloadRunnable(AdWallVideoUnlockCallback callback){this.callback = callback;}

        public void run() {
            if (OrderPresenter.orderCache != null) {
                OrderPresenter.orderCache.clear();
            }
            int pageIndex = callback.listener.fragment.bookCore.getChapterIndex();
            ((OrderPresenter) callback.listener.fragment.mPresenter).requestOrder(String.valueOf(callback.listener.fragment.bookCore.getBookItem()
                    .mBookID), pageIndex);
        }
    }

/*
 * After a successful reward fetch, turns auto-buy off for the book, refreshes the reader and jumps
 * to a chapter. It then shows one of two toasts, chosen by the presenter's read mode.
 */
package com.torbedor.iReader.read.ui;

import com.dj.muxiang.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.OrderPresenter;

class RewardSuccessTask implements Runnable {

    final RewardCallback callback;

    RewardSuccessTask(RewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A fragment with no activity gets no updates and no toast.
        if (callback.fragment.getActivity() == null) {
            return;
        }

        try {
            FeeManager.getInstance().setAutoBuy(callback.fragment.mBook.getBookItem().mBookID, false);
            FeeManager.saveAutoBuy(callback.fragment.mBook.getBookItem().mBookID, false);
            callback.fragment.mBook.getBookItem().mAutoOrder = 0;
            callback.fragment.refreshAutoBuyState();
            callback.fragment.refreshReadView();
            // Goes to the stored index minus one, so a stored 6 opens chapter 5 in the core.
            callback.fragment.mCore.onGotoChap(callback.chapterIndex - 1);
        } catch (Exception e) {
            // If one step fails, the steps after it are skipped and the error is logged, but the
            // toast below still appears.
            LOG.e(e);
        }
        // Read mode 20 also marks the fragment for refresh and uses the chapter toast instead of
        // the full one.
        if (((OrderPresenter) callback.fragment.mPresenter).readMode == 20) {
            callback.fragment.setNeedRefresh(true);
            APP.showToast(R.string.reward_sucess_chap);
        } else {
            APP.showToast(R.string.reward_sucess_full);
        }
    }
}

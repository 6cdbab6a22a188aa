package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.account.AccountHelper;

/**
 * Posted to the UI thread when the order query answers code 50000; it opens login from the
 * fragment's activity with no callback.
 */
class LoginRequiredTask implements Runnable {
    final OrderQueryListener listener;

    LoginRequiredTask(OrderQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AccountHelper.loginWithCallback(listener.fragment.getActivity(), null);
    }
}

/*
 * Starts login from the fragment's activity, with no callback, when OrderQueryListener gets code
 * 50000 back from an order query.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.account.AccountHelper;

class LoginPromptRunnable implements Runnable {
    final OrderQueryListener listener;

    LoginPromptRunnable(OrderQueryListener listener){this.listener = listener;
    }
    public void run() {
        AccountHelper.loginWithCallback(listener.fragment.getActivity(), null);
    }
}

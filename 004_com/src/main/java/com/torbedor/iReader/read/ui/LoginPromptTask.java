/*
 * Starts the login flow from the fragment's activity with no callback; it is run on the UI thread
 * when an order response carries code 50000.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.account.AccountHelper;

class LoginPromptTask implements Runnable {

    final BuyOrderHttpListener listener;

    LoginPromptTask(BuyOrderHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AccountHelper.loginWithCallback(listener.fragment.getActivity(), null);
    }
}

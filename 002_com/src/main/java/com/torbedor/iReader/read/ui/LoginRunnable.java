/*
 * Opens the login flow from the activity of the fee listener's fragment, with no callback.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.account.AccountHelper;

    class LoginRunnable implements Runnable {
        final FeeHttpListener feeListener;

        LoginRunnable(FeeHttpListener feeListener) {
            this.feeListener = feeListener;
        }

        @Override
        public void run() {
            AccountHelper.loginWithCallback(feeListener.fragment.getActivity(), null);
        }
    }

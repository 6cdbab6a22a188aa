/*
 * Answers another app's request for the user's account. It reads the app id, package and signature
 * from the intent, then takes one of four paths: fail at once when there is no app id, fail when
 * the user is logged out and login is not allowed, log the user in first, or go straight to the
 * permission step. Every path ends in answer, which stores a token or an error code under the app
 * id and wakes the service threads waiting on AccountService.authLock.
 */
package com.torbedor.iReader.account.Login.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AccountService;
import com.torbedor.iReader.account.AuthOpenTokenHandler;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * Where another app's request for the user's account (AccountService) is answered: the user logs
 * in first where needed (showLogin), allows the app when asked interactively (authFlag 0), and
 * the server's open token for the app goes back to the waiting service.
 */
public class AuthorActivity extends ActivityBase {
    private String appId;
    private String packageName;
    private String packageSign;
    /**
     * Set by the first answer, so any later call, such as the one from onDestroy, returns at once.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getIntent().getStringExtra("appId");
        packageName = getIntent().getStringExtra("packageName");
        packageSign = getIntent().getStringExtra("packageSign");
        // showLogin defaults to true and authFlag to 1. Without extras, the activity logs in if
        // needed and shows no permission dialog.
        boolean showLogin = getIntent().getBooleanExtra("showLogin", true);
        boolean interactive = getIntent().getIntExtra("authFlag", 1) == 0;
        if (TextUtils.isEmpty(appId)) {
            answer(false, AuthToken.ERR_CODE_APP_INVAILD, null);
        } else if (Account.getInstance().isLogin()) {
            ask(interactive);
        } else if (showLogin) {
            AccountHelper.loginWithRequestCode(this, 0, success -> {
                if (success) {
                    ask(interactive);
                } else {
                    answer(false, AuthToken.ERR_CODE_USER_CANCEL, null);
                }
            });
        } else {
            answer(false, AuthToken.ERR_CODE_NO_ACCOUNT, null);
        }
    }

    /** Asks the user to allow the app (interactive), then fetches its token. */
    private void ask(boolean interactive) {
        if (!interactive) {
            requestToken();
            return;
        }
        getAlertDialogController().setListenerResult((which, tag) -> {
            // Only dialog button 11 counts as allowing. Any other button answers as a user cancel.
            if (which == 11) {
                requestToken();
            } else {
                answer(false, AuthToken.ERR_CODE_USER_CANCEL, null);
            }
        });
        getAlertDialogController().showDialog(this, getString(R.string.account_author_ask, packageName),
                getString(R.string.ask_tital), R.array.alert_btn_account_author);
    }

    private void requestToken() {
        new AuthOpenTokenHandler().requestToken(appId, packageName, packageSign,
                (success, errorCode, token, msg) -> runOnUiThread(() -> answer(success, errorCode, token)));
    }

    /** Hands the outcome to the waiting service, once. */
    private void answer(boolean success, int errorCode, AuthToken token) {
        if (answered) {
            return;
        }
        answered = true;
        // A result is built even on failure, so the waiting service always finds an entry with an
        // error code. A token's fields are copied only when one came back.
        AuthToken result = new AuthToken();
        if (token != null) {
            result.setUid(token.getUid());
            result.setToken(token.getToken());
            result.setExpire(token.getExpire());
        }
        result.setErrorno(errorCode);
        if (appId != null) {
            AccountService.tokenCache.put(appId, result);
        }
        // The cache is filled before notifyAll, so a woken waiter can read the entry for its app
        // id. loginSuccess carries the success flag alongside it.
        synchronized (AccountService.authLock) {
            AccountService.loginSuccess = success;
            AccountService.authLock.notifyAll();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving the activity without an answer reports a user cancel. After an answer has been
        // given, this call does nothing.
        answer(false, AuthToken.ERR_CODE_USER_CANCEL, null);
        super.onDestroy();
    }
}

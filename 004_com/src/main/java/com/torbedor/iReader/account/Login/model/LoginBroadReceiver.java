/*
 * Turns a login broadcast into a listener callback. onReceive reads the login-success and
 * finish-animation extras, each false when absent, and calls the animated or plain finish method
 * of the listener passed in at construction. When that listener is null, the intent is ignored.
 * LoginEventListener sends both callbacks to a single closeFragment call.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

public class LoginBroadReceiver extends ActionObservable.ActionReceiver {
    public static final String ACTION_LOGIN_FINISH = "MSG_NOTIFIY_LOGIN_FINISH";
    public static final String ACTION_CHANGE_PWD_SUCCESS = "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS";
    public static final String EXTRA_LOGIN_SUCCESS = "loginSuccess";
    public static final String EXTRA_NEED_FINISH_ANIMATION = "needFinishAnimation";
    private LoginListener listener;

    public LoginBroadReceiver( LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent it) {
        if (listener != null) {
            boolean result = it.getBooleanExtra(EXTRA_LOGIN_SUCCESS, false);
            boolean needFinishAnim = it.getBooleanExtra(EXTRA_NEED_FINISH_ANIMATION, false);
            if (needFinishAnim) {
                listener.onLoginFinishedAnimated(result);
            } else {
                listener.onLoginFinished(result);
            }
        }
    }

    public interface LoginListener{
        void onLoginFinishedAnimated(boolean result) ;

        void onLoginFinished(boolean result) ;

    }

    /** A page that a finished login or a set password makes redundant (the forgot-password page): either closes it. */
    public interface LoginEventListener extends LoginListener {
        void closeFragment(boolean isLoginFinished);

        /**
         * Both defaults pass the broadcast's success flag straight through, so a broadcast without
         * the extra closes the page with false.
         */
        default void onLoginFinishedAnimated(boolean result) {
            closeFragment(result);
        }

        default void onLoginFinished(boolean result) {
            closeFragment(result);
        }
    }
}

package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.account.AccountPCoder;
import com.torbedor.iReader.account.AccountPWDChanger;
import com.torbedor.iReader.account.AuthorBinder;
import com.torbedor.iReader.account.K12PlatformLogin;
import com.torbedor.iReader.account.LoginCallback2;
import com.torbedor.iReader.account.LoginResultListener;
import com.torbedor.iReader.account.LoginTask;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.PCoderListener;
import com.torbedor.iReader.account.PwdChangeListener;
import com.torbedor.iReader.app.IreaderApplication;

import org.json.JSONObject;

/**
 * Runs the login page's requests (send an SMS code, log in by phone, password, token or a
 * third-party account, change or reset the password) and tells the page on its main thread.
 */
public class LoginModel {
    public static final int STATE_IDLE = 0;
    public static final int STATE_BUSY = 1;

    /** Hears why a login failed. */
    public interface LoginCallback {
        default void onLoginError(String errMessage) {
        }

        default void onLoginFailed(int returnCode) {
        }
    }

    /** Hears the course of the page's requests. */
    public interface LoginModelListener {
        default void onLoginCancel(boolean isUserCancel) {
        }

        default void onLoginFailed(int errorCode, String errorType, String errorMessage) {
        }

        default void onLoginComplete(boolean loginSuccess) {
        }

        /** An SMS code went out: the codes left today, and the seconds until the next one. */
        default void onVerifyCodeSent(boolean success, int remains, int interval, String msg) {
        }

        /** A phone's code was accepted for the password reset: the new password is asked next. */
        default void onSetPasswordRequired(boolean isRetryAndSetPwd) {
        }

        default void onPasswordReset(boolean isPwdFetchFromServer) {
        }

        default void showResult(boolean isPwdFetchFromServer, boolean success, String rsp) {
        }

        default void showProgress(String msg) {
        }

        default void hideProgress() {
        }

        default void onIdle() {
        }

        default void onRedirectToLogin(int errCode, String errMessage, String loginId) {
        }

        default void closeFragment(boolean isLoginFinished) {
        }

        default void onRegisterSuccess(boolean isNewRegister) {
        }
    }

    /** Hears errors to show and the end of a request. */
    public interface LoginErrorListener {
        default void onError(String errorType) {
        }

        default void onFinish() {
        }
    }

    private final Context context;
    private LoginCallback2 pageCallback;
    private LoginCallback loginCallback;
    private LoginModelListener modelListener;
    private LoginErrorListener errorListener;
    private int state = STATE_IDLE;
    private LoginType loginType;
    private String accountName = "";
    private String phone = "";
    /** The ticket of the last code accepted for a reset, kept for the set-password page that follows. */
    private static String pcodeSid;

    public LoginModel(Context context) {
        this.context = context;
    }

    public void setLoginCallback(LoginCallback2 callback) {
        this.pageCallback = callback;
    }

    public void setLoginCallback(LoginCallback callback) {
        this.loginCallback = callback;
    }

    public void setLoginModelListener(LoginModelListener listener) {
        this.modelListener = listener;
    }

    public void setLoginErrorListener(LoginErrorListener listener) {
        this.errorListener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPhone() {
        return phone;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    private static void onMain(Runnable runnable) {
        IreaderApplication.getInstance().runOnUiThread(runnable);
    }

    private void progress(final boolean show) {
        onMain(() -> {
            if (modelListener != null) {
                if (show) {
                    modelListener.showProgress("");
                } else {
                    modelListener.hideProgress();
                }
            }
        });
    }

    /**
     * Tells the outcome: a third-party sign-in's to the page's callback where there is one (the
     * one-key page), every other one to the model listener.
     */
    private void finished(final boolean success, final int code, final String msg, final boolean signIn) {
        state = STATE_IDLE;
        onMain(() -> {
            if (modelListener != null) {
                modelListener.hideProgress();
            }
            if (!success && loginCallback != null) {
                loginCallback.onLoginFailed(code);
                loginCallback.onLoginError(msg);
            }
            if (signIn && pageCallback != null) {
                pageCallback.onComplete(success, code, msg);
            } else if (modelListener != null) {
                if (success) {
                    modelListener.onLoginComplete(true);
                } else {
                    modelListener.onLoginFailed(code, msg, msg);
                }
            }
            if (!success && errorListener != null) {
                errorListener.onError(msg);
            }
            if (errorListener != null) {
                errorListener.onFinish();
            }
        });
    }

    /** Sends an SMS code to the phone; countryCode 0 for the home country. */
    public void sendVerifyCode(String phoneNumber, int countryCode, String countryIsoCode) {
        phone = phoneNumber;
        final AccountPCoder coder = new AccountPCoder();
        if (countryCode > 0) {
            coder.setCountryCode(String.valueOf(countryCode));
        }
        coder.setListener(new PCoderListener() {
            @Override
            public void onStart() {
                progress(true);
            }

            @Override
            public void onResponse(final boolean success, final int code, final String msg, int sendType,
                                   final int remains) {
                state = STATE_IDLE;
                onMain(() -> {
                    if (modelListener != null) {
                        modelListener.hideProgress();
                        modelListener.onVerifyCodeSent(success, remains, coder.getInterval(), msg);
                    }
                    if (!success && errorListener != null) {
                        errorListener.onError(msg);
                    }
                });
            }
        });
        coder.requestVerifyCode(phoneNumber, AccountPCoder.SEND_TYPE_SMS, "");
    }

    /**
     * Logs in (or runs the phone step of a reset, bind or change) by type: Phone with an SMS
     * code, TorbedorId with a password, AuthCode with an authorization code.
     */
    public void login(final LoginType type, String userName, String password, String extra, String loginSource) {
        loginType = type;
        accountName = userName;
        if (type == LoginType.Phone || type == LoginType.Forget || type == LoginType.BundPhone) {
            phone = userName;
        }
        LoginTask task = new LoginTask();
        task.setLoginSource(loginSource);
        task.setListener(new LoginResultListener() {
            @Override
            public void onLoginStart() {
                progress(true);
            }

            @Override
            public void onLoginResult(boolean success, String response, int code, String msg, String sid,
                                      boolean newlyBound, boolean merged) {
                pcodeSid = TextUtils.isEmpty(sid) ? sidOf(response) : sid;
                if (success && type == LoginType.Forget) {
                    state = STATE_IDLE;
                    onMain(() -> {
                        if (modelListener != null) {
                            modelListener.hideProgress();
                            modelListener.onSetPasswordRequired(true);
                        }
                    });
                    return;
                }
                finished(success, code, msg, false);
            }
        });
        state = STATE_BUSY;
        task.login(type, userName, password, extra);
    }

    private static String sidOf(String response) {
        try {
            JSONObject body = new JSONObject(response).optJSONObject("body");
            return body == null ? null : body.optString("pcode_sid", null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Logs in with a token a sign-in SDK handed out (one-key login). */
    public void loginByToken(LoginType type, String token, String packageName, String extra, String loginSource) {
        login(type, token, packageName, extra, loginSource);
    }

    /** Logs in with a third-party account: its sign-in first, then the server. */
    public void loginByThirdPlatform(String platform, String loginSource, String sourceDetail) {
        loginType = "qq".equals(platform) ? LoginType.ThirdPlatformQQ
                : "weixin".equals(platform) ? LoginType.ThirdPlatformWeixin : LoginType.TikTok;
        // the login is saved under its platform's type (a field that the account package and the
        // handler's subclasses set)
        K12PlatformLogin platformLogin = new K12PlatformLogin() {
            {
                loginType = LoginModel.this.loginType;
            }
        };
        platformLogin.setCallback(new com.torbedor.iReader.account.LoginCallback() {
            @Override
            public void onLoginStart() {
                progress(true);
            }

            @Override
            public void onLoginResult(boolean success, int code, String msg) {
                finished(success, code, msg, true);
            }

            @Override
            public void onLoginFailed() {
                finished(false, -1, "", true);
            }
        });
        AuthorBinder binder = new AuthorBinder(platformLogin);
        binder.setLoginSource(loginSource);
        binder.setSourceDetail(sourceDetail);
        state = STATE_BUSY;
        binder.startAuth(context, platform);
    }

    private PwdChangeListener pwdListener(final boolean reset) {
        return new PwdChangeListener() {
            @Override
            public void onStart() {
                progress(true);
            }

            @Override
            public void onResponse(final boolean success, int code, final String msg) {
                state = STATE_IDLE;
                onMain(() -> {
                    if (modelListener != null) {
                        modelListener.hideProgress();
                        modelListener.showResult(reset, success, msg);
                        if (success && reset) {
                            modelListener.onPasswordReset(false);
                        }
                    }
                    if (!success && errorListener != null) {
                        errorListener.onError(msg);
                    }
                });
            }
        };
    }

    /** Changes the password of the logged-in user, who gives the old one. */
    public void changePassword(String oldPwd, String newPwd) {
        AccountPWDChanger changer = new AccountPWDChanger();
        changer.setListener(pwdListener(false));
        changer.changePasswordByOldPwd(oldPwd, newPwd);
    }

    /** Sets a new password after the phone's code was accepted (the reset of a forgotten one). */
    public void resetPassword(String newPwd) {
        AccountPWDChanger changer = new AccountPWDChanger();
        changer.setListener(pwdListener(true));
        changer.resetPasswordByPcodeSid(pcodeSid, newPwd);
    }
}

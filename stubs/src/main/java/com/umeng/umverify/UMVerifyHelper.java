/*
 * Stand-in for the Umeng one-key login (umverify) SDK. The login page it would show is answered
 * with the user's choice (SignInChoice; cancel, code 700000, by default); results go to the token
 * listener as JSON with a "code": 600024 environment usable, 600000 token, 700000 cancelled.
 */
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.stub.sdk.SignInChoice;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMVerifyHelper {
    private final UMTokenResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, UMAuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    private String authSdkInfo;
    private UMAuthUIConfig uiConfig;
    private UMAuthUIControlClickListener clickListener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
        authSdkInfo = info;
    }

    /**
     * Logging stays off whatever is passed, whereas the SDK's switch turns its logging on or off.
     */
    public void setLoggerEnable(boolean enable) {
    }

    /**
     * The type is ignored and the check always reports 600024, whereas the SDK reports a failure
     * code when the device or network cannot use one-key login.
     */
    public void checkEnvAvailable(int type) {
        post(true, result("600024", "env available", null));
    }

    /**
     * The timeout is ignored and no page is warmed up: the listener always gets success with a
     * fixed vendor string, while the SDK can report a failure.
     */
    public void accelerateLoginPage(int timeout, final UMPreLoginResultListener preListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                preListener.onTokenSuccess("stand-in");
            }
        });
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void addAuthRegistViewConfig(String id, UMAuthRegisterViewConfig config) {
        viewConfigs.put(id, config);
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        uiConfig = config;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
        clickListener = listener;
    }

    /**
     * Shows the login page (answered at once with the user's choice): a user who approves ticks
     * the agreement (click 700003) and taps the login button (700002), and the token follows; one
     * who picks another way of login taps that (700001).
     */
    public void getLoginToken(final Context context, int timeout) {
        String token = SignInChoice.oneKeyToken;
        if (SignInChoice.oneKeyOtherLogin) {
            post(false, result("700001", "user switched", null));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick("700001", context, "{}");
                    }
                }
            });
        } else if (token == null) {
            post(false, result("700000", "user cancelled", null));
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick("700003", context, "{\"isChecked\":true}");
                        clickListener.onClick("700002", context, "{\"isChecked\":true}");
                    }
                }
            });
            post(true, result("600000", "ok", token));
        }
    }

    /**
     * No page is shown here, so this does nothing, unlike the SDK, which hides the loading
     * indicator on its login page.
     */
    public void hideLoginLoading() {
    }

    /**
     * No page is shown here, so this does nothing, unlike the SDK, which closes its login page.
     */
    public void quitLoginPage() {
    }

    private void post(final boolean success, final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onTokenSuccess(json);
                } else {
                    listener.onTokenFailed(json);
                }
            }
        });
    }

    private static String result(String code, String msg, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if (token != null) {
                json.put("token", token);
            }
        } catch (JSONException e) {
            // not reached: strings are always accepted
        }
        return json.toString();
    }
}

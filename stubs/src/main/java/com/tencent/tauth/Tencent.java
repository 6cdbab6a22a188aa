/*
 * Stand-in for the Tencent QQ SDK (sign-in). login() takes the place of the QQ sign-in page: it
 * answers with the user's choice (SignInChoice; cancel by default) through the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.torbedor.stub.sdk.SignInChoice;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token = new QQToken();
    private String openId;
    private long expiresIn;

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.length() == 0 ? null : new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final String json = SignInChoice.qqLoginJson;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    listener.onCancel();
                    return;
                }
                try {
                    listener.onComplete(new JSONObject(json));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), json));
                }
            }
        });
    }

    /** The QQ page answers through login()'s listener here, so a page result has nothing to add. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
        try {
            this.expiresIn = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            this.expiresIn = 0;
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    /** When the token runs out, in ms since the epoch. */
    public long getExpiresIn() {
        return expiresIn;
    }
}

package com.torbedor.iReader.online.ui;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;
import com.torbedor.iReader.app.IreaderApplication;

import java.util.Map;

/**
 * Runs an Alipay authorization off the main thread and hands Alipay's result map back on it.
 */
public class AliPayAuthTask {
    public interface Callback {
        void onResult(Map<String, String> resultMap);
    }

    private final Callback callback;

    public AliPayAuthTask(Callback callback) {
        this.callback = callback;
    }

    /** authInfo is the signed authorization request the server made for the app. */
    public void auth(final Activity activity, final String authInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }, "alipay-auth").start();
    }
}

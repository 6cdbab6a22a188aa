/*
 * Stand-in for the Pangle (CSJ) ad SDK: starting answers success through the callback; the ad
 * manager it hands out loads no ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class TTAdSdk {
    private static TTAdConfig sConfig;
    private static final TTAdManager sManager = new TTAdManager();

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static void start(Callback callback) {
        if (sConfig == null) {
            callback.fail(4000, "not init");
            return;
        }
        SdkInitLog.record("CSJ");
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}

/*
 * Stand-in for the Kuaishou (KS) ad SDK: init keeps the config and answers success through its
 * init callback, start answers success through its start callback; the load manager loads no ads.
 */
package com.kwad.sdk.api;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class KsAdSDK {
    private static SdkConfig sConfig;
    private static final KsLoadManager sLoadManager = new KsLoadManager();

    public static boolean init(Context context, SdkConfig config) {
        if (config == null) {
            return false;
        }
        sConfig = config;
        if (config.initCallback != null) {
            config.initCallback.onSuccess();
        }
        return true;
    }

    public static void start() {
        if (sConfig == null) {
            return;
        }
        SdkInitLog.record("KS");
        if (sConfig.startCallback != null) {
            sConfig.startCallback.onSuccess();
        }
    }

    /** The app id the SDK was started with, null before init. */
    public static String getAppId() {
        return sConfig == null ? null : sConfig.appId;
    }

    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }
}

/*
 * Stand-in for the Sigmob ad SDK: init and start answer success through their listeners once
 * options with an app id were given.
 */
package com.sigmob.windad;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class WindAds {
    private static final WindAds sInstance = new WindAds();
    private WindAdOptions options;

    public static WindAds sharedAds() {
        return sInstance;
    }

    public void init(Context context, WindAdOptions options, OnInitializationListener listener) {
        if (options == null || options.appId == null || options.appId.length() == 0) {
            listener.onInitializationFail("no app id");
            return;
        }
        this.options = options;
        listener.onInitializationSuccess();
    }

    public void start(OnStartListener listener) {
        if (options == null) {
            listener.onStartFail("not init");
            return;
        }
        SdkInitLog.record("SIGMOB");
        listener.onStartSuccess();
    }
}

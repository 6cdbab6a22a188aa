/*
 * Stand-in for the Alimama Tanx ad SDK: init answers success through the listener once a config
 * with an app id was given.
 */
package com.alimm.tanx.ui;

import android.app.Application;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;
import com.torbedor.stub.sdk.SdkInitLog;

public class TanxSdk {
    public static void init(Application application, TanxConfig config, TanxInitListener listener) {
        if (config == null || config.getAppId() == null || config.getAppId().length() == 0) {
            listener.error(-1, "no app id");
            return;
        }
        SdkInitLog.record("AL");
        listener.succ();
    }
}

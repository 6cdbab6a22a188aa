/*
 * Stand-in for the Noah (ALHC) ad SDK: the start.
 */
package com.noah.api;

import android.app.Application;

import com.torbedor.stub.sdk.SdkInitLog;

public class NoahSdk {
    public static void init(Application application, NoahSdkConfig config, GlobalConfig globalConfig) {
        SdkInitLog.record("ALHC");
    }
}

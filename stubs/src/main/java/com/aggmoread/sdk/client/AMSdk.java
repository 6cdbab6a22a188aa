/*
 * Stand-in for the AggMoRead (GLXH) ad SDK: the start keeps the config.
 */
package com.aggmoread.sdk.client;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class AMSdk {
    private static AMAdConfig sConfig;

    public static void init(Context context, AMAdConfig config) {
        sConfig = config;
        SdkInitLog.record("GLXH");
    }
}

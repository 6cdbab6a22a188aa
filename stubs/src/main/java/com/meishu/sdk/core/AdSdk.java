/*
 * Stand-in for the Meishu (ADMATE) ad SDK: init keeps the config, which later calls read back.
 */
package com.meishu.sdk.core;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class AdSdk {
    private static MSAdConfig sConfig;

    public static void init(Context context, MSAdConfig config) {
        sConfig = config;
        SdkInitLog.record("ADMATE");
    }

    /** The config of init, null before it. */
    public static MSAdConfig adConfig() {
        return sConfig;
    }
}

/*
 * Stand-in for the Ocean Engine conversion SDK (BDConvert): counts the launch events it would send
 * (one at init when automatic sending is on, one per sendLaunchEvent after init).
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;
import com.torbedor.stub.sdk.SdkInitLog;

public class BDConvert {
    private static BDConvertConfig sConfig;
    private static int sLaunchEvents;

    public static synchronized void init(Context context, BDConvertConfig config) {
        sConfig = config;
        SdkInitLog.record("BDCONVERT");
        if (config != null && config.isAutoSendLaunchEvent()) {
            sLaunchEvents++;
        }
    }

    public static synchronized void sendLaunchEvent(Activity activity) {
        if (sConfig != null) {
            sLaunchEvents++;
        }
    }

    public static synchronized int getLaunchEventCount() {
        return sLaunchEvents;
    }
}

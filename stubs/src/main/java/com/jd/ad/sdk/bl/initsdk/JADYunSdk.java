/*
 * Stand-in for the JD (JADYun) ad SDK: the start answers success through the callback once an app
 * id was given.
 */
package com.jd.ad.sdk.bl.initsdk;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class JADYunSdk {
    public static void syncInit(Context context, JADYunSdkConfig config, JADInitCallback callback) {
        if (config == null || config.appId == null || config.appId.length() == 0) {
            callback.onInitFailure(1, "no app id");
            return;
        }
        SdkInitLog.record("JD");
        callback.onInitSuccess();
    }
}

/*
 * Stand-in for the Tencent GDT (Youlianghui) ad SDK: starting answers success through the listener
 * once an app id was given.
 */
package com.qq.e.comm.managers;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class GDTAdSdk {
    private static String sAppId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        sAppId = appId;
    }

    public static void start(OnStartListener listener) {
        if (sAppId == null || sAppId.length() == 0) {
            listener.onStartFailed(new IllegalStateException("initWithoutStart was not called"));
            return;
        }
        SdkInitLog.record("GDT");
        listener.onStartSuccess();
    }
}

/*
 * Stand-in for the Umeng common SDK: pre-init and init keep the app key; the Umeng id is the ZID.
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;
import com.umeng.umzid.ZIDManager;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String sAppKey;
    private static boolean sInit;

    public static void preInit(Context context, String appKey, String channel) {
        sAppKey = appKey;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        sInit = true;
        SdkInitLog.record("UMENG");
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static String getUmengZID(Context context) {
        return ZIDManager.getInstance().getZID(context);
    }
}

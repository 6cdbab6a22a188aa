/*
 * Stand-in for the TapAd SDK (bundled with BeiZi): its core (obfuscated names); a(context, appId)
 * starts it.
 */
package com.tapsdk.tapad.core;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class a_2 {
    private static final a_2 sInstance = new a_2();

    public static a_2 b() {
        return sInstance;
    }

    public void a(Context context, String appId) {
        SdkInitLog.record("TAPAD");
    }
}

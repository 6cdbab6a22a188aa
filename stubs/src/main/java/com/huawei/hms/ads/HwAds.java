/*
 * Stand-in for the Huawei Ads SDK: the start.
 */
package com.huawei.hms.ads;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class HwAds {
    public static void init(Context context) {
        SdkInitLog.record("HW");
    }
}

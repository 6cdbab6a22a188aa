/*
 * Stand-in for the BeiZi ad SDK: the start.
 */
package com.beizi.fusion;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class BeiZis {
    private static BeiZiCustomController sController;

    public static void init(Context context, String appId, BeiZiCustomController controller) {
        sController = controller;
        SdkInitLog.record("BEIZI");
    }
}

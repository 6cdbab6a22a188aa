/*
 * Stand-in for the Getui GS (device id) SDK: its switches.
 */
package com.getui.gs.ias.core;

import android.content.Context;

public class GsConfig {
    static boolean sDebug;
    static boolean sMacEnable = true;
    static String sInstallChannel;

    public static void setDebugEnable(boolean enable) {
        sDebug = enable;
    }

    public static void setMacEnable(Context context, boolean enable) {
        sMacEnable = enable;
    }

    public static void setInstallChannel(String channel) {
        sInstallChannel = channel;
    }
}

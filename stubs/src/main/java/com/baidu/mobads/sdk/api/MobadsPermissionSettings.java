/*
 * Stand-in for the Baidu mobads SDK: which device data the SDK may read.
 */
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    private static boolean sReadDeviceID;

    public static void setPermissionReadDeviceID(boolean allowed) {
        sReadDeviceID = allowed;
    }

    public static boolean getPermissionReadDeviceID() {
        return sReadDeviceID;
    }
}

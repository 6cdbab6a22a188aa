package com.torbedor.iReader.app.oaid.utils;

import android.os.Build;

/**
 * The device maker's system, as far as it changes how the app works with it.
 */
public class OAIDRom {
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND);
    }
}

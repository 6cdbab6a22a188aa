package com.torbedor.iReader.tools;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id that the install-attribution reports carry.
 */
public class ReyunUtil {

    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

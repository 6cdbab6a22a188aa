package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.content.Context;

import com.torbedor.iReader.app.DeviceInfor;

/** The id reports name the device by: its IMEI, else its Android id. */
public final class DeviceIdUtil {
    private DeviceIdUtil() {
    }

    public static String getDeviceId(Context context) {
        return DeviceInfor.getDeviceId();
    }
}

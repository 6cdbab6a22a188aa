/*
 * Stand-in for the Sensors Analytics SDK (relocated to com.torbedor.analytics): device helpers.
 */
package com.torbedor.analytics.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SensorsDataUtils {

    /** The mobile network operator's name, or null when there is none. */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null || name.length() == 0 ? null : name;
    }
}

/*
 * Stand-in for the Umeng ZID SDK: the device's Umeng id, made once and kept in the app's
 * preferences.
 */
package com.umeng.umzid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ZIDManager {
    private static final ZIDManager sInstance = new ZIDManager();

    public static ZIDManager getInstance() {
        return sInstance;
    }

    public synchronized String getZID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("umeng_zid", Context.MODE_PRIVATE);
        String zid = sp.getString("zid", null);
        if (zid == null) {
            zid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("zid", zid).apply();
        }
        return zid;
    }
}

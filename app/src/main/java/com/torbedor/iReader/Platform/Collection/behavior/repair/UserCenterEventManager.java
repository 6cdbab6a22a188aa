package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.content.Context;
import android.util.DisplayMetrics;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;

/**
 * What the queue files' lines and headers take from the app: its package, the device and the
 * screen; and the user-centre queue (BEvent's) for the client-data upload.
 */
public class UserCenterEventManager {

    /** The user-centre queue's config. */
    public static EventConfig initQueue() {
        return BEvent.getUserCenterManager().getConfig();
    }

    /** The user-centre queue's cached lines, joined by commas ("" when none). */
    public static String readCacheFile(Context context) {
        return BEvent.getUserCenterManager().readCacheFile();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        return Account.getInstance().getDeviceId();
    }

    /** "width*height" in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}

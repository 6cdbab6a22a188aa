package com.torbedor.iReader.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * What the server is told about this build of the app: its channel (p2), its version (p3) and
 * its package, and the device's network.
 */
public class Device {
    /** The channel this build is shipped under (p2). */
    public static String CUSTOMER_ID = "124003";
    /** The app's version code as the server knows it (p3). */
    public static String APP_UPDATE_VERSION = "";

    static {
        init();
    }

    /** Reads the version from the installed package. */
    public static void init() {
        IreaderApplication app = IreaderApplication.getInstance();
        if (app == null) {
            return;
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            APP_UPDATE_VERSION = String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode() : info.versionCode);
        } catch (Exception e) {
            // the package is always installed; keep the version as it is
        }
    }

    /** -1 without a connection, 3 on Wi-Fi, 1 on a mobile network. */
    public static int getNetType() {
        Context context = APP.getAppContext();
        return DeviceInfor.getNetType(context);
    }

    public static String getChannel() {
        return CUSTOMER_ID;
    }

    public static String getP2() {
        return CUSTOMER_ID;
    }

    public static String getP3() {
        return APP_UPDATE_VERSION;
    }

    /** The app's id on the server (p29): its package name. */
    public static String getAppId() {
        return APP.getPackageName();
    }

    public static String getApkPackage() {
        return APP.getPackageName();
    }
}

package com.torbedor.iReader.tools.statusbar;

import android.os.Build;

/**
 * The cover drawn under a light status bar where the system cannot darken its icons.
 */
public class StatusBarUtil {

    /** Below Android 6 the status bar's icons stay white, so a light bar needs a dark cover. */
    public static boolean needDrawStatusBarCover() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static int getStatusBarCoverColor() {
        return needDrawStatusBarCover() ? 0x33000000 : 0;
    }
}

package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Which of the app's packages this is.
 */
public class MultiPackageUtil {

    /** The "speed" package, whose readers earn gold: its package name ends in ".speed". */
    public static boolean isSpeed() {
        return IreaderApplication.getInstance().getPackageName().endsWith(".speed");
    }
}

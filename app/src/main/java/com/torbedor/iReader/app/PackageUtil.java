package com.torbedor.iReader.app;

/**
 * Tells the app's flavours apart by their package.
 */
public class PackageUtil {
    public static boolean isMuxiang() {
        return APP.getPackageName().endsWith("com.dj.muxiang");
    }
}

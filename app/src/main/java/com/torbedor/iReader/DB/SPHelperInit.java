package com.torbedor.iReader.DB;

/**
 * Start-up settings, read before the rest of the app is ready.
 */
public class SPHelperInit extends SPHelper {

    private static final SPHelperInit sInstance = new SPHelperInit();

    private SPHelperInit() {
        super("com.torbedor.iReader.sp_init");
    }

    public static SPHelperInit getInstance() {
        return sInstance;
    }
}

package com.torbedor.iReader.DB;

/**
 * Values that may be lost: flags, counters and timestamps of the features.
 */
public class SPHelperTemp extends SPHelper {

    private static final SPHelperTemp sInstance = new SPHelperTemp();

    private SPHelperTemp() {
        super("com.torbedor.iReader.sp_temp");
    }

    public static SPHelperTemp getInstance() {
        return sInstance;
    }
}

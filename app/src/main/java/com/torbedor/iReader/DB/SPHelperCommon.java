package com.torbedor.iReader.DB;

/**
 * State shared with the listening service.
 */
public class SPHelperCommon extends SPHelper {

    private static final SPHelperCommon sInstance = new SPHelperCommon();

    private SPHelperCommon() {
        super("com.torbedor.iReader.sp_common");
    }

    public static SPHelperCommon getInstance() {
        return sInstance;
    }
}

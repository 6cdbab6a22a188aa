package com.torbedor.iReader.DB;

/**
 * Per-book reader state.
 */
public class SPHelperBook extends SPHelper {

    private static final SPHelperBook sInstance = new SPHelperBook();

    private SPHelperBook() {
        super("com.torbedor.iReader.sp_book");
    }

    public static SPHelperBook getInstance() {
        return sInstance;
    }
}

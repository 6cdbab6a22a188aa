package com.torbedor.iReader.Platform.Share;

/**
 * The share in progress, one at a time: a sign-in or login page that interrupts it hands the result
 * back to it, and a cancelled sign-in drops it.
 */
public class Share {
    private static final Share INSTANCE = new Share();
    private Object mBase;

    public static Share getInstance() {
        return INSTANCE;
    }

    /** The share in progress, null when none. */
    public Object getmBase() {
        return mBase;
    }

    /** Drops the share in progress. */
    public void recycle() {
        mBase = null;
    }
}

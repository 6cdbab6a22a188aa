package com.torbedor.iReader.core.ebk3;

/**
 * How far the reader loads ahead: CartoonHeadManager lets a comic's chapters be loaded up to this
 * many chapters past the last one opened (so 2 lets the next chapter be loaded).
 */
public class ReaderConfig {
    private static final int PRELOAD_COUNT = 2;
    private static ReaderConfig sInstance;

    public static synchronized ReaderConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderConfig();
        }
        return sInstance;
    }

    public int getPreloadCount() {
        return PRELOAD_COUNT;
    }
}

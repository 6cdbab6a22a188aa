package com.torbedor.iReader.core.fee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fee (purchase) state of paid downloads, by the download's file path. A download that is
 * removed leaves no fee state behind.
 */
public class FeeManager {
    private static volatile FeeManager sInstance;

    private final Map<String, Object> mFees = new ConcurrentHashMap<>();

    public static FeeManager getInstance() {
        if (sInstance == null) {
            synchronized (FeeManager.class) {
                if (sInstance == null) {
                    sInstance = new FeeManager();
                }
            }
        }
        return sInstance;
    }

    /** Drops the fee state of the download at this path. */
    public void remove(String filePath) {
        if (filePath != null) {
            mFees.remove(filePath);
        }
    }
}

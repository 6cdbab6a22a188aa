package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Looper;

/**
 * Helpers of the read-aloud screens.
 */
public class TtsUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

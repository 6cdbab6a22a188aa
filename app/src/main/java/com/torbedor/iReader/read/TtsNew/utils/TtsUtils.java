package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Looper;

import com.torbedor.iReader.plugin.MineRely;

/**
 * Helpers of the read-aloud screens.
 */
public class TtsUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Whether covers are fetched: once the user has agreed to the privacy terms. */
    public static boolean isCoverDownloadEnabled() {
        return MineRely.isAllowPrivacyAndAgreement();
    }
}

package com.torbedor.iReader.tools;

import android.util.Log;

/**
 * The app's log: tagged messages to android.util.Log. The APM_* calls log the performance traces
 * (reading duration, opening a book, banners) under their DJ_APM_* tags.
 */
public class LOG {

    public static final String sDefaultTagStr = "iReader";

    public static final String DJ_APM_TAG = "DJ_APM";
    public static final String DJ_APM_READ_DURATION = "DJ_APM_READ_DURATION";
    public static final String DJ_APM_OPEN_BOOK = "DJ_APM_OPEN_BOOK";
    public static final String DJ_APM_OPEN_VIP = "DJ_APM_OPEN_VIP";
    public static final String DJ_APM_BANNER = "DJ_APM_BANNER";
    public static final String DJ_APM_SPECIAL = "DJ_APM_SPECIAL";

    public enum LEVEL {
        D, I, W, E
    }

    /** Once set, every error also logs the calling thread's stack. */
    private static volatile boolean sErrMonitor;

    public static void enableErrMonitor() {
        sErrMonitor = true;
    }

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void W(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg), sErrMonitor ? new Throwable("err monitor") : null);
    }

    public static void E(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void d(String msg) {
        D(sDefaultTagStr, msg);
    }

    public static void e(String msg) {
        E(sDefaultTagStr, msg);
    }

    public static void e(Throwable e) {
        E(sDefaultTagStr, String.valueOf(e), e);
    }

    public static void e(String msg, Throwable e) {
        E(sDefaultTagStr, msg, e);
    }

    /** Logs a realtime-upload trace; config is the event queue's configuration. */
    public static void dRealtime(Object config, String msg) {
        D("realtime", config + " " + msg);
    }

    public static void APM_D(String tag, String msg) {
        D(tag, msg);
    }

    public static void APM_I(String tag, String msg) {
        I(tag, msg);
    }

    public static void APM_W(String tag, String msg) {
        W(tag, msg);
    }

    public static void APM_E(String tag, String msg) {
        E(tag, msg);
    }
}

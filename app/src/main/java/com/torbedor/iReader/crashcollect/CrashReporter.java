package com.torbedor.iReader.crashcollect;

import android.os.Handler;

/**
 * Puts an exception that the reader caught on record, through the given handler's thread.
 */
public class CrashReporter {

    public static void report(Handler handler, Throwable e) {
        if (handler == null) {
            CrashHandler.throwCustomCrash(e);
        } else {
            handler.post(() -> CrashHandler.throwCustomCrash(e));
        }
    }
}

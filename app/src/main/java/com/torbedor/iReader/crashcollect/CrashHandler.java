package com.torbedor.iReader.crashcollect;

import android.content.Context;
import android.os.Process;
import android.util.Log;

/**
 * The crash handler of the app's processes: logs every uncaught exception with its process and
 * thread, and the app's own "custom crashes", errors it caught but wants on record.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler sInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private boolean mChainDefault;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * Becomes the process's handler of uncaught exceptions. With chainDefault the crash then
     * goes on to the handler that was there before (the system's, which ends the process).
     */
    public void init(Context context, boolean chainDefault) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        mChainDefault = chainDefault;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "crash in process " + Process.myPid() + ", thread " + thread.getName(), e);
        if (mChainDefault && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }

    /** A crash on this background thread is logged and ends only the thread, not the app. */
    public void wrapIgnoreThread(Thread thread) {
        thread.setUncaughtExceptionHandler((t, e) -> throwCustomCrash("ignored crash in " + t.getName(), e));
    }

    public static void throwCustomCrash(String tag, Throwable e) {
        Log.e(TAG, tag, e);
    }

    public static void throwCustomCrash(Throwable e) {
        throwCustomCrash("custom crash", e);
    }
}

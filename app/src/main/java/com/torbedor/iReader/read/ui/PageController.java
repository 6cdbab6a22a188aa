package com.torbedor.iReader.read.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a page action of the reading screen after a delay (a timed turn or refresh); the screen
 * cancels a running one and releases the controller when the page goes away.
 */
public class PageController {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mAction;
    private boolean mRunning;


    public boolean isRunning() {
        return mRunning;
    }

    public void cancel() {
        if (mAction != null) {
            mHandler.removeCallbacks(mAction);
        }
        mRunning = false;
    }

    public void release() {
        cancel();
        mAction = null;
    }
}

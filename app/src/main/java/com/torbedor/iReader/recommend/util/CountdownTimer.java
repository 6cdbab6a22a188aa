package com.torbedor.iReader.recommend.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can stop and go on: it runs only while started, keeps the time left over a
 * stop, and tells its listener when the time is used up.
 */
public class CountdownTimer {

    /** Hears the end of the countdown. */
    public interface SimpleCountdownListener {
        void onFinish();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SimpleCountdownListener mListener;
    private long mLeftMillis;
    private long mStartedAt = -1;
    private boolean mFinished;
    private final Runnable mFinish = this::finish;

    public CountdownTimer(long millis, SimpleCountdownListener listener) {
        mLeftMillis = millis;
        mListener = listener;
    }

    public void start() {
        if (mFinished || mStartedAt >= 0) {
            return;
        }
        mStartedAt = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mFinish, mLeftMillis);
    }

    public void stop() {
        if (mStartedAt < 0) {
            return;
        }
        mHandler.removeCallbacks(mFinish);
        mLeftMillis = Math.max(0, mLeftMillis - (SystemClock.elapsedRealtime() - mStartedAt));
        mStartedAt = -1;
    }

    public void cancel() {
        mHandler.removeCallbacks(mFinish);
        mStartedAt = -1;
        mFinished = true;
    }

    private void finish() {
        mStartedAt = -1;
        mFinished = true;
        if (mListener != null) {
            mListener.onFinish();
        }
    }
}

package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.recommend.util.CountdownTimer;

/**
 * The bottom "change book" offer in a book opened from a finished book's recommendations: it shows
 * for a while of reading (the countdown runs while the page is in front) and its task ends when
 * the time is up or the reader closes it.
 */
public class ReadEndBottomRecommendManager {

    private final CountdownTimer mTimer;
    private boolean mTaskDone;

    public ReadEndBottomRecommendManager(long millis, CountdownTimer.SimpleCountdownListener listener) {
        mTimer = new CountdownTimer(millis, () -> {
            if (listener != null) {
                listener.onFinish();
            }
        });
    }

    /** True once the task ended. */
    public boolean getTaskStatus() {
        return mTaskDone;
    }

    public void finishTask() {
        mTaskDone = true;
        mTimer.cancel();
    }

    public void onStart() {
        if (!mTaskDone) {
            mTimer.start();
        }
    }

    public void onStop() {
        mTimer.stop();
    }
}

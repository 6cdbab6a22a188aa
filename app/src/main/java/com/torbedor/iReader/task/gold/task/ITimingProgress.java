package com.torbedor.iReader.task.gold.task;

/**
 * Hears a timing task: it starts, its slice advances (an angle, 0..360), one slice is done (an
 * error text when it could not be taken), and all are done.
 */
public interface ITimingProgress {
    void onStartTiming();

    void onProgressChange(int newProgress);

    void onCompleteSingleTiming(String errMsg, int type);

    void onCompleteAllTiming();
}

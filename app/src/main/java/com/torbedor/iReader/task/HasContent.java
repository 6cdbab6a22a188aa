package com.torbedor.iReader.task;

/**
 * A timer with a session: set up, run, paused, and finished (reported and cleared).
 */
public interface HasContent {
    void init();

    void start();

    void pause();

    /** Reports what was counted and clears the session; isOnCrash marks a report made on a crash. */
    void finish(boolean isOnCrash);
}

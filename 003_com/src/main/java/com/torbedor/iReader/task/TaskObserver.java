/*
 * Duration listener that is also notified when tracking starts and pauses.
 */
package com.torbedor.iReader.task;

public interface TaskObserver extends DurationListener{
    void onStart();

    void onPause();
}

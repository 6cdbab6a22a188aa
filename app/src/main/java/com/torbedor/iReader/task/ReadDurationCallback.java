package com.torbedor.iReader.task;

/**
 * Hears a reading timer: counting starts, counting pauses, and a counted slice was reported
 * (its length in milliseconds).
 */
public interface ReadDurationCallback {
    void onStart();

    void onPause();

    void onTimeSlotFinish(long duration);
}

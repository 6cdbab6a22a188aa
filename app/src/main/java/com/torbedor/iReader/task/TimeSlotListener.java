package com.torbedor.iReader.task;

/**
 * Hears each slice a reading timer reports, its length in milliseconds.
 */
public interface TimeSlotListener {
    void onTimeSlotFinish(long duration);
}

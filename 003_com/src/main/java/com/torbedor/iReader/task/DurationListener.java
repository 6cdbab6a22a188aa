/*
 * Callback that receives a duration value each time a tick is reported.
 */
package com.torbedor.iReader.task;

public interface DurationListener {
    void onTick(long duration);
}

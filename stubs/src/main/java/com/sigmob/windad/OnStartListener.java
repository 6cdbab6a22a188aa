/*
 * Stand-in for the Sigmob ad SDK: the outcome of start.
 */
package com.sigmob.windad;

public interface OnStartListener {
    void onStartSuccess();

    void onStartFail(String message);
}

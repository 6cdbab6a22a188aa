/*
 * Stand-in for the Sigmob ad SDK: the outcome of init.
 */
package com.sigmob.windad;

public interface OnInitializationListener {
    void onInitializationSuccess();

    void onInitializationFail(String message);
}

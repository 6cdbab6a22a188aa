package com.torbedor.iReader.app;

/**
 * Told when the whole app comes to the foreground or goes to the background.
 */
public interface OnApplicationLifeCallback {
    void onApplicationForground();

    void onApplicationBackgroud();
}

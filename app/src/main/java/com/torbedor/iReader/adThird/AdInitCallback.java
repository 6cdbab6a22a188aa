package com.torbedor.iReader.adThird;

/**
 * The outcome of starting one ad SDK synchronously (the init2BS path): the platform, and on failure
 * the code and message.
 */
public interface AdInitCallback {
    void onInitSuccess(String platform);

    void onInitFailed(String platform, String code, String msg);
}

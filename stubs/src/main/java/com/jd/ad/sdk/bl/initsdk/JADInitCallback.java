/*
 * Stand-in for the JD (JADYun) ad SDK: the outcome of the start.
 */
package com.jd.ad.sdk.bl.initsdk;

public interface JADInitCallback {
    void onInitSuccess();

    void onInitFailure(int code, String msg);
}

/*
 * Stand-in for the Umeng push SDK: the outcome of the push registration.
 */
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String msg);
}

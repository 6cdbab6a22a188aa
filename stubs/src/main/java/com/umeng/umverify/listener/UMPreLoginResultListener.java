/*
 * Stand-in for the Umeng one-key login (umverify) SDK: the result of warming up the login page.
 */
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String result);
}

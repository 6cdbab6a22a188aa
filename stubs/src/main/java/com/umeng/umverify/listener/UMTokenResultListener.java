/*
 * Stand-in for the Umeng one-key login (umverify) SDK: results of the environment check and of the token request, as JSON with a "code".
 */
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}

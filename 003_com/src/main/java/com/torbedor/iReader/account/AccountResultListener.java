/*
 * Callback interface that reports a start event and a result carrying a success flag and an error
 * code.
 */
package com.torbedor.iReader.account;

public interface AccountResultListener {

    void onStart();

    void onResult(boolean successed, int errorCode);
}

package com.torbedor.iReader.account;

/**
 * Hears a login request (LoginTask): its start, then its outcome with the server's answer.
 */
public interface LoginResultListener {
    void onLoginStart();

    void onLoginResult(boolean success, String response, int code, String msg, String pcodeSid,
                       boolean newlyBound, boolean merged);
}

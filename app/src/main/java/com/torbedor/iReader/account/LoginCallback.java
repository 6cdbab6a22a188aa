package com.torbedor.iReader.account;

/**
 * Hears the second step of a login (K12PlatformLogin): its start, its outcome, or that it was
 * dropped (no answer, or a newer request took its place).
 */
public interface LoginCallback {
    void onLoginStart();

    void onLoginResult(boolean success, int code, String msg);

    void onLoginFailed();
}

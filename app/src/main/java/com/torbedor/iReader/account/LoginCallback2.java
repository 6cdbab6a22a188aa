package com.torbedor.iReader.account;

/**
 * Hears the outcome of a login that LoginModel runs for a sign-in page (one-key login).
 */
public interface LoginCallback2 {
    void onStart();

    void onComplete(boolean success, int errorCode, String errorMessage);

    void onCancel();
}

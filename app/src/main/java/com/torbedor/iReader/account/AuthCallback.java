package com.torbedor.iReader.account;

/**
 * Hears an open-platform authorization (AuthOpenTokenHandler): the token on success, or the error
 * number it carries.
 */
public interface AuthCallback {
    void onAuthResult(boolean success, int errorCode, AuthToken token, String msg);
}

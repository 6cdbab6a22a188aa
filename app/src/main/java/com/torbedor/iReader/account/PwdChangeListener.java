package com.torbedor.iReader.account;

/**
 * Hears a password change or reset (AccountPWDChanger).
 */
public interface PwdChangeListener {
    void onStart();

    void onResponse(boolean success, int code, String msg);
}

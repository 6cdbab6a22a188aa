package com.torbedor.iReader.account;

/**
 * Hears an account request that answers with a message only (binding a third-party account).
 */
public interface AccountListener {
    void onStart();

    void onResult(boolean success, String msg);
}

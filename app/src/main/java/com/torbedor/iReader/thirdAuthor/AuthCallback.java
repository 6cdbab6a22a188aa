package com.torbedor.iReader.thirdAuthor;

/**
 * Hears a third-party authorization: authResult 1 success (authInfo set), 2 cancelled, 3 failed
 * (errorMsg set).
 */
public interface AuthCallback {
    void onResult(String authType, int authResult, AuthInfo authInfo, String errorMsg);
}

/*
 * Holds one login outcome: the login type used, whether it succeeded, and an error code. Each is
 * set and read through its own accessor with no checks.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.LoginType;

public class LoginState {
    private LoginType loginType;
    private boolean success;
    /**
     * Stays 0 until set, which is the same value LoginResultCode uses for success.
     */
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    public boolean isSuccess() {
        return success;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}

package com.torbedor.iReader.account.Login.ui;

/**
 * Hears the password change form's submit: the old and the new password.
 */
public interface OnChangePwdListener {
    void onSubmit(String oldPwd, String newPwd);
}

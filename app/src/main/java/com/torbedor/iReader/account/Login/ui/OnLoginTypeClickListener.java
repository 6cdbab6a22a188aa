package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * Hears the choice of another way of login.
 */
public interface OnLoginTypeClickListener {
    void onLoginTypeClick(LoginType loginType);
}

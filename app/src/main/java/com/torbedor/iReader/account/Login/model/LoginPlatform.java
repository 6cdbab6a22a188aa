package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.LoginType;

/**
 * One way of login offered in the row of platforms: its type, its icon and whether it was used last.
 */
public class LoginPlatform {
    private final LoginType loginType;
    private final int iconRes;
    private final boolean lastUsed;

    public LoginPlatform(LoginType loginType, int iconRes, boolean lastUsed) {
        this.loginType = loginType;
        this.iconRes = iconRes;
        this.lastUsed = lastUsed;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isLastUsed() {
        return lastUsed;
    }
}

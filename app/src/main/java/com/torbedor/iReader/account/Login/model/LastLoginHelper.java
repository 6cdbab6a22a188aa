package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.LoginType;

/**
 * Remembers how the user logged in last, so the login page can mark it.
 */
public class LastLoginHelper {
    private static final String KEY = "last_login_type";

    public static void saveLastLoginType(int loginType) {
        SPHelper.getInstance().setInt(KEY, loginType);
    }

    /** The last way of login, null before any. */
    public static LoginType getLastLoginType() {
        return LoginType.valueOf(SPHelper.getInstance().getInt(KEY, 0));
    }
}

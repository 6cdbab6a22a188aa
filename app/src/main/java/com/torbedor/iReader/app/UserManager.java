package com.torbedor.iReader.app;

import com.torbedor.iReader.account.Account;

/**
 * The user this device registered before, which a new registration asks the server to carry on.
 */
public class UserManager {
    /** The user name kept on this device, "" where there is none. */
    public static String tryLoadUser() {
        return Account.getInstance().getUserName();
    }
}

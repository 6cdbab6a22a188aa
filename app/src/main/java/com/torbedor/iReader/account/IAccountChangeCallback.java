package com.torbedor.iReader.account;

/**
 * Told when the app's account changes from one user name to another.
 */
public interface IAccountChangeCallback {
    /**
     * Before the switch; false asks to keep the old account.
     */
    boolean onBeforeAccountChange(String oldUserName, String newUserName);

    boolean onAfterAccountChange(String oldUserName, String newUserName);
}

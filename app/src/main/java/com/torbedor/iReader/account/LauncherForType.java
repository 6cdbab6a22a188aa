package com.torbedor.iReader.account;

/**
 * What the login screen is opened for.
 */
public enum LauncherForType {
    LOGIN, LoginByWx, LoginByPhone, BIND_PHONE
}

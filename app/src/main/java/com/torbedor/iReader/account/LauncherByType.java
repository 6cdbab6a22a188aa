package com.torbedor.iReader.account;

/**
 * What opened the login screen.
 */
public enum LauncherByType {
    Unknow, Cloud, SwitchUser, ORDER, Person, JSBindPhone
}

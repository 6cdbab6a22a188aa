package com.torbedor.iReader.account;

/**
 * 账号切换监听器。
 */
public interface AccountChangeListener {

    /**
     * 账号发生切换。
     *
     * @param oldName 切换前的账号名
     * @param newName 切换后的账号名
     */
    void onChange(String oldName, String newName);
}

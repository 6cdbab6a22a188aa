/*
 * Callback notified with a key and its new string value on change.
 */
package com.torbedor.iReader.account;

public interface KeyValueListener {


    void onChange(String key, String value);
}

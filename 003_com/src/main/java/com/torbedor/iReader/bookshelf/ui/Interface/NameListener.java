/*
 * Callback receiving a single String through onName.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface NameListener {

    void onName(String name);
}

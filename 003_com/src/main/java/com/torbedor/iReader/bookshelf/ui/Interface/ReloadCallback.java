/*
 * Single no-argument callback invoked through onReload.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface ReloadCallback {

    void onReload();
}

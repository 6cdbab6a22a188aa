/*
 * Single no-argument callback invoked through onRefresh.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface RefreshCallback {
    void onRefresh();
}

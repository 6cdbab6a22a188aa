/*
 * Single no-argument callback invoked through onHide.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface HideListener {

    void onHide();
}

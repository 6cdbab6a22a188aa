/*
 * Single no-argument callback for reporting a window action.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WindowActionListener {
    void onAction();
}

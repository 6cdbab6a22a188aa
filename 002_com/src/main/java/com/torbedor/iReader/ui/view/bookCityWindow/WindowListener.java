/*
 * Callback pair for a window being shown and being dismissed.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WindowListener {

    void onShow();

    void onDismiss();
}

/*
 * Callback for the non-empty text passed to the manager's callText.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface TextCallback {
    void onText(String text);
}

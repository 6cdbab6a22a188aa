/*
 * Callback for the non-empty strings passed to the manager's notifyData.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface StringDataListener {
    void onData(String data);
}

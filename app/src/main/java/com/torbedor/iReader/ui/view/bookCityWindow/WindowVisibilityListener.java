package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told the same animation states as {@link WindowStateListener}, after it: 1 and 2 showing, 3 and
 * 4 hiding.
 */
public interface WindowVisibilityListener {
    void onStateChanged(int state);
}

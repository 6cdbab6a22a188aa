package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Told the states of a window's animations (AbsCommonWindow): 1 the enter animation starts, 2 it
 * ends, 3 the exit animation starts, 4 it ends.
 */
public interface WindowStateListener {
    void onStateChanged(int state);
}

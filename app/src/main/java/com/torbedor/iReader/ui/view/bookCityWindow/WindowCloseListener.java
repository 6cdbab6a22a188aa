package com.torbedor.iReader.ui.view.bookCityWindow;

/** The user closes a window (its close button, or a tap outside it). */
public interface WindowCloseListener {
    void onClose();
}

package com.torbedor.iReader.ui.window;

/** A window was opened or closed, with its id. */
public interface ListenerWindowStatus {
    void onClosed(int windowId);
    void onOpened(int windowId);
}

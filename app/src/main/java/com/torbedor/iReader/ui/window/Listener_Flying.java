package com.torbedor.iReader.ui.window;

/** A fling on the menu: left turns to the next page, right to the previous. */
public interface Listener_Flying {
    void onFlyingLeft();
    void onFlyingRight();
}

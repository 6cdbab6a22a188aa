package com.torbedor.iReader.ui.window;

/** A button of the reading menu's top bar: the window, the button's type, and the theme and font size in use. */
public interface ListenerMenuBar {
    void onMenuBar(int arg0, int arg1, int arg2, int arg3);
}

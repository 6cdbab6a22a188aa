package com.torbedor.iReader.ui.view.widget.titlebar;

/** A menu view on a title bar that takes the bar's icon colour. */
public interface ITitlebarMenu {
    void setColorFilter(int color);
}

package com.torbedor.iReader.theme.listener;

/** A view or page that redraws itself in the colours of the current theme. */
public interface OnThemeChangedListener {
    void onThemeChanged(boolean changed);
}

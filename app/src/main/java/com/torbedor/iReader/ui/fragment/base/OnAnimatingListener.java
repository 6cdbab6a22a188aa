package com.torbedor.iReader.ui.fragment.base;

/** Told while a page switch animates, so a view can skip work until it ends. */
public interface OnAnimatingListener {
    void onAnimating(boolean animating);
}

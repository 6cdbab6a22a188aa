/*
 * Callback reporting a view together with a float scroll position.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

public interface ScrollListener {
    void onScroll(View view, float scrollY);
}

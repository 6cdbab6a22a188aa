/*
 * Turns fling gestures on the menu into page turns: a left fling goes to the next page and a right
 * fling to the previous one.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.ui.window.Listener_Flying;

class BookBrowserFragment$ReadMenuShowTask$FlyingPageListener implements Listener_Flying {
    final BookBrowserFragment$ReadMenuShowTask task;

    BookBrowserFragment$ReadMenuShowTask$FlyingPageListener(BookBrowserFragment$ReadMenuShowTask task) {
        this.task = task;
    }

    @Override
    public void onFlyingLeft() {
        UICore core = task.fragment.mCore;
        // The core can be null, and then the fling does nothing.
        if (core != null) {
            core.onNextPage(0, 0);
        }
    }

    @Override
    public void onFlyingRight() {
        UICore core = task.fragment.mCore;
        if (core != null) {
            core.onPrevPage(0, 0);
        }
    }
}

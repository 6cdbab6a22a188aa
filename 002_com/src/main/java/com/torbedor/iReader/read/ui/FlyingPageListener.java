/*
 * Turns horizontal flings on the reading window into page turns: a left fling moves to the next
 * page and a right fling to the previous one.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.ui.window.Listener_Flying;

/**
 * 飞页监听回掉
 */
class FlyingPageListener implements Listener_Flying {
    final ReadMenuOpenTask this$1;

    FlyingPageListener(ReadMenuOpenTask task) {
        this$1 = task;
    }

    @Override
    public void onFlyingLeft() {
        // The layout core is read on each fling; while it is null the fling does nothing.
        UICore layoutCore = this$1.fragment.layoutCore;
        if (layoutCore != null) {
            layoutCore.onNextPage(0, 0);
        }
    }

    @Override
    public void onFlyingRight() {
        UICore layoutCore = this$1.fragment.layoutCore;
        if (layoutCore != null) {
            layoutCore.onPrevPage(0, 0);
        }
    }
}

/*
 * Runs after a fade animation ends. If hide is set, it makes the fragment's fadeView INVISIBLE,
 * which keeps its layout space. Otherwise it calls restoreAfterFade with the listener's callback.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

class ToolsShelfFragment$FadeAnimationListener$EndRunnable implements Runnable {
    final ToolsShelfFragment$FadeAnimationListener task;

    ToolsShelfFragment$FadeAnimationListener$EndRunnable(ToolsShelfFragment$FadeAnimationListener task) {
        this.task = task;
    }

    public void run() {
        if (task.hide) {
            task.fragment.fadeView.setVisibility(View.INVISIBLE);
        } else {
            task.fragment.restoreAfterFade(task.callback);
        }
    }
}

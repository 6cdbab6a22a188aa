/*
 * Runs after a hide animation. It removes any pending message 920046 and sends it again with arg
 * 1, so only one copy stays queued. It then either makes hideView INVISIBLE or passes it to
 * BookSHUtil.isTextLoaded.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;

class ToolsShelfFragment$HideAnimationListener$EndRunnable implements Runnable {
    final ToolsShelfFragment$HideAnimationListener task;

    ToolsShelfFragment$HideAnimationListener$EndRunnable(ToolsShelfFragment$HideAnimationListener task) {
        this.task = task;
    }

    public void run() {
        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);
        if (task.hide) {
            task.fragment.hideView.setVisibility(View.INVISIBLE);
        } else {
            BookSHUtil.isTextLoaded(task.fragment.hideView);
            // The view and overlay references are dropped only after isTextLoaded has received the
            // view.
            task.fragment.hideView = null;
            task.fragment.hideOverlay = null;
        }
    }
}

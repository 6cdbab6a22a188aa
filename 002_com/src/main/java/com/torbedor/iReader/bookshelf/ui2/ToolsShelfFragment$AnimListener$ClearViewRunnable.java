/*
 * Runs after the overlay animation ends. It removes and then sends application message 920046 with
 * argument 1, then either hides the fragment's overlay or detaches it.
 */
package com.torbedor.iReader.bookshelf.ui2;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;

/**
 * 动画结束后隐藏或移除浮层
 */
class ToolsShelfFragment$AnimListener$ClearViewRunnable implements Runnable {
 final ToolsShelfFragment$AnimListener listener;

 ToolsShelfFragment$AnimListener$ClearViewRunnable(ToolsShelfFragment$AnimListener animListener) {
     this.listener = animListener;
 }

 @Override
 public void run() {
     APP.removeMessage(920046);
     APP.sendMessage(920046, 1, 0);
     if (this.listener.hide) {
         this.listener.fragment.overlayView.setVisibility(4);
     } else {
         BookSHUtil.removeFromParent(this.listener.fragment.overlayView);
         // Both fragment fields are nulled after detaching, so the overlay and its holder cannot
         // be reused and must be created again.
         this.listener.fragment.overlayView = null;
         this.listener.fragment.overlayHolder = null;
     }
 }
}

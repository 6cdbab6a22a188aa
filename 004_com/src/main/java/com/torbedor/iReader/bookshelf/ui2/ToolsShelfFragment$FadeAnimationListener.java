/*
 * Follows a fade animation on a ToolsShelfFragment. It sets the fragment's animating flag to true
 * when the animation starts and to false when it ends. It then posts an EndRunnable to the
 * application handler, which carries the hide flag and callback from this listener.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.dj.muxiang.shelf.ShelfCallback;
import com.torbedor.iReader.app.IreaderApplication;

class ToolsShelfFragment$FadeAnimationListener implements Animation.AnimationListener {
    final ToolsShelfFragment fragment;
    final boolean hide;
    final ShelfCallback callback;

    ToolsShelfFragment$FadeAnimationListener(ToolsShelfFragment fragment, boolean hide, ShelfCallback callback) {
        this.fragment = fragment;
        this.hide = hide;
        this.callback = callback;
    }

    public void onAnimationEnd(Animation animation) {
        fragment.animating = false;
        // The animating flag is cleared before the post, so the fragment already reads false while
        // the end work is still queued.
        IreaderApplication.getInstance().getHandler().post(new ToolsShelfFragment$FadeAnimationListener$EndRunnable(this));
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        fragment.animating = true;
    }
}

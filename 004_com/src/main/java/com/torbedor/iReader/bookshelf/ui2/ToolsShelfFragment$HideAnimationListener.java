/*
 * Unlike the fade listener, it never changes the fragment's animating flag. Its end callback only
 * posts an EndRunnable carrying the hide flag, and its start and repeat callbacks do nothing.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

class ToolsShelfFragment$HideAnimationListener implements Animation.AnimationListener {
    final ToolsShelfFragment fragment;
    final boolean hide;

    ToolsShelfFragment$HideAnimationListener(ToolsShelfFragment fragment, boolean hide) {
        this.fragment = fragment;
        this.hide = hide;
    }

    public void onAnimationEnd(Animation animation) {
        IreaderApplication.getInstance().getHandler().post(new ToolsShelfFragment$HideAnimationListener$EndRunnable(this));
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}

/*
 * Tracks a shelf header animation for its fragment. isHeaderAnimating is true from start to end,
 * and the hide-or-remove work is posted to the application handler rather than done inside the end
 * callback.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.dj.qinxian.shelf.ShelfHeaderView;
import com.torbedor.iReader.app.IreaderApplication;

class ToolsShelfFragment$ViewAnimListener implements Animation.AnimationListener {
    final ToolsShelfFragment fragment;
    /**
     * True keeps the container but makes it invisible at the end; false removes headerView.
     */
    final boolean hide;
    final ShelfHeaderView headerView;

    ToolsShelfFragment$ViewAnimListener(ToolsShelfFragment fragment, boolean hide, ShelfHeaderView v) {
        this.fragment = fragment;
        this.hide = hide;
        headerView = v;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
       // The flag is cleared before posting, so it already reads false while the hide-or-remove
       // runnable is still queued.
       fragment.isHeaderAnimating = false;
        IreaderApplication.getInstance().getHandler().post(new ToolsShelfFragment$ViewAnimListener$ViewAnimEndRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        fragment.isHeaderAnimating = true;
    }
}

/*
 * Runnable that slides the fragment's shader view up to hide or back to 0 to show, using a 400 ms
 * decelerating ValueAnimator stored on the fragment.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

class FloatViewSlideTask implements Runnable {
    final BookLibraryFragment fragment;
    final boolean hide;

    FloatViewSlideTask(BookLibraryFragment owner, boolean hide) {
        fragment = owner;
        this.hide = hide;
    }

    @Override
    public void run() {
        // A request for the state already in place does nothing, so posting the task twice starts
        // only one animation.
        if (fragment.floatHidden == hide) {
            return;
        }
        fragment.floatHidden = hide;
        if (fragment.slideAnimator != null && fragment.slideAnimator.isRunning()) {
            // Listeners are removed before cancel because cancel would otherwise fire
            // onAnimationEnd and apply the old direction's end state.
            fragment.slideAnimator.removeAllListeners();
            fragment.slideAnimator.removeAllUpdateListeners();
            fragment.slideAnimator.cancel();
        }
        // Starting from the current translation lets a reversed slide continue smoothly from
        // mid-way.
        fragment.slideAnimator = ValueAnimator.ofFloat(fragment.shaderView.getTranslationY(), hide ? -fragment.operateView.getHeight() : 0);
        fragment.slideAnimator.addUpdateListener(new FloatViewUpdateListener(this));
        fragment.slideAnimator.addListener(new FloatViewAnimListener(this));
        fragment.slideAnimator.setInterpolator(new DecelerateInterpolator());
        fragment.slideAnimator.setDuration(400L);
        fragment.slideAnimator.start();
    }
}

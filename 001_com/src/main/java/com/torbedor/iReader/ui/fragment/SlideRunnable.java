/*
 * Starts a 400 ms decelerating animation. When show is true it moves shaderView's translationY
 * from its current value to minus the header height; when show is false it moves it back to 0.
 * owner.slideState records the target, so a repeated request for the same state does nothing. A
 * running animator has its listeners removed and is cancelled before the new one replaces it in
 * owner.slideAnimator.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

class SlideRunnable implements Runnable {

    final BookLibraryFragment owner;
    final boolean show;

    SlideRunnable(BookLibraryFragment owner, boolean show) {
        this.owner = owner;
        this.show = show;
    }

    @Override
    public void run() {
        if (owner.slideState == show) {
            return;
        }
        owner.slideState = show;
        // Listeners are removed before cancel so the old animation's end callback cannot apply its
        // final state over the new one.
        if (owner.slideAnimator != null && owner.slideAnimator.isRunning()) {
            owner.slideAnimator.removeAllListeners();
            owner.slideAnimator.removeAllUpdateListeners();
            owner.slideAnimator.cancel();
        }

        // Starting from the current translation lets an interrupted slide reverse smoothly. For
        // example, with a 120 px header caught at -60, a reverse animates from -60 to 0.
        owner.slideAnimator = ValueAnimator.ofFloat(owner.shaderView.getTranslationY(), show ? -owner.headerView.getHeight() : 0);
        owner.slideAnimator.addUpdateListener(new SlideUpdateListener(this));
        owner.slideAnimator.addListener(new SlideAnimatorListener(this));
        owner.slideAnimator.setInterpolator(new DecelerateInterpolator());
        owner.slideAnimator.setDuration(400);
        owner.slideAnimator.start();
    }

}

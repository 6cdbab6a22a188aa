/*
 * Animates a BookLibraryFragment header between collapsed and expanded over 400 ms. run does
 * nothing if the fragment already has the requested state. Otherwise it records the new state and
 * stops a running animator after removing its listeners. It then starts a new ValueAnimator on
 * translationY whose listeners read this runnable's collapsed flag.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

class ToggleRunnable implements Runnable {

    final BookLibraryFragment fragment;
    final boolean collapsed;

    ToggleRunnable(BookLibraryFragment fragment, boolean collapsed) {
        this.fragment = fragment;
        this.collapsed = collapsed;
    }

    @Override
    public void run() {
        // Repeated requests for the current state return here before any animator work is done.
        if (fragment.collapsed == collapsed) {
            return;
        }
        fragment.collapsed = collapsed;
        if (fragment.toggleAnimator != null) {
            if (fragment.toggleAnimator.isRunning()) {
                // Listeners are removed before cancelling so the old animation's end callback
                // cannot apply the previous direction's final state.
                fragment.toggleAnimator.removeAllListeners();
                fragment.toggleAnimator.removeAllUpdateListeners();
                fragment.toggleAnimator.cancel();
            }
        }
        // Starts from shaderView's current offset so a reversal mid-animation continues from where
        // it is. For example, with a toggleView 120 px tall, a collapse animates to -120 and an
        // expand animates back to 0.
        fragment.toggleAnimator = ValueAnimator.ofFloat(fragment.shaderView.getTranslationY(), collapsed ? -fragment.toggleView.getHeight() : 0);
        fragment.toggleAnimator.addUpdateListener(new ToggleUpdateListener(this));
        fragment.toggleAnimator.addListener(new ToggleAnimatorListener(this));
        fragment.toggleAnimator.setInterpolator(new DecelerateInterpolator());
        fragment.toggleAnimator.setDuration(400);
        fragment.toggleAnimator.start();
    }
}

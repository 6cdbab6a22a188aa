/*
 * Switches the library fragment between pendant mode and library-view mode with a 400 ms
 * decelerating slide. The fragment's pendantMode is shared state. The task returns early if the
 * fragment is already in the requested mode; otherwise it sets the new mode at once and replaces
 * any animator that is still running.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * 描述: 挂件转换动效
 */
class BookLibraryFragment$PendantTransitionTask implements Runnable {
    final BookLibraryFragment libraryFragment;
    final boolean toPendant;

    BookLibraryFragment$PendantTransitionTask(BookLibraryFragment fragment, boolean toPendant) {
        libraryFragment = fragment;
        this.toPendant = toPendant;
    }

    @Override
    public void run() {
        if (libraryFragment.pendantMode == toPendant) {
            return;
        }
        // The mode is set before animating, so a repeated request for the same target during the
        // slide is ignored.
        libraryFragment.pendantMode = toPendant;
        if (libraryFragment.transitionAnimator != null && libraryFragment.transitionAnimator.isRunning()) {
            // Listeners are removed before cancel, so the superseded animator's onAnimationEnd
            // does not apply the old target's end state.
            libraryFragment.transitionAnimator.removeAllListeners();
            libraryFragment.transitionAnimator.removeAllUpdateListeners();
            libraryFragment.transitionAnimator.cancel();
        }

        // Starts from the shader's current translation, so a reversal picks up mid-slide. Example:
        // with a 300 px library view and the shader at -120, restoring animates from -120 to 0.
        libraryFragment.transitionAnimator = ValueAnimator.ofFloat(libraryFragment.shaderView.getTranslationY(), toPendant ?
                -libraryFragment.libraryView.getHeight()
                : 0.f);
        libraryFragment.transitionAnimator.addUpdateListener(new BookLibraryFragment$PendantTransitionTask$PendantTransitionUpdateListener(this));

        libraryFragment.transitionAnimator.addListener(new BookLibraryFragment$PendantTransitionTask$TransitionAnimatorListener(this));
        libraryFragment.transitionAnimator.setInterpolator(new DecelerateInterpolator());
        libraryFragment.transitionAnimator.setDuration(400L);
        libraryFragment.transitionAnimator.start();
    }

}

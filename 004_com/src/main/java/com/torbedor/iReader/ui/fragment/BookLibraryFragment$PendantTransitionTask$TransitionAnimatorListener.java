/*
 * Sets each view's state at the start and end of a pendant transition so they don't depend only on
 * the per-frame updates. Going to the pendant, the start hides the library view, shows the icon
 * and sets the band to 0, and the end sets the band to 100 dp. Restoring, the start shows the
 * library view, sets the band to 100 dp and the progress to 0, and the end sets the progress to 1,
 * hides the icon and sets the band to 0.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torbedor.iReader.tools.Util;

class BookLibraryFragment$PendantTransitionTask$TransitionAnimatorListener extends AnimatorListenerAdapter {
    final BookLibraryFragment$PendantTransitionTask task;

    BookLibraryFragment$PendantTransitionTask$TransitionAnimatorListener(BookLibraryFragment$PendantTransitionTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // These values match the last frame, set again so the end state holds even if the final
        // fraction update did not land exactly on 1.
        if (!task.toPendant) {// 回到已读框状态
            task.libraryFragment.setPendantTransitionProgress(1f);
            task.libraryFragment.libraryView.setVisibility(View.VISIBLE);
            task.libraryFragment.pendantIcon.setVisibility(View.GONE);
            task.libraryFragment.shaderView.setRightTransparentShaderWidth(0);
        } else {// 恢复到紧凑状态
            task.libraryFragment.shaderView.setRightTransparentShaderWidth(Util
                    .dipToPixel2(100));
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // The library view is only made invisible, not gone, while the pendant icon takes its
        // place.
        if (task.toPendant) {
            task.libraryFragment.libraryView.setVisibility(View.INVISIBLE);
            task.libraryFragment.pendantIcon.setVisibility(View.VISIBLE);
            task.libraryFragment.shaderView.setRightTransparentShaderWidth(0);
        } else {
            task.libraryFragment.libraryView.setVisibility(View.VISIBLE);
            task.libraryFragment.shaderView.setRightTransparentShaderWidth(Util
                    .dipToPixel2(100));
            task.libraryFragment.setPendantTransitionProgress(0f);
        }
    }

}

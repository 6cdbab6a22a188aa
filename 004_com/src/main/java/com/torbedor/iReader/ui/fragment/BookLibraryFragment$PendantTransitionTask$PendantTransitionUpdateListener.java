/*
 * Moves the shader and the pendant icon on each frame of the pendant transition, and fades the
 * icon and the shader's right transparent band in step with the animated fraction.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;

import com.torbedor.iReader.tools.Util;

class BookLibraryFragment$PendantTransitionTask$PendantTransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BookLibraryFragment$PendantTransitionTask task;

    BookLibraryFragment$PendantTransitionTask$PendantTransitionUpdateListener(BookLibraryFragment$PendantTransitionTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is a Y translation in pixels, from the shader's starting position to either
        // minus the library view's height or 0. It is applied to both views so they move together.
        Float shaderValue = (Float) animation.getAnimatedValue();
        task.libraryFragment.shaderView.setTranslationY(shaderValue);
        task.libraryFragment.pendantIcon.setTranslationY(shaderValue);
        final float fraction = animation.getAnimatedFraction();
        // Example, restoring at fraction 0.25: icon alpha is 0.75 and the band width is 75 percent
        // of 100 dp. The pendant direction mirrors this, so the icon fades in and the band widens.
        if (!task.toPendant) {// 恢复到已读框
            task.libraryFragment.pendantIcon.setAlpha(1 - fraction);
            task.libraryFragment.shaderView.setRightTransparentShaderWidth((int) (Util
                    .dipToPixel2(100) * (1 - fraction)));
            task.libraryFragment.setPendantTransitionProgress(fraction);
        } else {// 回到紧凑状态
            task.libraryFragment.shaderView.setRightTransparentShaderWidth((int) (Util
                    .dipToPixel2(100) * fraction));
            task.libraryFragment.pendantIcon.setAlpha(fraction);
        }
    }

}

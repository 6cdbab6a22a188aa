/*
 * Applies the fixed states at the start and end of the slide animation that SlideRunnable starts;
 * SlideUpdateListener handles each frame in between. When show is true, the header is hidden and
 * the fade image shown at the start, and at the end the shader's right transparent width is set to
 * 100dp. When show is false, the header stays visible and progress is reset to 0 at the start. At
 * the end progress is 1, the fade image is gone and the width is 0.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torbedor.iReader.tools.Util;

class SlideAnimatorListener extends AnimatorListenerAdapter {

    final SlideRunnable slideRunnable;

    SlideAnimatorListener(SlideRunnable slideRunnable) {
        this.slideRunnable = slideRunnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // An animation cancelled by SlideRunnable has already had its listeners removed, so these
        // end states are not applied to an interrupted slide.
        if (!slideRunnable.show) {
            slideRunnable.owner.updateSlideProgress(1f);
            slideRunnable.owner.headerView.setVisibility(View.VISIBLE);
            slideRunnable.owner.fadeImage.setVisibility(View.GONE);
            slideRunnable.owner.shaderView.setRightTransparentShaderWidth(0);
        } else {
            slideRunnable.owner.shaderView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // These start states must match the first frames SlideUpdateListener produces: a width of
        // 0 grows when show is true, and a full 100dp width shrinks when show is false.
        if (slideRunnable.show) {
            slideRunnable.owner.headerView.setVisibility(View.INVISIBLE);
            slideRunnable.owner.fadeImage.setVisibility(View.VISIBLE);
            slideRunnable.owner.shaderView.setRightTransparentShaderWidth(0);
        } else {
            slideRunnable.owner.headerView.setVisibility(View.VISIBLE);
            slideRunnable.owner.shaderView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
            slideRunnable.owner.updateSlideProgress(0f);
        }
    }
}

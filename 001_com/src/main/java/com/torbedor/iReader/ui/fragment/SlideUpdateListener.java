/*
 * Updates every frame of the header slide. shaderView and fadeImage both follow the animated
 * translationY. The animated fraction, from 0 to 1, drives the fade image's alpha and the width of
 * the shader's right transparent region. When show is false both values shrink as slide progress
 * rises; when show is true both grow.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;

import com.torbedor.iReader.tools.Util;

class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final SlideRunnable slideRunnable;

    SlideUpdateListener(SlideRunnable slideRunnable) {
        this.slideRunnable = slideRunnable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast to float depends on SlideRunnable building the animator with ofFloat.
        float translateY = (float) animation.getAnimatedValue();
        slideRunnable.owner.shaderView.setTranslationY(translateY);
        slideRunnable.owner.fadeImage.setTranslationY(translateY);
        float fraction = animation.getAnimatedFraction();
        if (!slideRunnable.show) {
            slideRunnable.owner.fadeImage.setAlpha(1 - fraction);
            // With W = dipToPixel2(100), a fraction of 0.25 gives a width of (int)(0.75 × W),
            // truncated toward zero.
            slideRunnable.owner.shaderView.setRightTransparentShaderWidth((int) (Util.dipToPixel2(100) * (1 - fraction)));
            slideRunnable.owner.updateSlideProgress(fraction);
        } else {
            slideRunnable.owner.shaderView.setRightTransparentShaderWidth((int) (Util.dipToPixel2(100) * fraction));
            slideRunnable.owner.fadeImage.setAlpha(fraction);
        }
    }
}

/*
 * On every animation frame, moves the shader view and the pendant image together and blends their
 * appearance by the animated fraction.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;

import com.torbedor.iReader.tools.Util;

class FloatViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatViewSlideTask task;

    FloatViewUpdateListener(FloatViewSlideTask owner) {
        task = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        task.fragment.shaderView.setTranslationY(value);
        task.fragment.pendantImage.setTranslationY(value);
        float fraction = animation.getAnimatedFraction();
        // When showing at fraction 0.25, the pendant alpha is 0.75 and the transparent width is
        // 75% of 100dp, shrinking to 0 by the end; hiding runs the reverse.
        if (!task.hide) {
            task.fragment.pendantImage.setAlpha(1 - fraction);
            task.fragment.shaderView.setRightTransparentShaderWidth((int) ((1 - fraction) * Util.dipToPixel2(100)));
            task.fragment.applyFraction(fraction);
        } else {
            task.fragment.shaderView.setRightTransparentShaderWidth((int) (fraction * Util.dipToPixel2(100)));
            task.fragment.pendantImage.setAlpha(fraction);
        }
    }
}

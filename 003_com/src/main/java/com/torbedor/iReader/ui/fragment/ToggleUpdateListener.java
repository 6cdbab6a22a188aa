/*
 * Drives each frame of the header toggle. shaderView and toggleImage both follow the animated
 * translationY. The animated fraction fades toggleImage, the right shader width and the header
 * alpha in the direction given by toggle.collapsed.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.ValueAnimator;

import com.torbedor.iReader.tools.Util;

class ToggleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ToggleRunnable toggle;

    ToggleUpdateListener(ToggleRunnable toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds because ToggleRunnable builds the animator with ofFloat.
        Float value = (Float) animation.getAnimatedValue();
        toggle.fragment.shaderView.setTranslationY(value);
        toggle.fragment.toggleImage.setTranslationY(value);
        float fraction = animation.getAnimatedFraction();
        if (!toggle.collapsed) {
            toggle.fragment.toggleImage.setAlpha(1 - fraction);
            // Worked example for an expand: if 100dp is 300 px, then at fraction 0.25 the fade is
            // (int)(300 * 0.75) = 225 px, image alpha is 0.75 and header alpha is 0.25.
            toggle.fragment.shaderView.setRightTransparentShaderWidth((int) (Util.dipToPixel2(100) * (1 - fraction)));
            toggle.fragment.setHeaderAlpha(fraction);
        } else {
            // A collapse grows the fade from 0 to the full 100dp and fades toggleImage in; header
            // alpha is not touched in this direction.
            toggle.fragment.shaderView.setRightTransparentShaderWidth((int) (Util.dipToPixel2(100) * fraction));
            toggle.fragment.toggleImage.setAlpha(fraction);
        }
    }
}

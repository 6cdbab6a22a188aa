/*
 * Applies the start and end states of the header toggle animation that ToggleRunnable starts,
 * choosing the direction from toggle.collapsed. At the start of a collapse, toggleView is hidden
 * and toggleImage shown. At the start of an expand, toggleView is shown, the right fade is set to
 * 100dp and header alpha to 0. When an expand ends, full header alpha is restored, toggleImage is
 * hidden and the fade cleared; when a collapse ends, the fade is set to 100dp.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torbedor.iReader.tools.Util;

class ToggleAnimatorListener extends AnimatorListenerAdapter {

    final ToggleRunnable toggle;

    ToggleAnimatorListener(ToggleRunnable toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled run never reaches this method, because ToggleRunnable removes all listeners
        // before cancelling.
        super.onAnimationEnd(animation);
        if (!toggle.collapsed) {
            toggle.fragment.setHeaderAlpha(1);
            toggle.fragment.toggleView.setVisibility(View.VISIBLE);
            toggle.fragment.toggleImage.setVisibility(View.GONE);
            toggle.fragment.shaderView.setRightTransparentShaderWidth(0);
        } else {
            // 尾部渐变色区域宽度
            toggle.fragment.shaderView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (toggle.collapsed) {
            toggle.fragment.toggleView.setVisibility(View.INVISIBLE);
            toggle.fragment.toggleImage.setVisibility(View.VISIBLE);
            toggle.fragment.shaderView.setRightTransparentShaderWidth(0);
        } else {
            toggle.fragment.toggleView.setVisibility(View.VISIBLE);
            toggle.fragment.shaderView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
            toggle.fragment.setHeaderAlpha(0);
        }
    }
}

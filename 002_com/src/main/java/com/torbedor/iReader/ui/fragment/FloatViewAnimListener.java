/*
 * Sets the start and end states of the float view slide animation run by FloatViewSlideTask,
 * reading the hide flag from that task. Starting a hide makes the operate view invisible and shows
 * the pendant image. Ending a show fixes the fraction at 1, shows the operate view, removes the
 * pendant and clears the shader's right transparent width.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.torbedor.iReader.tools.Util;

class FloatViewAnimListener extends AnimatorListenerAdapter {
    final FloatViewSlideTask task;

    FloatViewAnimListener(FloatViewSlideTask owner) {
        task = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!task.hide) {
            task.fragment.applyFraction(1.0f);
            task.fragment.operateView.setVisibility(View.VISIBLE);
            task.fragment.pendantImage.setVisibility(View.GONE);
            task.fragment.shaderView.setRightTransparentShaderWidth(0);
        } else {
            // A hide ends with the full 100dp transparent width, matching the last value the
            // update listener sets.
            task.fragment.shaderView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (task.hide) {
            task.fragment.operateView.setVisibility(View.INVISIBLE);
            task.fragment.pendantImage.setVisibility(View.VISIBLE);
            task.fragment.shaderView.setRightTransparentShaderWidth(0);
        } else {
            task.fragment.operateView.setVisibility(View.VISIBLE);
            task.fragment.shaderView.setRightTransparentShaderWidth(Util.dipToPixel2(100));
            task.fragment.applyFraction(0.0f);
        }
    }
}

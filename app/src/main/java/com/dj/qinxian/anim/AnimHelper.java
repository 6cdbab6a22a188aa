package com.dj.qinxian.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Animators of the shelf's cells.
 */
public class AnimHelper {

    /**
     * Moves the view from the offset (fromX, fromY) to (toX, toY), in pixels from its laid-out
     * place. Unless keepOffset, the view stands at its laid-out place again when the move ends.
     */
    public static Animator createAnimator(final View view, float fromX, float toX, float fromY, float toY, final boolean keepOffset) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, toX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, toY));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!keepOffset && view != null) {
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                }
            }
        });
        return animator;
    }
}

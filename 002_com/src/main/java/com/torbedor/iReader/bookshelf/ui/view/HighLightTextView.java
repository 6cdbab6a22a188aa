/*
 * Flashes a left-to-right fading gradient behind the text. setAnimatePending arms the effect, and
 * the next onAttachedToWindow starts an alpha animator whose updates change the drawable's alpha
 * and redraw. onDraw paints the gradient under the text only while that animator runs, creating
 * the drawable on first use. onMeasure keeps the shared bounds sized to the view, and detaching
 * cancels the animation.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class HighLightTextView extends TextView {
    /**
     * An opaque and a fully transparent form of the same color, so the highlight fades out toward
     * the right edge.
     */
    public static final int[] gradientColors = new int[]{0xFFF6FFEC, 0x00F6FFEC};
    private ValueAnimator animator;
    private Drawable highlightDrawable;
    private Rect bounds = new Rect();
    private boolean animatePending;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void stopAnimation() {
        if (isAnimating()) {
            animator.cancel();
        }
    }

    // Fades the highlight out and back in a few times
    private void startAnimation() {
        stopAnimation();
        // With a repeat count of 4 and REVERSE mode there are five 250 ms passes: 255→0, 0→255,
        // 255→0, 0→255, 255→0. That lasts 1.25 s in all and ends fully transparent.
        animator = ValueAnimator.ofInt(255, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (highlightDrawable != null) {
                    highlightDrawable.setAlpha((Integer) animation.getAnimatedValue());
                    invalidate(bounds);
                }
            }
        });
        animator.setDuration(250L);
        animator.setRepeatCount(4);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        postInvalidate();
    }

    private boolean isAnimating() {
        if (animator != null && animator.isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animatePending) {
            startAnimation();
            // Cleared so that a later re-attach does not replay the flash unless it is armed
            // again.
            animatePending = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once the animator ends or is cancelled, the gradient is skipped whatever alpha it was
        // left at.
        if (isAnimating()) {
            if (highlightDrawable == null) {
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
                drawable.setShape(GradientDrawable.RECTANGLE);
                if (bounds != null) {
                    drawable.setBounds(bounds);
                }
                highlightDrawable = drawable;
            }
            // Drawn before super.onDraw so the text paints on top of the highlight.
            highlightDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The same rect sets the drawable's size and is the region invalidated on each animation
        // frame.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (highlightDrawable != null) {
            highlightDrawable.setBounds(bounds);
        }
    }

    // The highlight animation starts the next time the view is attached to a window
    public void setAnimatePending(boolean pending){
        this.animatePending = pending;
    }
}

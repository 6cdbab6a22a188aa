/*
 * Draws a solid colour fill, then an optional bitmap, then a mask rectangle in the fill colour,
 * all inside clipRect. The first bitmap can fade in over one second: startAnimation drives a
 * linear ValueAnimator whose updates store progress in fraction and push alpha into the bitmap
 * through setAlpha. draw reads fraction to skip the fill once the fade has reached 1.
 * onBoundsChange keeps clipRect and the bitmap's bounds equal to this drawable's bounds, and
 * setMaskAlpha or setMaskEnabled controls the overlay.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 纯色底上渐显位图并可叠加遮罩的drawable
 */
public class FadeMaskDrawable extends Drawable {

    /**
     * Invalidated directly on every fade frame by setAlpha; when it is null, startAnimation builds
     * the animator but never starts it.
     */
    private View       hostView;

    /**
     * 整个drawable的填充颜色
     */
    private int        color;

    private Paint      fillPaint;

    private Paint      bitmapPaint;

    private Paint      maskPaint;

    private Rect       clipRect;

    private BitmapDrawable bitmapDrawable;

    private ValueAnimator animator;

    /**
     * Fade progress from 0 to 1; draw skips the fill only when it is exactly 1, and
     * cancelAnimation resets it to 0.
     */
    private float      fraction = 0 ;

    /**
     * Toggled by setMaskEnabled; draw paints the mask only while this is true and the mask alpha
     * is above 0.
     */
    private boolean    visibleMask = true;

    public FadeMaskDrawable(View hostView, int color) {
        this(hostView, color, null);
    }

    public FadeMaskDrawable(View hostView, int color, BitmapDrawable drawable) {
        this.hostView = hostView;
        this.color = color;
        this.bitmapDrawable = drawable;
        initPaints();
    }

    /**
     * The mask gets the same colour as the fill but starts at alpha 0, so draw skips it until
     * setMaskAlpha raises it.
     */
    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipRect = new Rect();

        fillPaint.setColor(color);
        maskPaint.setColor(color);
        maskPaint.setAlpha(0);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A bitmap set without animation leaves fraction at 0, so the fill is still painted under
        // it.
        if (bitmapDrawable == null || fraction != 1) {
            // 如果bitmap不存在或渐显未完成则先画纯色
            // 如果bitmap已完全显示 则不需要先绘制纯色
            canvas.drawRect(clipRect, fillPaint);
        }

        if (bitmapDrawable != null) {
            // Saving and restoring keeps the clip from also applying to the mask drawn next and to
            // whatever the caller draws afterwards.
            int saveCount = canvas.save();
            canvas.clipRect(clipRect);
            bitmapDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

        if (visibleMask && maskPaint.getAlpha() > 0){
            canvas.drawRect(clipRect, maskPaint);
        }
    }

    @Override
    public int getOpacity() {
        // The bitmap fades and the mask is partly transparent, so the result can never be reported
        // as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // clipRect follows the bounds; a rect passed to setClipRect lasts only until the next
        // bounds change.
        clipRect.set(bounds);
        if (bitmapDrawable != null) {
            bitmapDrawable.setBounds(getBounds());
        }
    }

    public void setClipRect(Rect rect) {
        clipRect.set(rect);
    }

    public void setFillColor(int color){
        fillPaint.setColor(color);
    }

    /**
     * Animates only when asked and no bitmap was set before; replacing an existing bitmap swaps it
     * at once, and drawable must be non-null because setBounds is called on it.
     */
    public void setBitmapDrawable(BitmapDrawable drawable, boolean startAnim) {

        boolean needAnim = false;
        if (startAnim && bitmapDrawable == null){
            needAnim = true;
        }

        bitmapDrawable = drawable;
        bitmapDrawable.setBounds(getBounds());
        if (needAnim){
            startAnimation();
        }
    }

    public void setBitmapDrawable(BitmapDrawable drawable){
        // With no earlier bitmap this animates; every later call replaces the bitmap without a
        // fade.
        boolean startAnimation = bitmapDrawable == null;
        setBitmapDrawable(drawable, startAnimation);
    }

    /**
     * cancel() runs the cancel listener, which sets fraction to 1, before the reset below, so
     * fraction ends at 0.
     */
    public void cancelAnimation() {
        if (animator != null){
            animator.cancel();
            animator = null;
        }

        fraction = 0;
    }

    public void setMaskEnabled(boolean enabled){
        visibleMask = enabled;
        invalidateSelf();
    }

    /**
     * cancelAnimation runs first, so a restart begins from alpha 0. For example, 500 ms into the
     * 1000 ms linear run gives fraction 0.5 and alpha (int)(0.5 * 255) = 127.
     */
    public void startAnimation() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                fraction = value;
                // Only the bitmap's alpha changes; the opaque fill stays underneath until fraction
                // reaches 1.
                setAlpha((int) (value * 255));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade jumps to fully shown.
                fraction = 1;
                invalidateSelf();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Without a host view nothing starts, so fraction and the bitmap alpha stay where they
        // were.
        if (hostView != null) {
            animator.start();
            invalidateSelf();
        }
    }

    public void setMaskAlpha(@IntRange(from = 0, to = 255) int alpha){
        maskPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Applies to the bitmap, not to the fill or the mask, and it redraws through the host view
        // rather than invalidateSelf.
        bitmapDrawable.setAlpha(alpha);
        if (hostView != null) {
            hostView.invalidate();
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Only the fill paint affects what draw paints here; the bitmap draws itself and the mask
        // uses maskPaint.
        bitmapPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}

/*
 * Draws a book cover that cross-fades from a default image to a loaded cover bitmap, with a radial
 * gradient laid over the whole view. Layout fixes the view's bounds, a smaller centered rectangle
 * for the default image, and the gradient's center and radius; draw then paints the default image,
 * the cover and the gradient in that order. A single progress value from 0 to 1 sets both paints'
 * alphas: setBitmapWithAnimation either jumps it to 1 or runs CoverAnimation to move it there.
 * Pressing tints the default image and the cover, and the height is always four thirds of the
 * measured width.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import com.dj.guaman.R;

public class SimpleBookCoverView extends CoverView {

    /**
     * Length of the fade-in in milliseconds.
     */
    private static final int ANIMATION_DURATION = 500;

    private Bitmap coverBitmap;

    private Rect bounds;

    private RectF coverRect;

    private Resources resources;

    private Paint paint;

    private Paint gradientPaint;

    private Paint coverPaint;

    private RadialGradient gradient;

    private CoverAnimation animation;

    /**
     * 0 shows only the default image and 1 only the cover; drawDefault stops drawing the default
     * once this reaches exactly 1.
     */
    private float progress;

    /**
     * Set by the listener that CoverAnimation installs, and read when the view is detached.
     */
    private boolean animating = false;

    /**
     * Stays 0 until the first layout, which keeps drawGradient from drawing before bounds exist.
     */
    float gradientRadius;

    int gradientStartColor, gradientEndColor;

    float gradientCenterX, gradientCenterY;

    private Bitmap defaultBitmap;

    public SimpleBookCoverView(Context context) {
        this(context, null);
    }

    public SimpleBookCoverView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBookCoverView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void drawCover(final Canvas canvas) {
        if (coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, null, bounds, coverPaint);
        }
    }

    /**
     * Gives the two paints complementary alphas, so at 0.5 each gets 127 (255 times 0.5,
     * truncated) and the default fades out as the cover fades in.
     */
    private void setProgress(final float progress) {
        this.progress = progress;
        paint.setAlpha((int) (255 * (1 - progress)));
        coverPaint.setAlpha((int) (255 * progress));
        invalidate();
    }

    private void drawGradient(final Canvas canvas) {
        if (gradientRadius > 0) {
            // The shader is built on the first draw after a layout and kept until the next layout.
            // It keeps the center and radius from that layout.
            if (null == gradient) {
                gradient = new RadialGradient(gradientCenterX, gradientCenterY, gradientRadius, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
                gradientPaint.setShader(gradient);
            }
            canvas.drawRect(bounds, gradientPaint);
        }
    }

    private void drawDefault(final Canvas canvas) {
        // The default is drawn when there is no cover, or mid-fade (progress below 1) so the cover
        // can blend over it.
        if (coverBitmap == null || (defaultBitmap != null && progress != 1)) {
            if (coverBitmap == null) {
                // setBitmap(null) leaves progress at 1, which zeroes this paint's alpha; full
                // alpha is restored here so the default still shows.
                paint.setAlpha(255);
            }
            if (defaultBitmap != null) {
                canvas.drawBitmap(defaultBitmap, null, coverRect, paint);
            }
        }
    }

    private void layoutBounds(final int width, final int height) {
        bounds.set(0, 0, width, height);
        // For example, a width of 230 gives a height of 306 from onMeasure, a 150 by 197 cover
        // area centered on (115, 153), and a rect of (40, 55, 190, 251), one pixel short in height
        // because the halves are integer-divided.
        final int coverWidth = bounds.width() * 15 / 23;
        final int coverHeight = bounds.height() * 20 / 31;
        coverRect.set(bounds.centerX() - coverWidth / 2, bounds.centerY() - coverHeight / 2, bounds.centerX() + coverWidth / 2, bounds.centerY() + coverHeight / 2);
        // Both center coordinates come from the width, and the radius is the distance to the
        // bottom-right corner: for 230 by 306 the center is (69, 63.25) and the radius about
        // 291.3.
        this.gradientCenterX = bounds.width() * 0.3f;
        this.gradientCenterY = bounds.width() * 0.275f;
        this.gradientRadius = (float) Math.sqrt((bounds.width() - gradientCenterX) * (bounds.width() - gradientCenterX) + (bounds.height() - gradientCenterY) * (bounds.height() - gradientCenterY));
        gradient = null;
    }

    private void initPaints() {
        resources = getResources();
        // The cast throws ClassCastException if the resource is not a bitmap drawable.
        BitmapDrawable defaultDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.cover_banner_default);
        if (defaultDrawable != null) {
            defaultBitmap = defaultDrawable.getBitmap();
        }
        // coverPaint draws the cover, paint draws the default image, and gradientPaint draws the
        // overlay.
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        bounds = new Rect();
        coverRect = new RectF();

        gradientStartColor = resources.getColor(R.color.item_book_cover_gradient_start_color);
        gradientEndColor = resources.getColor(R.color.item_book_cover_gradient_end_color);
    }

    public void cancelAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public void startFadeIn() {
        // Cancelling a running fade first sets progress to 1, then the new fade starts again from
        // 0 on its first frame.
        cancelAnimation();
        animation = new CoverAnimation();
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(animation);
    }

    public Bitmap getCoverBitmap() {
        return this.coverBitmap;
    }

    @Override
    public void setDefaultBitmap(final Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
        this.invalidate();
    }

    @Override
    public void setDefaultDrawable(final BitmapDrawable defaultDrawable) {
        if (defaultDrawable != null) {
            this.defaultBitmap = defaultDrawable.getBitmap();
        } else {
            this.defaultBitmap = null;
        }
        this.invalidate();
    }

    @Override
    public void setBitmap(final Bitmap bitmap) {
        setBitmapWithAnimation(bitmap, false);
    }

    @Override
    public void clear() {
        coverBitmap = null;
        // With progress at 0 the default image is drawn at full alpha.
        clearAnimation();
        setProgress(0);
    }

    @Override
    public void setBitmapWithAnimation(final Bitmap bitmap, boolean withAnimation) {
       this.coverBitmap = bitmap;
        // Without animation, progress 1 shows the cover at once at full alpha.
        if (withAnimation) {
            startFadeIn();
        } else {
             setProgress(1);
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling a fade sets progress to 1, so a detached view is left showing the cover.
        if (animating && animation != null) {
            animation.cancel();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The cover is drawn over the default image, and the gradient over both across the full
        // bounds.
        drawDefault(canvas);
        drawCover(canvas);
        drawGradient(canvas);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutBounds(getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so a width of 300 always measures 300 by 400.
        final int height = width * 4 / 3;
        setMeasuredDimension(width, height);
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            // SRC_ATOP tints only pixels the bitmaps actually draw; transparent areas and the
            // gradient stay untinted.
            coverPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
            paint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
        } else {
            coverPaint.setColorFilter(null);
            paint.setColorFilter(null);
        }
        this.invalidate();
    }

    protected class CoverAnimation extends Animation {
        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime runs from 0 to 1 along the accelerate-decelerate curve and drives
            // the cross-fade directly.
            setProgress(interpolatedTime);
        }

        @Override
        public void cancel() {
            super.cancel();
            // A cancelled fade ends on the fully shown cover rather than stopping mid-blend.
            setProgress(1);
        }

        @Override
        public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The framework calls initialize before the animation runs, so every run sets
            // animating on start and clears it on end.
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(final Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {

                }

                @Override
                public void onAnimationStart(final Animation animation) {
                    animating = true;
                }
            });
        }
    }
}

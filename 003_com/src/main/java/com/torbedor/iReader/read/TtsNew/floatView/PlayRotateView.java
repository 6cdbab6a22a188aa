/*
 * Draws a round book cover: a two-color progress ring, a center-cropped circular cover bitmap that
 * rotates while playing, and a grey placeholder circle that cross-fades into the cover.
 * setProgressPercent sets how the ring is split and setPaused starts or freezes the rotation, one
 * turn every 11 seconds. setCoverBitmap and showDefaultCover rebuild the shader, with an optional
 * fade. updateShader also runs on each layout and size change to recompute the bounds and the crop
 * matrix. release cancels both animators and removes their listeners.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.dj.guaman.R;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class PlayRotateView extends CoverView  {

    private static final int FADE_DURATION_MS = 500;
    private static final int ROTATE_DURATION_MS = 11_000;
    private static final int STROKE_WIDTH = Util.dipToPixel2(4);

    /**
     * Shared template copied by createPaint; never drawn with directly.
     */
    private static final Paint basePaint = new Paint();

    private RectF viewBounds;
    private Rect boundsRect;
    protected Paint bitmapPaint;
    protected Paint placeholderPaint;
    protected Paint trackPaint;
    protected Paint progressPaint;
    /**
     * Points at the same RectF as viewBounds after initPaints, so insetting one also insets the
     * other.
     */
    private RectF progressBounds;

    private Bitmap coverBitmap;
    private Matrix shaderMatrix;

    /**
     * Degrees from 0 to 360, derived from the percent in setProgressPercent.
     */
    private int progressAngle;
    /**
     * Angle at which rotation was last frozen; each run of the rotate animator adds whole turns on
     * top of it.
     */
    private float rotationBase;
    private float rotationAngle;
    private ValueAnimator rotateAnimator;
    private ValueAnimator fadeAnimator;

    public PlayRotateView(Context context) {
        this(context, null);
        initPaints();
    }

    public PlayRotateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public PlayRotateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Storing the current angle as the base lets the next start continue from it: paused at 90
     * degrees, the next run draws 90 plus the fraction times 360.
     */
    private void stopRotation() {
        rotationBase = rotationAngle;
        rotateAnimator.cancel();
        invalidate();
    }

    private void startRotation() {
        // Skipping start while running avoids jumping back to fraction 0.
        if (!rotateAnimator.isRunning()) rotateAnimator.start();
    }

    private void updateShader(boolean hasFade) {
        updateRects();

        // Without a bitmap the rects are still updated, but the shader and the fade alphas are
        // left unchanged.
        if (coverBitmap == null) return;

        BitmapShader shader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        // Clears any earlier scale and translate before the new crop is computed.
        shaderMatrix.set(null);
        shaderMatrix.reset();

        float scale;
        float dx = 0;
        float dy = 0;
        if (coverBitmap != null) {
            // Center-crop the cover into the view bounds.
            if (coverBitmap.getWidth() * viewBounds.height()
                    > viewBounds.width() * coverBitmap.getHeight()) {
                scale = viewBounds.height() / (float) coverBitmap.getHeight();
                dx = (viewBounds.width() - coverBitmap.getWidth() * scale) * 0.5f;
            } else {
                scale = viewBounds.width() / (float) coverBitmap.getWidth();
                dy = (viewBounds.height() - coverBitmap.getHeight() * scale) * 0.5f;
            }
            shaderMatrix.setScale(scale, scale);
            // The image is shifted to the inset rect's origin, where the circle is drawn.
            shaderMatrix.postTranslate((int) (dx + 0.5f) + viewBounds.left, (int) (dy + 0.5f) + viewBounds.top);
            shader.setLocalMatrix(shaderMatrix);
        }

        // Fades only when requested; otherwise the cover shows at full opacity at once and the
        // placeholder is hidden.
        if (hasFade && coverBitmap != null) {
            animateFadeIn();
        } else {
            applyFade(1.0f);
        }
    }


    private void initPaints() {
        bitmapPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        placeholderPaint = createPaint(Paint.ANTI_ALIAS_FLAG);

        trackPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(STROKE_WIDTH);
        trackPaint.setColor(getResources().getColor(R.color.color_FFCCCCCC));

        progressPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setColor(getResources().getColor(R.color.color_F2919499));

        boundsRect = new Rect();
        viewBounds = new RectF();
        // Sharing the RectF means the half-stroke inset in updateRects also applies to the cover
        // and the placeholder.
        progressBounds = viewBounds;


        placeholderPaint.setColor(Color.parseColor("#cccccc"));
        shaderMatrix = new Matrix();
        // Linear, infinite restarts, 11 s per turn, so the listener's fraction maps evenly to
        // 0..360 degrees on each pass.
        rotateAnimator = ValueAnimator.ofFloat(0, 1);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(ROTATE_DURATION_MS);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                rotationAngle = rotationBase + t * 360f;
                invalidate();
            }
        });
    }

    private void drawPlaceholder(Canvas canvas) {
        canvas.drawCircle(viewBounds.centerX(), viewBounds.centerY(),
                getRadius(), placeholderPaint);
    }

    private void drawCover(Canvas canvas) {
        if (coverBitmap == null || coverBitmap.isRecycled()) return;

        canvas.save();
        canvas.rotate(rotationAngle, viewBounds.centerX(), viewBounds.centerY());
        canvas.drawCircle(viewBounds.centerX(), viewBounds.centerY(),
                getRadius(), bitmapPaint);
        canvas.restore();
    }

    private float getRadius() {
        // Half the bounds width less half the stroke: 100 px wide with a 4 px stroke gives 48.
        return viewBounds.width() / 2f - STROKE_WIDTH / 2f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first, so the cover circles paint over it.
        drawProgress(canvas);
        // The placeholder is drawn without a usable bitmap, when drawCover returns early, or while
        // it still shows during the fade.
        if (coverBitmap == null || coverBitmap.isRecycled() || placeholderPaint.getAlpha() > 0) {
            drawPlaceholder(canvas);
        }
        drawCover(canvas);

    }

    /**
     * Zeroing both angles makes the next rotation start upright.
     */
    private void reset() {
        rotationAngle = 0;
        rotationBase = 0;
        rotateAnimator.cancel();
        invalidate();
    }

    private void applyFade(float progress) {
        // Cross-fade: progress 0.4 gives the placeholder alpha 153 and the bitmap alpha 102.
        placeholderPaint.setAlpha((int) ((1.0f - progress) * 255.0f));
        bitmapPaint.setAlpha((int) (progress * 255.0f));
        invalidate();
    }

    private void updateRects() {
        boundsRect.set(0, 0, getWidth(), getHeight());
        viewBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Inset by half the stroke so the ring's stroke stays inside the view.
        progressBounds.set(
                viewBounds.left + STROKE_WIDTH / 2f,
                viewBounds.top + STROKE_WIDTH / 2f,
                viewBounds.right - STROKE_WIDTH / 2f,
                viewBounds.bottom - STROKE_WIDTH / 2f
        );

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateShader(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(false);
    }

    private void drawProgress(Canvas canvas) {

        // Both arcs start at 12 o'clock (-90 degrees) and run clockwise. trackPaint covers the
        // first progressAngle degrees and progressPaint the rest. At 25 percent the first arc
        // spans 90 degrees and the second spans 270.
        canvas.drawArc(progressBounds, -90, progressAngle, false, trackPaint);
        canvas.drawArc(progressBounds, progressAngle - 90, 360 - progressAngle, false, progressPaint);

    }

    private void animateFadeIn() {
        // hideCover cancels any running fade and shows only the placeholder, so the start below
        // always begins from 0.
        hideCover();
        // The animator is created lazily on the first fade and reused afterwards.
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(0, 1);
            fadeAnimator.setDuration(FADE_DURATION_MS);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = animation.getAnimatedFraction();
                    applyFade(t);
                }
            });
        }
        if (!fadeAnimator.isRunning()) {
            fadeAnimator.start();
        }
    }

    public Paint createPaint(int flags) {
        // Copies the shared template and always adds dithering to the requested flags.
        Paint paint = new Paint(basePaint);
        paint.setFlags(flags | Paint.DITHER_FLAG);
        return paint;
    }

    @Override
    public void showDefaultCover() {
        // Decodes a new bitmap on each call and fades it in.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_default);
        updateShader(true);
    }

    @Override
    public void resetCover() {
        showDefaultCover();
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap, boolean animate) {
        coverBitmap = bitmap;
        updateShader(animate);
    }

    public void hideCover() {
        if (fadeAnimator != null) fadeAnimator.cancel();
        applyFade(0f);
    }

    public void setProgressPercent(float percent) {
        // Clamped to 0..100 before conversion: 37.5 gives 135 degrees, and 150 gives 360.
        if (percent < 0f) {
            percent = 0f;
        } else if (percent > 100f) {
            percent = 100f;
        }

        progressAngle = (int) (percent / 100f * 360f);
        invalidate();
    }

    public void release() {
        // reset cancels the rotation and zeroes its angles. Without their listeners, the animators
        // no longer update the view afterwards.
        reset();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllUpdateListeners();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Pausing keeps the current angle and resuming continues from it.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            stopRotation();
        } else {
            startRotation();
        }
    }
}

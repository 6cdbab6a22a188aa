/*
 * Draws a round cover image that spins while playback runs, ringed by a two-colour progress arc.
 * The bitmap is painted through a BitmapShader scaled to fill the content area, and a grey
 * placeholder circle crossfades out as the cover fades in. An endless linear animator turns the
 * cover once every 11 seconds; setPaused stops it and later resumes from the same angle. Bitmaps
 * arrive through onBitmapReady, onImageUnavailable and onPlaceholderShown, and layout or size
 * changes rebuild the shader without a fade.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class PlayRotateView extends CoverView {
    private static final int STROKE_WIDTH = Util.dipToPixel2(4);
    /**
     * Shared template that createPaint copies for each new paint.
     */
    private static final Paint basePaint = new Paint();
    private static final int FADE_DURATION = 500;
    private static final int ROTATE_DURATION = 11000;
    private Matrix shaderMatrix;
    private Bitmap coverBitmap;
    protected Paint progressPaint;
    protected Paint remainingPaint;
    protected Paint coverPaint;
    protected Paint placeholderPaint;
    private ValueAnimator fadeAnimator;
    private ValueAnimator rotateAnimator;
    private int progressAngle; //播放进度角度
    /**
     * Angle at the last pause. A resumed turn adds to it, so the cover does not jump back to 0.
     */
    private float savedRotation;
    private RectF arcRect;
    private RectF contentRect;
    private Rect viewRect;
    private float rotation;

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

    private void drawProgressArc(Canvas canvas) {
        // Both arcs start at -90°, which is the 12 o'clock position, and run clockwise. Example:
        // 25% gives a 90° progress arc, and the remaining 270° runs from 0° around to the start.
        canvas.drawArc(arcRect, -90, progressAngle, false, progressPaint);
        canvas.drawArc(arcRect, progressAngle - 90, 360 - progressAngle, false, remainingPaint);
    }

    private void updateRects() {
        // arcRect and contentRect hold one RectF (see initPaints), so after these calls the shared
        // rect is the padded area inset by half the stroke on each side.
        viewRect.set(0, 0, getWidth(), getHeight());
        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        arcRect.set(contentRect.left + STROKE_WIDTH / 2F, contentRect.top + STROKE_WIDTH / 2F,
                contentRect.right - STROKE_WIDTH / 2F, contentRect.bottom - STROKE_WIDTH / 2F);
    }

    private void startFade() {
        // Resetting first shows the placeholder fully and hides the cover, so each fade starts
        // from 0.
        resetFade();
        if (fadeAnimator == null) {
            // Created on first use and reused afterwards.
            fadeAnimator = ValueAnimator.ofFloat(0F, 1F);
            fadeAnimator.setDuration(FADE_DURATION);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    setFadeFraction(animation.getAnimatedFraction());
                }
            });
        }
        if (!fadeAnimator.isRunning()) {
            fadeAnimator.start();
        }
    }

    private void setFadeFraction(float fraction) {
        // Crossfade: at fraction 0.5 both alphas are 127, and the two always add up to about 255.
        placeholderPaint.setAlpha((int) ((1 - fraction) * 255));
        coverPaint.setAlpha((int) (fraction * 255));
        invalidate();
    }

    private void resetRotation() {
        rotation = 0;
        savedRotation = 0;
        // Clears both angles so the next turn starts upright.
        rotateAnimator.cancel();
        invalidate();
    }

    private float getCoverRadius() {
        // Uses only the width, so in a non-square view the circle is sized to fit the width.
        return contentRect.width() / 2F - STROKE_WIDTH / 2F;
    }

    private void updateShader(boolean with_anim) {
        updateRects();
        // Without a bitmap, only the rects are updated and the current alphas stay as they are.
        if (coverBitmap == null) {
            return;
        }
        BitmapShader shader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        coverPaint.setShader(shader);
        shaderMatrix.set(null);
        float dx = 0;
        float dy = 0;
        shaderMatrix.reset();
        float scale;
        if (coverBitmap != null) {
            // Centre-crop: the scale makes the bitmap cover both sides and the overflow is split
            // evenly. Example: a 200×300 bitmap in a 100×100 rect gives 20000 > 30000 false, so
            // scale 0.5 and dy = (100 − 150) × 0.5 = −25, trimming 25 px from the top and bottom.
            if (coverBitmap.getWidth() * contentRect.height() > coverBitmap.getHeight() * contentRect.width()) {
                scale = contentRect.height() / (coverBitmap.getHeight());
                dx = (contentRect.width() - coverBitmap.getWidth() * scale) * 0.5F;
            } else {
                scale = contentRect.width() / coverBitmap.getWidth();
                dy = (contentRect.height() - coverBitmap.getHeight() * scale) * 0.5F;
            }
            shaderMatrix.setScale(scale, scale);
            // Offsets are rounded to whole pixels, then shifted to the content rect's origin.
            shaderMatrix.postTranslate((int) (dx + 0.5F) + contentRect.left, (int) (dy + 0.5F) + contentRect.top);
            shader.setLocalMatrix(shaderMatrix);
        }

        // Without a fade, the cover is shown at full alpha and the placeholder is hidden at once.
        if (with_anim && coverBitmap != null) {
            startFade();
        } else {
            setFadeFraction(1F);
        }
    }

    private void initPaints() {
        coverPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        placeholderPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        //播放进度圈
        progressPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setColor(getResources().getColor(R.color.color_FFCCCCCC));
        //剩余进度圈
        remainingPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        remainingPaint.setStyle(Paint.Style.STROKE);
        remainingPaint.setStrokeWidth(STROKE_WIDTH);
        remainingPaint.setColor(getResources().getColor(R.color.color_F2919499));

        arcRect = contentRect = new RectF();
        viewRect = new Rect();
        placeholderPaint.setColor(Color.parseColor("#cccccc"));

        shaderMatrix = new Matrix();

        // One turn per cycle, repeated without end at a constant speed.
        rotateAnimator = ValueAnimator.ofFloat(0, 1);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(ROTATE_DURATION);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Example: savedRotation 90 and fraction 0.5 give 270°.
                rotation = savedRotation + 360 * fraction;
                invalidate();
            }
        });
    }

    private void startRotation() {
        // Starting does not reset savedRotation, so the turn continues from the paused angle.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void stopRotation() {
        savedRotation = rotation;
        rotateAnimator.cancel();
        invalidate();
    }

    private void drawRotatingCover(Canvas canvas) {
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            canvas.save();
            // The canvas is rotated, not the bitmap, so the shader turns with the circle about the
            // content centre.
            canvas.rotate(rotation, contentRect.centerX(), contentRect.centerY());
            canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), getCoverRadius(), coverPaint);
            canvas.restore();
        }
    }

    private void drawPlaceholder(Canvas canvas) {
        canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), getCoverRadius(), placeholderPaint);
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
        // Draw order is arc, then placeholder, then cover, so during the fade the cover is drawn
        // over the placeholder.
        drawProgressArc(canvas);
        // The placeholder is drawn without a usable bitmap or while it is still visible, and during
        // the fade the cover is drawn over it.
        if (coverBitmap == null || coverBitmap.isRecycled() || placeholderPaint.getAlpha() > 0) {
            drawPlaceholder(canvas);
        }
        drawRotatingCover(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt on every layout so the shader matrix follows the current rects.
        updateShader(false);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(false);
    }

    public void release() {
        // Clears the angle and cancels rotation. Afterwards the update listeners are removed, so
        // the animators no longer redraw this view.
        resetRotation();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllUpdateListeners();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
        }
    }

    public void resetFade() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        setFadeFraction(0);
    }

    public Paint createPaint(int flag) {
        // Copies the shared template, then sets the requested flags plus dithering.
        Paint paint = new Paint(PlayRotateView.basePaint);
        paint.setFlags(flag | Paint.DITHER_FLAG);
        return paint;
    }

    public void setPaused(boolean paused) {
        // Pausing stores the current angle, and resuming starts a new turn from it.
        if (paused) {
            stopRotation();
        } else {
            startRotation();
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, boolean needAnimation) {
        coverBitmap = bitmap;
        // The caller chooses whether the new cover fades in or appears at once.
        updateShader(needAnimation);
    }

    public void setProgress(float percent) {
        // Clamped to 0..100, so 50 becomes 180°.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        // The result is truncated to whole degrees: 33.3 gives 119.88, stored as 119.
        progressAngle = (int) (percent / 100 * 360);
        invalidate();
    }

    @Override
    public void onImageUnavailable() {
        // Falls back to a bundled default cover, which always fades in.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_default);
        updateShader(true);
    }

    @Override
    public void onPlaceholderShown() {
        // Uses the same default cover as a missing image.
        onImageUnavailable();
    }
}

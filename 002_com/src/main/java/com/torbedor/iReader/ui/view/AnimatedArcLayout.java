/*
 * Draws a frame rounded only on its left side around two stacked, centred labels, and can animate
 * an orange stroke that traces that frame. onMeasure keeps the view at least as wide as it is
 * tall, and onLayout turns the size into the shared paths, rects and segment lengths that
 * dispatchDraw paints from. startAnimation runs a ValueAnimator from 0 to totalLength, and each
 * update feeds updateProgress. updateProgress extends progressPath leftward along the top edge,
 * round the left semicircle, then rightward along the bottom edge.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.iReader.tools.Util;

public class AnimatedArcLayout extends LinearLayout {

    private RectF borderRect = new RectF();
    private RectF arcRect = new RectF();
    private RectF capRect = new RectF();
    private RectF overlayRect = new RectF();
    private final Path borderPath = new Path();
    private final Path strokePath = new Path();
    private final Path progressPath = new Path();
    private final Path overlayPath = new Path();

    private Paint fillPaint;
    private Paint borderPaint;
    private Paint arcPaint;
    private Paint overlayPaint;

    private TextView captionText;
    private TextView highlightText;

    /**
     * Only indices 0, 1, 6 and 7 are ever set, which are the top-left and bottom-left radii in
     * Path.addRoundRect order, so the right corners stay square.
     */
    private float[] outerRadii = new float[8];
    private float[] arcRadii = new float[8];
    private float[] overlayRadii = new float[8];

    /**
     * Pixel distances along the outline: straightLength for each straight edge, arcLength for the
     * semicircle, progressOffset where the arc begins, and totalLength the animator's end value.
     */
    private float straightLength;
    private float arcLength;
    private float progressOffset;
    private float totalLength;

    private int strokeWidth;
    /**
     * Each flag makes updateProgress issue one moveTo when the offset first enters its segment;
     * after that, frames only extend from that point.
     */
    private boolean leftStarted;
    private boolean arcStarted;
    private boolean bottomStarted;

    private ValueAnimator animator;
    private boolean highlighted;
    private OnFinishedListener finishListener;

    public AnimatedArcLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Null or empty text hides the label with GONE, so it takes no space and the other label stays
     * centred.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }

    private void initViews(Context context) {
        int textTopMargin = Util.dipToPixel(context, 0.67f);

        int paddingLeft = Util.dipToPixel(context, 18.0f);
        int paddingRight = Util.dipToPixel(context, 34.0f);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(paddingLeft, 0, paddingRight, 0);

        strokeWidth = Util.dipToPixel(context, 3.0f);

        captionText = new TextView(context);
        captionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        captionText.setTextColor(0xFF333333);
        captionText.setIncludeFontPadding(false);
        addView(captionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        highlightText = new TextView(context);
        highlightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        highlightText.setTextColor(0xFFFF5A00);
        highlightText.setIncludeFontPadding(false);
        highlightText.getPaint().setFakeBoldText(true);
        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.topMargin = textTopMargin;
        addView(highlightText, textLp);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFFFF0000);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(0xFFFEEBD1);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(0xFFFF9600);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    /**
     * Maps an animated distance to a point on the outline and extends progressPath to it. Below
     * progressOffset it draws the top edge, up to progressOffset plus arcLength it draws the
     * semicircle, and past that it draws the bottom edge. Example: an arcRect 196.5 wide and 36
     * tall gives arcRadius 18, straightLength 178.5 and arcLength 18π ≈ 56.55. Offset 200
     * therefore falls in the arc, at 21.5 / 56.55 ≈ 0.38 of it.
     */
    private void updateProgress(float offset) {

        if (offset < progressOffset) {
            if (!leftStarted) {
                leftStarted = true;
                progressPath.moveTo(arcRect.right, arcRect.top);
            }

            // At offset 0 this is about arcRect.right, because capRect.width()/2 is about
            // arcRadius. At offset progressOffset it reaches the arc's top end.
            float lineX = arcRect.left + capRect.width() / 2 + progressOffset - offset;
            progressPath.lineTo(lineX, arcRect.top);
        } else if (offset < progressOffset + arcLength) {
            if (!arcStarted) {
                arcStarted = true;
                progressPath.moveTo(arcRect.left + capRect.width() / 2, arcRect.top);
            }

            // A negative sweep runs counter-clockwise from 270 degrees (top) through 180 (left)
            // toward 90 (bottom). forceMoveTo starts a new contour at the arc start on every
            // frame, so each frame adds the whole arc covered so far.
            float arcAngle = (offset - progressOffset) / arcLength;
            progressPath.arcTo(capRect, 270, -arcAngle * 180, true);
        } else {
            if (!bottomStarted) {
                bottomStarted = true;
                progressPath.moveTo(arcRect.left + capRect.width() / 2, arcRect.bottom);
            }
            float lineX = arcRect.left + capRect.width() / 2 + offset - progressOffset - arcLength;
            progressPath.lineTo(lineX, arcRect.bottom);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The gradient fill goes under the children. Border, progress and overlay are drawn after
        // super.dispatchDraw, so they paint over the labels.
        canvas.drawPath(borderPath, fillPaint);

        super.dispatchDraw(canvas);

        canvas.drawPath(strokePath, borderPaint);

        // After the animation ends or is cancelled, the next draw omits the progress, although
        // progressPath itself is kept.
        if (animator != null && animator.isRunning())
            canvas.drawPath(progressPath, arcPaint);

        if (highlighted) {
            canvas.drawPath(overlayPath, overlayPaint);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Paths, lengths and the overlay bitmap are rebuilt only when the bounds change; a layout
        // with unchanged bounds reuses them.
        if (!changed)
            return;

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        borderRect.set(strokeWidth - 1, strokeWidth - 1,
                measuredWidth - strokeWidth, measuredHeight - strokeWidth + 1);
        float radius = borderRect.height() * 0.5f;
        outerRadii[0] = outerRadii[1] = outerRadii[6] = outerRadii[7] = radius;
        borderPath.reset();
        borderPath.addRoundRect(borderRect, outerRadii, Path.Direction.CW);

        float border = strokeWidth / 2f;
        arcRect.set(border + 0.5f, border + 0.5f,
                measuredWidth - border, measuredHeight - border - 0.5f);
        float arcRadius = arcRect.height() * 0.5f;
        arcRadii[0] = arcRadii[1] = arcRadii[6] = arcRadii[7] = arcRadius;
        strokePath.reset();
        strokePath.addRoundRect(arcRect, arcRadii, Path.Direction.CW);

        capRect.set(border + 0.5f, border + 0.5f,
                arcRect.height() + border, arcRect.height() + border);

        straightLength = arcRect.width() - arcRadius;
        arcLength = (float) (arcRadius * Math.PI);
        progressOffset = straightLength;
        totalLength = straightLength + arcLength + straightLength;

        // The end point's x is 0 rather than borderRect.left, so the gradient runs almost
        // vertically from top to bottom.
        Shader shader = new LinearGradient(borderRect.left, borderRect.top,
                0, borderRect.bottom, 0xFFFFF8F1, 0xFFFFEFDD, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);

        overlayRect.set(0, 0, measuredWidth, measuredHeight);
        radius = arcRect.height() * 0.5f;
        overlayPath.reset();
        overlayRadii[0] = overlayRadii[1] = overlayRadii[6] = overlayRadii[7] = radius;
        overlayPath.addRoundRect(overlayRect, overlayRadii, Path.Direction.CW);

        // A full-size bitmap filled with translucent black becomes the overlay shader. When
        // highlighted, overlayPath, rounded on its left like the outline, darkens the whole view.
        Bitmap bmp = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xBF000000);
        overlayPaint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // A view narrower than it is tall is widened to a square, which also keeps straightLength
        // (arc width minus radius) above zero.
        if (measuredWidth < measuredHeight) {
            setMeasuredDimension(measuredHeight, measuredHeight);
        }

    }

    public void setTexts(String top, String bottom) {
        setTextOrHide(captionText, top);
        setTextOrHide(highlightText, bottom);
    }

    public void setOnFinishedListener(OnFinishedListener l) {
        this.finishListener = l;
    }

    public void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            // Listeners are removed first because cancel() also reports onAnimationEnd, which
            // would otherwise call the finish listener.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    public void resetProgress() {
        progressPath.reset();
        // startAnimation does not clear the path or flags. Without this call, a new run adds to
        // the old path and skips the moveTo of segments already started.
        leftStarted = arcStarted = bottomStarted = false;
        cancelAnimation();
    }

    public void setHighlighted(boolean flag) {
        highlighted = flag;
        invalidate();
    }

    public void startAnimation(long duration) {

        cancelAnimation();

        // Uses the lengths from the last layout with changed bounds; before any such layout
        // totalLength is 0.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0, totalLength);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress(((Float) animation.getAnimatedValue()));
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Redraws so the progress stroke, drawn only while running, disappears, then
                // notifies the listener if one is set.
                invalidate();
                if (finishListener != null)
                    finishListener.onFinished();
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
        animator = valueAnimator;
    }

    public interface OnFinishedListener {
        void onFinished();
    }
}

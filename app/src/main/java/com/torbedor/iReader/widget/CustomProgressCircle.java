/*
 * Draws a faint white full ring as the track and a yellow arc over it whose sweep follows the
 * clamped progress. Each setter changes a paint or the progress and calls invalidate so that
 * onDraw repaints.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filling clockwise from the top with the progress (0 to 1). */
public class CustomProgressCircle extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress;

    public CustomProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(0x33FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(0xFFFFC53D);
        setCircleStrokeWidthDp(2);
    }

    public void setCircleStrokeWidthDp(int dp) {
        // Width is dp times density, so 2 dp at density 3.0 gives a 6-pixel stroke for both
        // paints.
        float width = dp * getResources().getDisplayMetrics().density;
        mTrackPaint.setStrokeWidth(width);
        mProgressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCircleStrokeCap(Paint.Cap cap) {
        mProgressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 1.5 draws the full ring and -0.2 draws none.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the view.
        float inset = mProgressPaint.getStrokeWidth() / 2;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mOval, mTrackPaint);
        // -90 degrees starts at twelve o'clock; a progress of 0.25 sweeps 90 degrees, to three
        // o'clock.
        canvas.drawArc(mOval, -90, 360 * mProgress, false, mProgressPaint);
    }
}

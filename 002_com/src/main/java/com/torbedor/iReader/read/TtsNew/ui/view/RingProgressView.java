/*
 * Draws a circular progress ring: a full circle in trackColor, then an arc in progressColor that
 * starts at the top and sweeps clockwise in proportion to progress over max. onSizeChanged
 * computes the centre, radius and arc bounds from the measured width alone, so the ring is laid
 * out for a square whose side equals the width. setProgress stores the value, marks zero or
 * negative progress as indeterminate and requests a redraw with postInvalidate, which may be
 * called off the UI thread.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class RingProgressView extends View {
    private float centerX;
    private float centerY;
    /**
     * Set only by setProgress, true when progress is 0 or less; in that case the minimum arc in
     * onDraw is not applied.
     */
    private boolean indeterminate;
    private long max;
    private Paint paint;
    private int progressColor;
    private long progress;
    private float radius;
    private RectF arcBounds;
    private int strokeWidth;
    private int trackColor;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These defaults are used for any attribute the layout does not set.
        this.trackColor = -855310;
        this.progressColor = -11005;
        this.progress = 60;
        this.max = 100;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RingProgressView);
        this.trackColor = ta.getColor(2, this.trackColor);
        this.progressColor = ta.getColor(3, this.progressColor);
        // Defaults to 14dp when no stroke width is given.
        this.strokeWidth = (int) ta.getDimension(4, Util.dipToPixel2(14));
        this.progress = ta.getInt(0, 60);
        this.max = ta.getColor(1, 100);
        ta.recycle();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setColor(this.trackColor);
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
        this.paint.setColor(this.progressColor);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        float sweep = 0.0f;
        // A max of 0 or less would make the long division below throw, so the arc is then drawn
        // with a sweep of 0.
        if (this.max > 0) {
            // a non-empty progress always shows at least a small arc
            sweep = this.indeterminate ? this.progress * 360 / this.max : Math.max(this.progress * 360 / this.max, 3.6f);
        }
        // 270 degrees is the top of the circle, and a positive sweep runs clockwise.
        canvas.drawArc(this.arcBounds, 270.0f, sweep, false, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = getMeasuredWidth() / 2;
        this.centerY = getMeasuredWidth() / 2;
        // Half the stroke is subtracted because strokes are centred on the path: width 200 and
        // stroke 14 give centre 100, radius 93 and bounds 7 to 193, so the outer edge stays inside
        // the view.
        this.radius = this.centerX - (this.strokeWidth / 2);
        this.arcBounds = new RectF(this.strokeWidth / 2, this.strokeWidth / 2, getMeasuredWidth() - (this.strokeWidth / 2), getMeasuredWidth() - (this.strokeWidth / 2));
    }

    public long getMax() {
        return this.max;
    }

    /**
     * Does not redraw; the new max shows on the next draw, for example after setProgress.
     */
    public void setMax(long max) {
        this.max = max;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        this.indeterminate = progress <= 0;
        postInvalidate();
    }

    public long getProgress() {
        return this.progress;
    }
}

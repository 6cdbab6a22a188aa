/*
 * Draws one row of evenly spaced short dashes, horizontal unless the orientation is
 * ORIENTATION_VERTICAL. The setters store style values and then either relayout or redraw.
 * onMeasure records the length available inside the padding and shrinks the other dimension to the
 * stroke width. onDraw then repeats one segment along that recorded length.
 */
package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 绘制1排平行的小线段
 */
public class RepeatLineView extends View {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    public static final int  ORIENTATION_DEFAULT = ORIENTATION_HORIZONTAL;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;
    private float segmentLength;
    private float gap;
    private int color;
    private int orientation;
    /**
     * Available length inside the padding, set by onMeasure and used as the loop bound when
     * drawing; both stay zero until the first measure pass.
     */
    private int measuredWidth;
    private int measuredHeight;

    public RepeatLineView(Context context) {
        super(context);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        paint.setStrokeWidth(width);
        requestLayout();
    }

    public void setSegmentLength(float length) {
        this.segmentLength = length;
        requestLayout();
    }

    public void setGap(float gap) {
        this.gap = gap;
        invalidate();
    }

    public void drawVerticalLines(Canvas canvas) {
        canvas.save();
        float[] points = new float[]{0, 0, 0, segmentLength};
        // Shifting by half the stroke centers the line inside the strokeWidth-wide view so the
        // stroke is not half clipped; with a width of 3 it covers x from 0 to 3.
        canvas.translate(strokeWidth / 2, 0);
        // The step is segmentLength + gap, which must be positive for the loop to advance; with
        // length 10, gap 5 and height 100, dashes start at 0, 15, and so on up to 90, seven in
        // all, the last reaching 100.
        for (float i = 0; i <= measuredHeight; i += (segmentLength + gap)) {
            canvas.drawLines(points, paint);
            canvas.translate(0, (segmentLength + gap));
        }
        canvas.restore();
    }

    public void drawHorizontalLines(Canvas canvas) {
        canvas.save();
        float[] points = new float[]{0, 0, segmentLength, 0};
        canvas.translate(0, strokeWidth / 2);
        for (float i = 0; i <= measuredWidth; i += (segmentLength + gap)) {
            canvas.drawLines(points, paint);
            canvas.translate((segmentLength + gap), 0);
        }
        canvas.restore();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (orientation != ORIENTATION_VERTICAL) {
            drawHorizontalLines(canvas);
        } else {
            drawVerticalLines(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                - getPaddingRight();
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();

        // Only the cross dimension is forced to the stroke width, truncated to an int; the length
        // along the row is the spec size minus padding.
        if (orientation == ORIENTATION_DEFAULT) {
            setMeasuredDimension(measuredWidth, (int) strokeWidth);
        } else {
            setMeasuredDimension((int) strokeWidth, measuredHeight);
        }
    }

}

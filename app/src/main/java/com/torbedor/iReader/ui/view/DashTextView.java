/*
 * Draws the text as usual, then a dashed stroke under each laid-out line in the current text
 * colour. The stroke width and the dash and gap lengths are all multiplied by screen density, so
 * they keep the same physical size on every screen.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text with a dashed line under each of its lines. */
public class DashTextView extends TextView {

    private final Paint mDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setStrokeWidth(density);
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout has run there are no line positions, so only the text is drawn.
        if (getLayout() == null) {
            return;
        }
        mDashPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < getLineCount(); i++) {
            // Layout positions are relative to the text area, hence the added top padding. The
            // dash sits three stroke widths below the baseline: at density 2 the stroke is 2 px,
            // so it lies 6 px down.
            float y = getPaddingTop() + getLayout().getLineBaseline(i) + mDashPaint.getStrokeWidth() * 3;
            canvas.drawLine(getPaddingLeft() + getLayout().getLineLeft(i), y,
                    getPaddingLeft() + getLayout().getLineRight(i), y, mDashPaint);
        }
    }
}

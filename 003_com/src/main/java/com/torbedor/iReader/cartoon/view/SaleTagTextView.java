/*
 * Draws a filled, slightly translucent tag shape behind a TextView's text, with a V-shaped notch
 * cut into its right edge. onDraw builds the shape path lazily from the measured size and the
 * padding. onSizeChanged drops the path so it is rebuilt for the new size.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class SaleTagTextView extends TextView {

    private Paint tagPaint;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private Path tagPath;

    public SaleTagTextView(Context context) {
        this(context, null);
    }

    public SaleTagTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaleTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTag();
    }


    private void initTag() {
        paddingLeft = Util.dipToPixel(getResources(), 4);
        paddingRight = Util.dipToPixel(getResources(), 8);
        paddingTop = 0;
        paddingBottom = 0;

        tagPaint = new Paint();
        tagPaint.setAntiAlias(true);
        tagPaint.setStyle(Paint.Style.FILL);
        tagPaint.setColor(Color.parseColor("#EAC45E"));
        // Alpha must follow setColor, because setColor replaces the alpha with the colour's own,
        // which is opaque here.
        tagPaint.setAlpha(230);

        // The right padding is 4dp wider than the left, and onDraw uses that difference as the
        // notch depth.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tagPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(getText())) {
            // The path is built from the measured size at the first draw that has text, and
            // again after each size change. Later padding changes keep the built shape.
            if (null == tagPath) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                tagPath = new Path();
                tagPath.moveTo(0, 0);
                tagPath.lineTo(width, 0);
                // Notch point: with the default padding, 4dp in from the right edge at mid height;
                // at 2x density on a 100x20 px view, padding 8 and 16 px gives (92, 10).
                tagPath.lineTo(width - (getPaddingRight() - getPaddingLeft()), height / 2);
                tagPath.lineTo(width, height);
                tagPath.lineTo(0, height);
                tagPath.close();
            }
            // The shape is drawn before super.onDraw so the text sits on top of it.
            canvas.drawPath(tagPath, tagPaint);
        }
        super.onDraw(canvas);
    }
}

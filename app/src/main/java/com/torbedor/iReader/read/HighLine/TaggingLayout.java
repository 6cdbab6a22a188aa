package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;

/**
 * The bubble of a note shown on the page: a rounded dark box with a small triangle on its lower
 * (or upper) edge that points at the noted text.
 */
public class TaggingLayout extends FrameLayout {
    private static final int BUBBLE_COLOR = 0xEE333333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int triangleWidth;
    private final int triangleHeight;
    private final int radius;
    private int triangleX;
    private boolean triangleDown = true;

    public TaggingLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(BUBBLE_COLOR);
        triangleWidth = Util.dipToPixel2(context, 14);
        triangleHeight = Util.dipToPixel2(context, 7);
        radius = Util.dipToPixel2(context, 6);
    }

    public int getTriangleWidth() {
        return triangleWidth;
    }

    public int getTriangleHeight() {
        return triangleHeight;
    }

    /**
     * @param x    the triangle's left edge, from the bubble's left edge
     * @param down true: below the box, the bubble stands above the text; false: above the box
     */
    public void setTriangle(int x, boolean down) {
        triangleX = x;
        triangleDown = down;
        invalidate();
    }

    /** The triangle's side gets its height on top of the padding, so the content keeps clear of it. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, triangleDown ? top : top + triangleHeight, right, triangleDown ? bottom + triangleHeight : bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = triangleDown ? 0 : triangleHeight;
        float bottom = triangleDown ? getHeight() - triangleHeight : getHeight();
        canvas.drawRoundRect(new RectF(0, top, getWidth(), bottom), radius, radius, paint);
        int x = Math.max(radius, Math.min(triangleX, getWidth() - radius - triangleWidth));
        path.reset();
        if (triangleDown) {
            path.moveTo(x, bottom);
            path.lineTo(x + triangleWidth, bottom);
            path.lineTo(x + triangleWidth / 2f, getHeight());
        } else {
            path.moveTo(x, top);
            path.lineTo(x + triangleWidth, top);
            path.lineTo(x + triangleWidth / 2f, 0);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}

package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

/**
 * The frame of a tip over the page: a rounded dark body and an arrow (the triangle) that points at
 * the tapped text, below the body (down) or above it (up). The triangle's height is left out of
 * the body by padding, so callers add {@link #getTriangleHeight()} to the body's height.
 */
public class TaggingLayout extends LinearLayout {

    private static final int BODY_COLOR = 0xE6333333;

    private final int mTriangleWidth;
    private final int mTriangleHeight;
    private final int mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mBody = new RectF();
    private int mTriangleX;
    private boolean mPointDown = true;

    public TaggingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        mTriangleWidth = Util.dipToPixel2(16);
        mTriangleHeight = Util.dipToPixel2(8);
        mRadius = Util.dipToPixel2(6);
        mPaint.setColor(BODY_COLOR);
    }

    public int getTriangleWidth() {
        return mTriangleWidth;
    }

    public int getTriangleHeight() {
        return mTriangleHeight;
    }

    /** x: the arrow's left edge from the layout's left; pointDown: the arrow under the body. */
    public void setTriangle(int x, boolean pointDown) {
        mTriangleX = x;
        mPointDown = pointDown;
        applyPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    private int mPadTop;
    private int mPadBottom;

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        mPadTop = top;
        mPadBottom = bottom;
        applyPadding(left, top, right, bottom);
    }

    private void applyPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, mPadTop + (mPointDown ? 0 : mTriangleHeight), right,
                mPadBottom + (mPointDown ? mTriangleHeight : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float top = mPointDown ? 0 : mTriangleHeight;
        float bottom = mPointDown ? h - mTriangleHeight : h;
        mBody.set(0, top, w, bottom);
        canvas.drawRoundRect(mBody, mRadius, mRadius, mPaint);
        int x = Math.max(mRadius, Math.min(mTriangleX, w - mRadius - mTriangleWidth));
        mPath.reset();
        if (mPointDown) {
            mPath.moveTo(x, bottom);
            mPath.lineTo(x + mTriangleWidth, bottom);
            mPath.lineTo(x + mTriangleWidth / 2f, h);
        } else {
            mPath.moveTo(x, top);
            mPath.lineTo(x + mTriangleWidth, top);
            mPath.lineTo(x + mTriangleWidth / 2f, 0);
        }
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int color) {
        // the body is drawn by the layout itself; the view's own background stays as asked
        super.setBackgroundColor(color == Color.TRANSPARENT ? Color.TRANSPARENT : color);
    }
}

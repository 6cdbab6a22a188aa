/*
 * Measures itself from the bar sizes set in setViewCustom and draws three bars whose heights come
 * from the clock, so each frame is computed fresh. Each draw schedules the next about 60ms later
 * while the view is shown, which keeps the animation going; once the view is hidden the loop stops
 * until a later draw starts it again. The title bar's setColorFilter recolours the bars unless
 * theming is turned off.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.torbedor.iReader.ui.view.widget.titlebar.ITitlebarMenu;

/**
 * The "now playing" sign of the title bar: bars rising and falling while the view is shown. Its
 * colour follows the title bar's icon colour unless the view keeps its own (setApplyTheme(false)).
 */
public class PlayTrendsView extends View implements ITitlebarMenu {

    private static final int BARS = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLength;
    private int mItemPadding;
    private int mItemWidth;
    private boolean mApplyTheme = true;

    public PlayTrendsView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Defaults: bars 16dp tall, 2dp apart and 3dp wide.
        setViewCustom(Math.round(16 * density), Math.round(2 * density), Math.round(3 * density));
        mPaint.setColor(0xFF333333);
    }

    /** The bars' full height, the gap between bars and a bar's width. */
    public void setViewCustom(int length, int itemPadding, int itemWidth) {
        mLength = length;
        mItemPadding = itemPadding;
        mItemWidth = itemWidth;
        requestLayout();
    }

    public void setApplyTheme(boolean applyTheme) {
        mApplyTheme = applyTheme;
    }

    public void setAnimColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setColorFilter(int color) {
        if (mApplyTheme) {
            setAnimColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with the defaults: 3×6 + 2×4 = 26 pixels wide and 32 tall, plus
        // padding.
        int width = getPaddingLeft() + getPaddingRight() + BARS * mItemWidth + (BARS - 1) * mItemPadding;
        int height = getPaddingTop() + getPaddingBottom() + mLength;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        int contentWidth = BARS * mItemWidth + (BARS - 1) * mItemPadding;
        // Centres the bars horizontally; bottom places their full height centred vertically.
        float left = (getWidth() - contentWidth) / 2f;
        float bottom = (getHeight() + mLength) / 2f;
        for (int i = 0; i < BARS; i++) {
            // The phase grows by 1 radian every 180ms, and each bar is 2.1 radians behind the
            // previous one.
            double phase = now / 180.0 + i * 2.1;
            // |sin| from 0 to 1 gives 35% to 100% of the full height; with a length of 32 that is
            // 11.2 to 32.
            float height = mLength * (0.35f + 0.65f * (float) Math.abs(Math.sin(phase)));
            float x = left + i * (mItemWidth + mItemPadding);
            canvas.drawRect(x, bottom - height, x + mItemWidth, bottom, mPaint);
        }
        // isShown is false when the view or any of its parents is not visible or the view is not
        // attached.
        if (isShown()) {
            postInvalidateDelayed(60);
        }
    }
}

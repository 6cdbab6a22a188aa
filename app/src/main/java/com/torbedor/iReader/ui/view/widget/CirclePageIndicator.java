/*
 * Listens to one pager at a time, redrawing when a page is selected and passing every page event
 * on to an extra listener. The dot count comes only from setPageCount, not from the pager's
 * adapter. onDraw and handleTouch share the same geometry: dots mGap apart and centred
 * horizontally, so a tap maps back to a page index.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A dot for each page of a pager, the current one filled; a tap on a dot turns to its page. Page
 * changes are handed on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mPageCount;
    /**
     * Index of the filled dot.
     */
    private int mCurrent;
    private final float mRadius;
    private final float mGap;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dots have a 3dp radius and their centres are 8dp apart.
        mRadius = 3 * density;
        mGap = 8 * density;
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so that its events no longer move the dots.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(this);
        }
        mPager = pager;
        pager.addOnPageChangeListener(this);
        mCurrent = pager.getCurrentItem();
        invalidate();
    }

    public void setPageCount(int count) {
        mPageCount = count;
        // Keeps the current dot in range: current 5 with count 3 becomes 2, and a count of 0 gives
        // 0.
        mCurrent = Math.min(mCurrent, Math.max(0, count - 1));
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** A touch of the page that holds the indicator: a tap on a dot turns to its page. */
    public void handleTouch(MotionEvent event) {
        // Only a finger lift counts, and nothing happens without a pager or without dots.
        if (event.getAction() != MotionEvent.ACTION_UP || mPager == null || mPageCount == 0) {
            return;
        }
        int[] location = new int[2];
        // Raw screen coordinates minus this view's screen position, so the event may come from any
        // view that holds this one.
        getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        // Touches above or below the view are ignored; the horizontal position is checked per dot.
        if (y < 0 || y > getHeight()) {
            return;
        }
        // Example: width 100, 5 dots and gap 16 give start 18, so the dots sit at 18, 34, 50, 66
        // and 82.
        float start = (getWidth() - (mPageCount - 1) * mGap) / 2f;
        // With the numbers above, x 40 gives (40-18)/16 = 1.375, which rounds to page 1.
        int page = Math.round((x - start) / mGap);
        // The tap must fall within half a gap of that dot: |40-34| = 6 is at most 8, so page 1
        // opens.
        if (page >= 0 && page < mPageCount && Math.abs(x - (start + page * mGap)) <= mGap / 2) {
            mPager.setCurrentItem(page);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - (mPageCount - 1) * mGap) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mPageCount; i++) {
            mPaint.setColor(i == mCurrent ? 0xFF888888 : 0xFFD8D8D8);
            canvas.drawCircle(start + i * mGap, cy, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the filled dot before the event is passed on.
        mCurrent = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}

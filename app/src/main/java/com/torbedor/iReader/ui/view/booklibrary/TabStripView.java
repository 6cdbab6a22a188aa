/*
 * Builds one equal-width title per pager page in setViewPager, then keeps a page-change listener
 * on that pager. Scrolling stores the current position and fraction and redraws; selecting a page
 * recolours the titles. dispatchDraw draws the indicator after the titles, between the centres of
 * the current and next title according to the interpolated fraction. Titles are read only while
 * the tabs are built, so a tab provider must be set before setViewPager for its titles to be used.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab titles of a pager with an indicator under the current one that follows the pager's
 * scrolling; a tap on a title tells the click listener.
 */
public class TabStripView extends LinearLayout {

    /**
     * Supplies the text for a position; when set, it is used instead of the adapter's page titles.
     */
    public interface TabProvider {
        String getTitle(int position);
    }

    public interface OnTabClickListener {
        void onTabClick(TabStripView view, int position);
    }

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TabProvider mTabProvider;
    private OnTabClickListener mClickListener;
    /**
     * Eases the indicator's move between two titles; setIndicatorInterpolatorLinear swaps it for a
     * constant-speed one.
     */
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Pixels that the indicator is raised above the strip's bottom edge.
     */
    private int mIndicatorBottomOffset;
    /**
     * Left-hand page of the current scroll and, after a selection, the selected title.
     */
    private int mPosition;
    /**
     * Fraction from 0 to 1 of the way from mPosition's title toward the next one.
     */
    private float mOffset;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mPageListener;

    public TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(0xFFE8554D);
    }

    public void setTabProvider(TabProvider provider) {
        mTabProvider = provider;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mClickListener = listener;
    }

    public void setIndicatorInterpolatorLinear() {
        mInterpolator = new LinearInterpolator();
    }

    public void setIndicatorBottomOffset(int offset) {
        mIndicatorBottomOffset = offset;
        invalidate();
    }

    /** Makes one title for each page and follows the pager. */
    public void setViewPager(ViewPager pager) {
        removeAllViews();
        // A pager without an adapter gets no titles, and dispatchDraw then draws no indicator.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(mTabProvider != null ? mTabProvider.getTitle(i) : String.valueOf(pager.getAdapter().getPageTitle(i)));
            tab.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.onTabClick(this, position);
                }
            });
            // Width 0 with weight 1 makes all titles share the strip's width equally.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mPosition = pager.getCurrentItem();
        updateSelection();
        // Detaches from a previous pager so that only the newest pager drives the strip.
        if (mPager != null && mPageListener != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: halfway from page 1 to page 2 gives position 1 and offset 0.5.
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                updateSelection();
            }
        };
        pager.addOnPageChangeListener(mPageListener);
    }

    /**
     * Casts each child to TextView, which holds for the titles that setViewPager adds.
     */
    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == mPosition);
            ((TextView) getChildAt(i)).setTextColor(i == mPosition ? 0xFF222222 : 0xFF999999);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Both indices are clamped to the last title, so on the last page next equals current and
        // the indicator stays put.
        View current = getChildAt(Math.min(mPosition, getChildCount() - 1));
        View next = getChildAt(Math.min(mPosition + 1, getChildCount() - 1));
        // Example: current centre 50, next centre 150, offset 0.5; the accelerate-decelerate curve
        // maps 0.5 to 0.5, so the centre is 100.
        float t = mInterpolator.getInterpolation(mOffset);
        float center = current.getLeft() + current.getWidth() / 2f
                + t * (next.getLeft() + next.getWidth() / 2f - current.getLeft() - current.getWidth() / 2f);
        float density = getResources().getDisplayMetrics().density;
        // The bar is 20dp wide and 3dp tall; at density 2 that is 40 by 6 pixels.
        float halfWidth = 10 * density;
        float bottom = getHeight() - mIndicatorBottomOffset;
        canvas.drawRect(center - halfWidth, bottom - 3 * density, center + halfWidth, bottom, mIndicatorPaint);
    }
}

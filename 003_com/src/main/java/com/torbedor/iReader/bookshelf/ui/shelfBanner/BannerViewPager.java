/*
 * RecyclerView used as the banner pager. It caps fling velocity on both axes to 3000 pixels per
 * second before handing it to the normal fling handling.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BannerViewPager extends RecyclerView {
    private static final int MAX_FLING_VELOCITY = 3000;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the sign and limits the magnitude: 5000 becomes 3000, -5000 becomes -3000, and 0 stays
     * 0.
     */
    private int clampVelocity(int value) {
        if (value > 0) {
            return Math.min(value, MAX_FLING_VELOCITY);
        } else {
            return Math.max(value, -MAX_FLING_VELOCITY);
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(clampVelocity(velocityX), clampVelocity(velocityY));
    }
}

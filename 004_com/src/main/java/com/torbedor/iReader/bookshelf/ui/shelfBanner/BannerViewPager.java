/*
 * A RecyclerView for the banner that caps how fast a fling can scroll. Each axis velocity is
 * limited to ±3000 pixels per second before RecyclerView handles the fling.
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
     * Keeps the sign and caps the size. For example, 5000 becomes 3000, -4200 becomes -3000, and
     * 1200 or 0 pass unchanged.
     */
    private int clampVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, MAX_FLING_VELOCITY);
        }
        return Math.max(velocity, -MAX_FLING_VELOCITY);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(clampVelocity(velocityX), clampVelocity(velocityY));
    }
}

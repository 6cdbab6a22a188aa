/*
 * RecyclerView for the shelf banner that limits fling speed to 3000 pixels per second in each
 * direction before the normal fling logic runs.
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

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX = clampVelocity(velocityX);
        velocityY = clampVelocity(velocityY);
        return super.fling(velocityX, velocityY);
    }

    /**
     * For example, 5000 becomes 3000, -4500 becomes -3000 and 1200 is unchanged; zero goes through
     * the else branch and stays zero.
     */
    private int clampVelocity(int velocity) {
        if (velocity > 0) {
            velocity = Math.min(velocity, MAX_FLING_VELOCITY);
        } else {
            velocity = Math.max(velocity, -MAX_FLING_VELOCITY);
        }
        return velocity;
    }
}

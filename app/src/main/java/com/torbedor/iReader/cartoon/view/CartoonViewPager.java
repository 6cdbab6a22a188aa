package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** The pager that shows a comic one page at a time. */
public class CartoonViewPager extends ViewPager {

    public CartoonViewPager(Context context) {
        super(context);
    }

    public CartoonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerAdapter getCartoonAdapter() {
        return getAdapter();
    }
}

package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the app's tabbed pages. */
public class ZYViewPager extends ViewPager {

    public ZYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

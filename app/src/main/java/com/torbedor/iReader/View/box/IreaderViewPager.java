/*
 * Gates both touch entry points with one static flag: while it is false the pager neither
 * intercepts nor handles touches, so they stay with the children and paging stops. Being static,
 * the flag acts on every instance at once until it is set back to true.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A view pager whose swiping is turned off while a seek bar over it is dragged. */
public class IreaderViewPager extends ViewPager {

    private static boolean sIsEnable = true;

    public IreaderViewPager(Context context) {
        super(context);
    }

    public IreaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setIsEnable(boolean enable) {
        sIsEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return sIsEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return sIsEnable && super.onTouchEvent(ev);
    }
}

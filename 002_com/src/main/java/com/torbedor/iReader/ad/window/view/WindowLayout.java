/*
 * FrameLayout that lets a single touch listener see every touch event for the layout and its
 * children before normal dispatch. Children added without layout params get wrap-content sizing.
 */
package com.torbedor.iReader.ad.window.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class WindowLayout extends FrameLayout {

    private View.OnTouchListener touchListener;

    public WindowLayout(Context context) {
        super(context);
    }

    public WindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs before any child sees the event. When the listener returns true the event is consumed
     * and children receive nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null && touchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The listener is kept in this field rather than in View, so it is consulted only from
     * dispatchTouchEvent. Passing null turns the interception off.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }


    /**
     * FrameLayout's default is MATCH_PARENT in both dimensions, so children added here without
     * params wrap their content instead.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

}

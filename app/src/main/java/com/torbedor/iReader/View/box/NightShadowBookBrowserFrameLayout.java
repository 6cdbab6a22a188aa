/*
 * Delegates the shadow to a NightShadowHelper: onSizeChanged rebuilds its outline for the new
 * size, and no corners are set here, so the outline is the plain rectangle of the frame.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame of the reading page darkened in night mode (see {@link NightShadowHelper}). */
public class NightShadowBookBrowserFrameLayout extends FrameLayout {

    private final NightShadowHelper mShadow = new NightShadowHelper(this);

    public NightShadowBookBrowserFrameLayout(Context context) {
        super(context);
    }

    public NightShadowBookBrowserFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowBookBrowserFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShadow.updatePath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow comes after the children; drawn before them, they would cover it.
        super.dispatchDraw(canvas);
        mShadow.draw(canvas);
    }
}

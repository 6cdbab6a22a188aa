package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A layout of rows or columns darkened in night mode (see {@link NightShadowHelper}). */
public class NightShadowLinearLayout extends LinearLayout {

    private final NightShadowHelper mShadow = new NightShadowHelper(this);

    public NightShadowLinearLayout(Context context) {
        super(context);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rounds the corners of the mask (1 top left, 2 top right, 4 bottom left, 8 bottom right). */
    public void setCorners(float radius, int flags) {
        mShadow.setCorners(radius, flags);
    }

    public void setRxRy(int radiusX, int radiusY) {
        mShadow.setRoundRadius(radiusX, radiusY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShadow.updatePath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mShadow.draw(canvas);
    }
}

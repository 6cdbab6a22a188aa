package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A layout of rows or columns, its content clipped to its rounded corners, darkened in night mode (see {@link NightShadowHelper}). */
public class NightShadowRoundLinearLayout extends LinearLayout {

    private final NightShadowHelper mShadow = new NightShadowHelper(this);

    public NightShadowRoundLinearLayout(Context context) {
        super(context);
    }

    public NightShadowRoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowRoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rounds the corners of the mask (1 top left, 2 top right, 4 bottom left, 8 bottom right). */
    public void setCorners(float radius, int flags) {
        mShadow.setCorners(radius, flags);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShadow.updatePath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mShadow.getPath());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        mShadow.draw(canvas);
    }
}

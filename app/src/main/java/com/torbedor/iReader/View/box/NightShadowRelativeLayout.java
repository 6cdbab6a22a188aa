package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A relative layout darkened in night mode (see {@link NightShadowHelper}). */
public class NightShadowRelativeLayout extends RelativeLayout {

    private final NightShadowHelper mShadow = new NightShadowHelper(this);
    private boolean mShadowOn = true;

    public NightShadowRelativeLayout(Context context) {
        super(context);
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Rounds the corners of the mask (1 top left, 2 top right, 4 bottom left, 8 bottom right). */
    public void setCorners(float radius, int flags) {
        mShadow.setCorners(radius, flags);
    }

    /** Whether the night shadow is drawn over this layout (it is, unless switched off). */
    public void setSwitch(boolean on) {
        mShadowOn = on;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShadow.updatePath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowOn) {
            mShadow.draw(canvas);
        }
    }
}

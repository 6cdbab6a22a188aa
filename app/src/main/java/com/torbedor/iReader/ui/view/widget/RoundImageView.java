/*
 * onDraw clips the image to a rounded rectangle built from the view's bounds and the chosen
 * corners, then lets ImageView draw inside the clip; with rounding off or a radius of 0 or less it
 * draws unclipped.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view with rounded corners: all four, or those of a corner mask (1 top left, 2 top
 * right, 4 bottom left, 8 bottom right).
 */
public class RoundImageView extends ImageView {

    /**
     * The path and bounds are reused on every draw instead of being allocated again.
     */
    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();
    private float mRadius;
    /**
     * 0xF sets all four corner bits.
     */
    private int mCorners = 0xF;
    private boolean mRoundEnabled = true;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        setCornerRadius(radius);
    }

    public void setCornerRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    /** The radius for the corners of the mask; 0 keeps all four. */
    public void setCorner(float radius, int corners) {
        // Example: corners 3 (1|2) rounds only the top left and top right.
        mCorners = corners == 0 ? 0xF : corners;
        setCornerRadius(radius);
    }

    public void setRoundEnabled(boolean enabled) {
        mRoundEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mRoundEnabled || mRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        mBounds.set(0, 0, getWidth(), getHeight());
        float tl = (mCorners & 1) != 0 ? mRadius : 0;
        float tr = (mCorners & 2) != 0 ? mRadius : 0;
        float bl = (mCorners & 4) != 0 ? mRadius : 0;
        float br = (mCorners & 8) != 0 ? mRadius : 0;
        mClip.reset();
        // The radii go in x,y pairs clockwise from the top left: top left, top right, bottom
        // right, bottom left, which is why br comes before bl.
        mClip.addRoundRect(mBounds, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from affecting anything drawn after this
        // view.
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

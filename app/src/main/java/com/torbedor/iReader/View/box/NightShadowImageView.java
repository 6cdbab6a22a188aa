/*
 * Keeps the helper's outline in step with the view's size and draws the shadow in onDraw after the
 * image, so it covers the picture; with no corners set the outline is a plain rectangle.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image darkened in night mode (see {@link NightShadowHelper}). */
public class NightShadowImageView extends ImageView {

    private final NightShadowHelper mShadow = new NightShadowHelper(this);

    public NightShadowImageView(Context context) {
        super(context);
    }

    public NightShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShadow.updatePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mShadow.draw(canvas);
    }
}

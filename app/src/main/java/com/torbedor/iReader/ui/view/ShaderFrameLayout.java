/*
 * Fades the children toward the right edge. It draws them into an offscreen layer, then masks the
 * rightmost strip with a horizontal gradient. DST_IN keeps the drawn pixels scaled by the mask's
 * alpha, so they are fully kept where the gradient starts and fully cleared at the right edge.
 * With no fade width, or before the view has a width, the children draw directly and no layer is
 * made.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose right edge fades to transparent over a given width (0: no fade); the store's
 * pendant slides through it (BookLibraryFragment, FloatViewSlideTask).
 */
public class ShaderFrameLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRightTransparentShaderWidth;

    public ShaderFrameLayout(Context context) {
        this(context, null);
    }

    public ShaderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setRightTransparentShaderWidth(int width) {
        // The view redraws only when the width actually changes.
        if (width != mRightTransparentShaderWidth) {
            mRightTransparentShaderWidth = width;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mRightTransparentShaderWidth <= 0 || getWidth() <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The layer isolates the children, so the DST_IN mask affects only them and not whatever
        // lies behind the frame.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // With a width of 300 and a fade of 80, the fade runs from 220 to 300. A fade wider than
        // the view clamps the start to 0 and fades across the whole width.
        float start = Math.max(0, getWidth() - mRightTransparentShaderWidth);
        mPaint.setShader(new LinearGradient(start, 0, getWidth(), 0, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(start, 0, getWidth(), getHeight(), mPaint);
        canvas.restoreToCount(layer);
    }
}

/*
 * Extends the rounded image view with a height derived from the width in onMeasure, an optional
 * elevation, and an alpha fade for newly set bitmaps.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded cover image that can keep an aspect ratio (height = width x ratio), fade a new bitmap
 * in, and cast a shadow.
 */
public class AnimImageView extends RoundImageView {

    private float mAspectRatio;

    public AnimImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * A ratio of 0 or less turns the fixed shape off.
     */
    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    public void setShowShadow(boolean show) {
        // 3dp of elevation when shown, none otherwise.
        setElevation(show ? 3 * getResources().getDisplayMetrics().density : 0);
    }

    public void setBitmap(Bitmap bitmap, boolean animate) {
        setImageBitmap(bitmap);
        if (animate) {
            // Starts from fully transparent on each call, so a repeated call restarts the 300ms
            // fade.
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; example: width 120 with ratio 1.33 gives height 160. An
        // unspecified width gives nothing to derive from, so normal measuring is used.
        if (mAspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.round(width * mAspectRatio));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

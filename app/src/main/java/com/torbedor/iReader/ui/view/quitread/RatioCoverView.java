package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.widget.RoundImageView;

/**
 * A rounded cover picture of a fixed shape: its height is its width divided by the ratio. The
 * placeholder shows until a cover is set.
 */
public class RatioCoverView extends RoundImageView {

    private float mRatio;
    private boolean mHasCover;

    public RatioCoverView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RatioCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Width divided by height. */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    public void setPlaceholder(Drawable placeholder) {
        if (!mHasCover) {
            setImageDrawable(placeholder);
        }
    }

    public void setCoverDrawable(Drawable cover) {
        mHasCover = cover != null;
        setImageDrawable(cover);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.round(width / mRatio));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

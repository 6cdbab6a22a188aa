package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.widget.RoundImageView;

/** A book cover view with rounded corners, shown from a bitmap or a {@link DrawableCover}. */
public class MultiShapeView extends RoundImageView {

    public MultiShapeView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setCover(DrawableCover cover) {
        setImageDrawable(cover);
    }

    public void setCoverDrawable(DrawableCover cover) {
        setImageDrawable(cover);
    }

    public void setCoverBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** The picture shown until a cover is set. */
    public void setDefaultDrawable(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}

package com.torbedor.iReader.ui.extension.view;

import android.content.Context;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/** The spinning ring of a loading state, sized in pixels. */
public class MaterialProgressDrawable extends CircularProgressDrawable {

    public MaterialProgressDrawable(Context context) {
        super(context);
    }

    /** The ring's box, its radius and stroke, and the arrow's size (0 for none). */
    public void setSizeParameters(int width, int height, float centerRadius, float strokeWidth,
                                  float arrowWidth, float arrowHeight) {
        setCenterRadius(centerRadius);
        setStrokeWidth(strokeWidth);
        setArrowEnabled(arrowWidth > 0 && arrowHeight > 0);
        setArrowDimensions(arrowWidth, arrowHeight);
    }
}

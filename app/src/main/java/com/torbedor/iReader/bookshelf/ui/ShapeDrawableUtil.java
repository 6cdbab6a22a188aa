package com.torbedor.iReader.bookshelf.ui;

import android.graphics.drawable.GradientDrawable;

/**
 * Plain shapes drawn in code.
 */
public class ShapeDrawableUtil {

    /** A rectangle of the given colour with corners of the given radius (px). */
    public static GradientDrawable createRoundRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}

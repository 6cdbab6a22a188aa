package com.torbedor.iReader.tools;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The current theme's drawables.
 */
public class ThemeUtil {

    /** The title bar's background: the page colour, white. */
    public static Drawable getTitleBarBackground() {
        return new ColorDrawable(0xFFFFFFFF);
    }
}

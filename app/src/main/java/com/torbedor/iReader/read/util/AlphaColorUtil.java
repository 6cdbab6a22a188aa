package com.torbedor.iReader.read.util;

import android.graphics.Color;

/**
 * Colours with another opacity.
 */
public class AlphaColorUtil {

    /**
     * The colour with its alpha multiplied by factor (0 to 1).
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, factor)));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}

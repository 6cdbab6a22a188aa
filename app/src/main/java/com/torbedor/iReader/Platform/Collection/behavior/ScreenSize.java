package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.res.Resources;

/**
 * The screen's size in pixels, as the exposure checks of the behaviour log measure against it.
 */
public class ScreenSize {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

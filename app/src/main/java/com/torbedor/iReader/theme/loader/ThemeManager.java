/*
 * Gives the current theme's colours, drawables, strings and pixel sizes by resource id. Each
 * lookup goes to the application's Resources through the single shared instance, so no state is
 * kept between calls.
 */
package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.IreaderApplication;

/** The resources of the current theme: the app's own (the app ships one theme). */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched anew on every call rather than stored, so each lookup uses the application's current
     * Resources.
     */
    private Resources resources() {
        return IreaderApplication.getInstance().getResources();
    }

    public int getColor(int id) {
        return resources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return resources().getDrawable(id);
    }

    public String getString(int id) {
        return resources().getString(id);
    }

    public int getDimensionPixelSize(int id) {
        return resources().getDimensionPixelSize(id);
    }
}

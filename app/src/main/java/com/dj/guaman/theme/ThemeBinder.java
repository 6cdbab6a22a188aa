package com.dj.guaman.theme;

import android.view.View;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

/**
 * Ties a view to the app's theme: a view that follows the theme takes the current one.
 */
public class ThemeBinder {
    public static void bind(View view) {
        if (view instanceof OnThemeChangedListener) {
            ((OnThemeChangedListener) view).onThemeChanged(true);
        }
    }
}

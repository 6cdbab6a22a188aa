/*
 * Holds string constants for theme attribute names and one theme namespace URI, shared as fixed
 * keys.
 */
package com.dj.qinxian.theme;

public class ThemeAttrs {

    public static final String ENABLE_DYNC_DIMEN = "enableDyncDimen";

    public static final String DYNC_BACKGROUND = "dyncBackground";

    public static final String ANDROID_THEME_NS = "http://schemas.android.com/android/theme";

    public static final String THEME_MODE = "themeMode";

    public static final String DYNC_VISIBLE = "dyncVisible";

}

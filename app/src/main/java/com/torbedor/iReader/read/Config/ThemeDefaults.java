package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

/**
 * The reader's built-in themes, text styles and page layouts. ConfigMgr lists them from the
 * "theme*" preference files (DayThemeName marks a theme, StyleName a style, LayoutName a layout);
 * the first start writes those files, and a file the user already has is left as it is.
 */
final class ThemeDefaults {

    /** file, day background, font colour, night flag, weight, the name the panel shows */
    private static final Object[][] THEMES = {
            {"theme_default", 0xFFF5F5F5, 0xFF464646, false, 1, "默认"},
            {"theme_pager", 0xFFDDD9C4, 0xFF472D0A, false, 0, "纸张"},
            {"theme_bg_yellow", 0xFFD2C5A2, 0xFF3A342B, false, 2, "黄色"},
            {"theme_bg_green", 0xFFE2F7E3, 0xFF2F332F, false, 3, "绿色"},
            {"theme_bg_brown", 0xFFF7DCC1, 0xFF33302E, false, 4, "棕色"},
            {"theme_vip_female", 0xFFFFDCE1, 0xFF332E2E, false, 5, "女生"},
            {"theme_vip_male", 0xFFB0CDE0, 0xFF2E3133, false, 6, "男生"},
            {"theme_bg_yejian7", 0xFF0E0E0E, 0xFF8D8D8D, true, 7, "夜间"},
    };

    /** file, line space, section space, padding left/right, padding top/bottom (inches), weight, the name the panel shows */
    private static final Object[][] STYLES = {
            {"theme_layout_phone35_compact", 0.15f, 0.3f, 0.08f, 0.08f, 0, R.string.read_menu_style_compressed},
            {Config_Read.DEFAULT_STYLE, 0.3f, 0.5f, 0.1f, 0.1f, 1, R.string.read_menu_style_normal},
            {"theme_layout_phone35_loose", 0.5f, 0.8f, 0.15f, 0.15f, 2, R.string.read_menu_style_loose},
    };

    private ThemeDefaults() {
    }

    static void install() {
        for (Object[] t : THEMES) {
            SharedPreferences p = prefs((String) t[0]);
            if (p.contains("DayThemeName")) {
                continue;
            }
            p.edit().putString("DayThemeName", (String) t[5])
                    .putInt("DayBgColor", (Integer) t[1])
                    .putInt("DayFontColor", (Integer) t[2])
                    .putBoolean("NightMode", (Boolean) t[3])
                    .putBoolean("privilegeStatus", ((String) t[0]).startsWith("theme_vip"))
                    .putInt("ThemeWeight", (Integer) t[4])
                    .commit();
        }
        for (Object[] s : STYLES) {
            SharedPreferences p = prefs((String) s[0]);
            if (p.contains("StyleName")) {
                continue;
            }
            String name = APP.getString((Integer) s[6]);
            p.edit().putString("StyleName", name)
                    .putFloat("LineSpace", (Float) s[1])
                    .putFloat("SectSpace", (Float) s[2])
                    .putInt("StyleWeight", (Integer) s[5])
                    .putString("LayoutName", name)
                    .putFloat("PaddingLOne", (Float) s[3]).putFloat("PaddingROne", (Float) s[3])
                    .putFloat("PaddingTOne", (Float) s[4]).putFloat("PaddingBOne", (Float) s[4])
                    .putInt("LayoutWeight", (Integer) s[5])
                    .commit();
        }
    }

    private static SharedPreferences prefs(String name) {
        return APP.getAppContext().getSharedPreferences(name, APP.getPreferenceMode());
    }
}

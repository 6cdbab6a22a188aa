package com.torbedor.iReader.task.gold;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The colours of the reader's coin views for a reading theme: gold on the day themes, a dimmed
 * gold on the night theme (its key holds "night"; null is the day default).
 */
public class GoldUtil {
    private static final int GOLD_DAY = Color.parseColor("#CFA565");
    private static final int GOLD_NIGHT = Color.parseColor("#7A6240");

    private static boolean isNight(String themeKey) {
        return !TextUtils.isEmpty(themeKey) && themeKey.toLowerCase().contains("night");
    }

    public static int getThemeColor(String themeKey) {
        return isNight(themeKey) ? GOLD_NIGHT : GOLD_DAY;
    }

    /** The empty part of a progress bar: the theme colour at a quarter strength. */
    public static int getBgColor(String themeKey) {
        int c = getThemeColor(themeKey);
        return Color.argb(0x40, Color.red(c), Color.green(c), Color.blue(c));
    }

    /** Splits a "key=value&key2=value2" text (an Alipay authorization result) into its pairs. */
    public static Map<String, String> parseKeyValues(String text) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    public static int getTextColor(String themeKey) {
        return isNight(themeKey) ? Color.parseColor("#B3FFFFFF") : Color.WHITE;
    }
}

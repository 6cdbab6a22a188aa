/*
 * Maps a reading skin name to the colors the reading UI draws with. A skin name is the night key,
 * an eight-digit hex string with alpha first and no '#', or the asset path of a background image.
 * Each getter returns the table entry when the name is non-empty and present, and otherwise a
 * fixed default, so null, empty and unknown names behave alike. Most getters parse "#AARRGGBB"
 * strings with Color.parseColor into packed ARGB ints. getPageBgColor returns the raw string, and
 * getIntColor returns a 24-bit RGB value.
 */
package com.torbedor.iReader.read.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadThemeUtil {
    public static final String THEME_NIGHT = "night";
    
    /**
     * Lookups match strings exactly: lowercase "ff" plus the RGB digits, so an uppercase form of
     * the same hex misses every table.
     */
    public static final String COLOR_FEFEFE = "fffefefe";
    public static final String COLOR_F5F5F5 = "fff5f5f5";
    public static final String COLOR_E8E3CE = "ffe8e3ce";
    public static final String COLOR_E1F6E3 = "ffe1f6e3";
    public static final String COLOR_E2F7E3 = "ffe2f7e3";
    public static final String COLOR_DDD9C4 = "ffddd9c4";
    public static final String COLOR_F7DCC1 = "fff7dcc1";

    /**
     * Asset paths serve as skin names too; each _h variant below has the same entry as its
     * counterpart in every table.
     */
    public static final String BG_PAPER = "/assets/paper.jpg";
    public static final String BG_VIP_MALE = "/assets/vip_male_bg.jpg";
    public static final String BG_VIP_FEMALE = "/assets/vip_female_bg.png";

    public static final String COLOR_0F0715 = "ff0f0715";
    public static final String COLOR_FCE2E2 = "fffce2e2";
    public static final String COLOR_E0F3FF = "ffe0f3ff";

    public static final String BG_VIP_MALE_H = "/assets/vip_male_bg_h.jpg";
    public static final String BG_VIP_FEMALE_H = "/assets/vip_female_bg_h.png";

    /**
     * The tables are anonymous HashMap subclasses filled by instance initializer blocks when the
     * class loads. Here the night key and COLOR_0F0715 get translucent white, and every other key
     * gets translucent black.
     */
    private static final Map<String, String> SHADOW_COLORS = new HashMap<String, String>() {
        {
            put(THEME_NIGHT, "#12FFFFFF");
            put(COLOR_0F0715, "#12FFFFFF");
            put(COLOR_F7DCC1, "#0D000000");
            put(COLOR_DDD9C4, "#0D000000");
            put(BG_VIP_MALE, "#0D000000");
            put(BG_VIP_MALE_H, "#0D000000");
            put(BG_VIP_FEMALE, "#0D000000");
            put(BG_VIP_FEMALE_H, "#0D000000");
            put(COLOR_E2F7E3, "#0D000000");
            put(COLOR_FEFEFE, "#0D000000");
            put(BG_PAPER, "#0D000000");
        }
    };

    /**
     * COLOR_FEFEFE's entry is fully opaque, while every other entry here has partial alpha.
     */
    private static final Map<String, String> OVERLAY_COLORS = new HashMap<String, String>() {
        {
            put(THEME_NIGHT, "#0DFFFFFF");
            put(COLOR_0F0715, "#0DFFFFFF");
            put(COLOR_F7DCC1, "#33FFFFFF");
            put(COLOR_DDD9C4, "#33FFFFFF");
            put(BG_VIP_MALE, "#66FFFFFF");
            put(BG_VIP_MALE_H, "#66FFFFFF");
            put(BG_VIP_FEMALE, "#4DFFFFFF");
            put(BG_VIP_FEMALE_H, "#4DFFFFFF");
            put(COLOR_E2F7E3, "#4DFFFFFF");
            put(COLOR_FEFEFE, "#FFEFEFEF");
            put(BG_PAPER, "#33FFFFFF");
        }
    };

    private static final Map<String, String> TEXT_COLORS = new HashMap<String, String>() {
        {
            put(THEME_NIGHT, "#FF333333");
            put(COLOR_0F0715, "#FF333333");
            put(COLOR_F7DCC1, "#FF4D423C");
            put(COLOR_DDD9C4, "#FF4D423C");
            put(BG_VIP_MALE, "#FF4C5357");
            put(BG_VIP_MALE_H, "#FF4C5357");
            put(BG_VIP_FEMALE, "#FF574C4C");
            put(BG_VIP_FEMALE_H, "#FF574C4C");
            put(COLOR_E2F7E3, "#FF4F574C");
            put(COLOR_FEFEFE, "#FF464646");
            put(BG_PAPER, "#FF4D423C");
        }
    };

    /**
     * Only the two dark keys differ; every other key, and the getter's default, has the same
     * value.
     */
    private static final Map<String, String> ACCENT_COLORS = new HashMap<String, String>() {
        {
            put(THEME_NIGHT, "#FF660022");
            put(COLOR_0F0715, "#FF660022");
            put(COLOR_F7DCC1, "#FFFF0055");
            put(COLOR_DDD9C4, "#FFFF0055");
            put(BG_VIP_MALE, "#FFFF0055");
            put(BG_VIP_MALE_H, "#FFFF0055");
            put(BG_VIP_FEMALE, "#FFFF0055");
            put(BG_VIP_FEMALE_H, "#FFFF0055");
            put(COLOR_E2F7E3, "#FFFF0055");
            put(COLOR_FEFEFE, "#FFFF0055");
            put(BG_PAPER, "#FFFF0055");
        }
    };

    private static final Map<String, String> HINT_COLORS = new HashMap<String, String>() {
        {
            put(THEME_NIGHT, "#FF222222");
            put(COLOR_0F0715, "#FF222222");
            put(COLOR_F7DCC1, "#FF8C817B");
            put(COLOR_DDD9C4, "#FF8C817B");
            put(BG_VIP_MALE, "#FF869299");
            put(BG_VIP_MALE_H, "#FF869299");
            put(BG_VIP_FEMALE, "#FF998686");
            put(BG_VIP_FEMALE_H, "#FF998686");
            put(COLOR_E2F7E3, "#FF8B9986");
            put(COLOR_FEFEFE, "#FF999999");
            put(BG_PAPER, "#FF8C817B");
        }
    };

    private static final Map<String, String> BACKGROUND_COLORS = new HashMap<String, String>() {
        {
            put(THEME_NIGHT, "#FF222222");
            put(COLOR_0F0715, "#FF222222");
            put(COLOR_F7DCC1, "#FFAD9A87");
            put(COLOR_DDD9C4, "#FFAD9A87");
            put(BG_VIP_MALE, "#FFABC2CC");
            put(BG_VIP_MALE_H, "#FFABC2CC");
            put(BG_VIP_FEMALE, "#FFE6C1C6");
            put(BG_VIP_FEMALE_H, "#FFE6C1C6");
            put(COLOR_E2F7E3, "#FFB6D9B8");
            put(COLOR_FEFEFE, "#FFDBD2BC");
            put(BG_PAPER, "#FFAD9A87");

        }
    };

    /**
     * COLOR_F7DCC1, COLOR_DDD9C4 and BG_PAPER share values in most other tables but get three
     * different captions here.
     */
    private static final Map<String, String> CAPTION_COLORS = new HashMap<String, String>() {
        {
            put(THEME_NIGHT, "#FF8D8D8D");
            put(COLOR_0F0715, "#FF8D8D8D");
            put(COLOR_F7DCC1, "#FF7C6C63");
            put(COLOR_DDD9C4, "#FFBBB69B");
            put(BG_VIP_MALE, "#FF799AAE");
            put(BG_VIP_MALE_H, "#FF799AAE");
            put(BG_VIP_FEMALE, "#FFA78585");
            put(BG_VIP_FEMALE_H, "#FFA78585");
            put(COLOR_E2F7E3, "#FF879C7F");
            put(COLOR_FEFEFE, "#FFCCCCCC");
            put(BG_PAPER, "#FF999999");
        }
    };

    /**
     * Values are 0xRRGGBB with the top byte zero, so they carry no alpha; the night key and
     * COLOR_0F0715 map to different values here.
     */
    private static final Map<String, Integer> INT_COLORS = new HashMap<String, Integer>() {
        {
            put(THEME_NIGHT, 0x0E0E0E);
            put(COLOR_0F0715, 0x000000);
            put(COLOR_F7DCC1, 0xF7DCC1);
            put(COLOR_DDD9C4, 0xDDD9C4);
            put(BG_VIP_MALE, 0xB8CFE1);
            put(BG_VIP_MALE_H, 0xB8CFE1);
            put(BG_VIP_FEMALE, 0xFFDCE1);
            put(BG_VIP_FEMALE_H, 0xFFDCE1);
            put(COLOR_E2F7E3, 0xe2f7e3);

            put(COLOR_FEFEFE, 0xFEFEFE);
            put(BG_PAPER, 0xD5C6A7);
        }
    };

    /**
     * Holds "#RRGGBB" strings without alpha. COLOR_0F0715 has no entry and so falls to the
     * "#FEFEFE" default. Some values differ from their key, as COLOR_E2F7E3 yields "#E1F6E3".
     */
    private static final Map<String, String> PAGE_BG_COLORS = new HashMap<String, String>() {
        {
            put(THEME_NIGHT, "#0E0E0E");
            put(COLOR_FEFEFE, "#FEFEFE");
            put(COLOR_E2F7E3, "#E1F6E3");
            put(BG_VIP_MALE, "#E0F2FF");
            put(BG_VIP_MALE_H, "#E0F2FF");
            put(BG_VIP_FEMALE, "#FFDBE3");
            put(BG_VIP_FEMALE_H, "#FFDBE3");
            put(BG_PAPER, "#DACAA9");
            put(COLOR_F7DCC1, "#FDD9C1");
            put(COLOR_DDD9C4, "#DDD9C4");
        }
    };

    /**
     * TextUtils.isEmpty is true for null, so a null name skips the lookup and gets the default;
     * the same guard runs in each table getter below. The default here matches the COLOR_FEFEFE
     * entry.
     */
    public static int getCaptionColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && CAPTION_COLORS.containsKey(skinName)) {
            return Color.parseColor(CAPTION_COLORS.get(skinName));
        }
        return Color.parseColor("#FFCCCCCC");
    }

    public static int getAccentColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && ACCENT_COLORS.containsKey(skinName)) {
            return Color.parseColor(ACCENT_COLORS.get(skinName));
        }
        return Color.parseColor("#FFFF0055");
    }

    /**
     * Uses no table: only the exact "night" name yields 0xff8d8d8d, and every other name, null
     * included, yields 0xff333333.
     */
    public static int getThemeTextColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && THEME_NIGHT.equals(skinName)) {
            return 0xff8d8d8d;
        }
        return 0xff333333;
    }

    /**
     * The default matches the COLOR_FEFEFE entry.
     */
    public static int getTextColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && TEXT_COLORS.containsKey(skinName)) {
            return Color.parseColor(TEXT_COLORS.get(skinName));
        }
        return Color.parseColor("#FF464646");
    }

    /**
     * Returns the string unparsed, leaving parsing to the caller; unknown names get "#FEFEFE".
     */
    public static String getPageBgColor(
            String skinName) {
        if (!TextUtils.isEmpty(skinName) && PAGE_BG_COLORS.containsKey(skinName)) {
            return PAGE_BG_COLORS.get(skinName);
        }
        return "#FEFEFE";
    }


    /**
     * The default equals the COLOR_FEFEFE entry.
     */
    public static int getBackgroundColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && BACKGROUND_COLORS.containsKey(skinName)) {
            return Color.parseColor(BACKGROUND_COLORS.get(skinName));
        }
        return Color.parseColor("#FFDBD2BC");
    }

    /**
     * Returns the boxed Integer from the map; the default 0xffffff also has no alpha byte, like
     * the table values.
     */
    public static Integer getIntColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && INT_COLORS.containsKey(skinName)) {
            return INT_COLORS.get(skinName);
        }
        return 0xffffff;
    }

    /**
     * Unknown names get "#FF999999", the same as the COLOR_FEFEFE entry.
     */
    public static int getHintColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && HINT_COLORS.containsKey(skinName)) {
            return Color.parseColor(HINT_COLORS.get(skinName));
        }
        return Color.parseColor("#FF999999");
    }

    /**
     * The default "#33FFFFFF" matches the COLOR_F7DCC1, COLOR_DDD9C4 and BG_PAPER entries.
     */
    public static int getOverlayColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && OVERLAY_COLORS.containsKey(skinName)) {
            return Color.parseColor(OVERLAY_COLORS.get(skinName));
        }
        return Color.parseColor("#33FFFFFF");
    }

    /**
     * The default matches the translucent black given to every light key.
     */
    public static int getShadowColor(String skinName) {
        if (!TextUtils.isEmpty(skinName) && SHADOW_COLORS.containsKey(skinName)) {
            return Color.parseColor(SHADOW_COLORS.get(skinName));
        }
        return Color.parseColor("#0D000000");
    }
}

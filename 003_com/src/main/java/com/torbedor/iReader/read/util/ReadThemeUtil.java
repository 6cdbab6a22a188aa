/*
 * Maps a reader theme key, which is either a colour-code string or an asset path, to the colours
 * used for the mask, shadow, border, highlight, tip text, subtitle, bottom bar and background.
 * Each getter checks that the key is non-empty and present in its map, then parses the stored
 * "#AARRGGBB" string with Color.parseColor; otherwise it returns a fixed default. Background is
 * offered both as an int and as a hex string, from two separate maps. getTitleColor uses no map
 * and only tells night apart from everything else.
 */
package com.torbedor.iReader.read.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadThemeUtil {

    // 主题标识常量
    public static final String THEME_NIGHT = "night";
    /**
     * Keys are matched by HashMap lookup, so callers must pass these exact strings, case included;
     * "FF0F0715" would miss and get the default.
     */
    public static final String THEME_BLACK = "ff0f0715";  // 黑色主题
    public static final String THEME_BEIGE = "fff7dcc1";  // 米色主题
    public static final String THEME_KHAKI = "ffddd9c4";  // 卡其主题
    public static final String THEME_GREEN = "ffe2f7e3";  // 浅绿主题
    public static final String THEME_WHITE = "fffefefe";  // 白色主题
    /**
     * Asset-path keys share the same maps as the colour keys, so a background image selects its
     * colours just as a plain theme does.
     */
    public static final String PATH_PAPER = "/assets/paper.jpg";  // 稿纸背景
    public static final String PATH_VIP_MALE_BG = "/assets/vip_male_bg.jpg";
    public static final String PATH_VIP_FEMALE_BG = "/assets/vip_female_bg.png";
    public static final String PATH_VIP_MALE_BG_H = "/assets/vip_male_bg_h.jpg";
    public static final String PATH_VIP_FEMALE_BG_H = "/assets/vip_female_bg_h.png";
    // 遮罩颜色映射
    private static final Map<String, String> MASK_COLOR_MAP = new HashMap<String, String>() {{
        put(THEME_NIGHT, "#12FFFFFF");
        put(THEME_BLACK, "#12FFFFFF");
        put(THEME_BEIGE, "#0D000000");
        put(THEME_KHAKI, "#0D000000");
        put(PATH_VIP_MALE_BG, "#0D000000");
        put(PATH_VIP_MALE_BG_H, "#0D000000");
        put(PATH_VIP_FEMALE_BG, "#0D000000");
        put(PATH_VIP_FEMALE_BG_H, "#0D000000");
        put(THEME_GREEN, "#0D000000");
        put(THEME_WHITE, "#0D000000");
        put(PATH_PAPER, "#0D000000");
    }};

    // Alpha颜色映射
    private static final Map<String, String> ALPHA_COLOR_MAP = new HashMap<String, String>() {{
        put(THEME_NIGHT, "#0DFFFFFF");
        put(THEME_BLACK, "#0DFFFFFF");
        put(THEME_BEIGE, "#33FFFFFF");
        put(THEME_KHAKI, "#33FFFFFF");
        put(PATH_VIP_MALE_BG, "#66FFFFFF");
        put(PATH_VIP_MALE_BG_H, "#66FFFFFF");
        put(PATH_VIP_FEMALE_BG, "#4DFFFFFF");
        put(PATH_VIP_FEMALE_BG_H, "#4DFFFFFF");
        put(THEME_GREEN, "#4DFFFFFF");
        put(THEME_WHITE, "#FFEFEFEF");
        put(PATH_PAPER, "#33FFFFFF");
    }};

    // 标题颜色映射
    private static final Map<String, String> TITLE_COLOR_MAP = new HashMap<String, String>() {{
        put(THEME_NIGHT, "#FF333333");
        put(THEME_BLACK, "#FF333333");
        put(THEME_BEIGE, "#FF4D423C");
        put(THEME_KHAKI, "#FF4D423C");
        put(PATH_VIP_MALE_BG, "#FF4C5357");
        put(PATH_VIP_MALE_BG_H, "#FF4C5357");
        put(PATH_VIP_FEMALE_BG, "#FF574C4C");
        put(PATH_VIP_FEMALE_BG_H, "#FF574C4C");
        put(THEME_GREEN, "#FF4F574C");
        put(THEME_WHITE, "#FF464646");
        put(PATH_PAPER, "#FF4D423C");
    }};

    // 高亮颜色映射
    private static final Map<String, String> HIGHLIGHT_COLOR_MAP = new HashMap<String, String>() {{
        put(THEME_NIGHT, "#FF660022");
        put(THEME_BLACK, "#FF660022");
        put(THEME_BEIGE, "#FFFF0055");
        put(THEME_KHAKI, "#FFFF0055");
        put(PATH_VIP_MALE_BG, "#FFFF0055");
        put(PATH_VIP_MALE_BG_H, "#FFFF0055");
        put(PATH_VIP_FEMALE_BG, "#FFFF0055");
        put(PATH_VIP_FEMALE_BG_H, "#FFFF0055");
        put(THEME_GREEN, "#FFFF0055");
        put(THEME_WHITE, "#FFFF0055");
        put(PATH_PAPER, "#FFFF0055");
    }};

    // 提示颜色映射
    private static final Map<String, String> TIP_COLOR_MAP = new HashMap<String, String>() {{
        put(THEME_NIGHT, "#FF222222");
        put(THEME_BLACK, "#FF222222");
        put(THEME_BEIGE, "#FF8C817B");
        put(THEME_KHAKI, "#FF8C817B");
        put(PATH_VIP_MALE_BG, "#FF869299");
        put(PATH_VIP_MALE_BG_H, "#FF869299");
        put(PATH_VIP_FEMALE_BG, "#FF998686");
        put(PATH_VIP_FEMALE_BG_H, "#FF998686");
        put(THEME_GREEN, "#FF8B9986");
        put(THEME_WHITE, "#FF999999");
        put(PATH_PAPER, "#FF8C817B");
    }};

    // 菜单底部颜色映射
    private static final Map<String, String> BOTTOM_BAR_COLOR_MAP = new HashMap<String, String>() {{
        put(THEME_NIGHT, "#FF222222");
        put(THEME_BLACK, "#FF222222");
        put(THEME_BEIGE, "#FFAD9A87");
        put(THEME_KHAKI, "#FFAD9A87");
        put(PATH_VIP_MALE_BG, "#FFABC2CC");
        put(PATH_VIP_MALE_BG_H, "#FFABC2CC");
        put(PATH_VIP_FEMALE_BG, "#FFE6C1C6");
        put(PATH_VIP_FEMALE_BG_H, "#FFE6C1C6");
        put(THEME_GREEN, "#FFB6D9B8");
        put(THEME_WHITE, "#FFDBD2BC");
        put(PATH_PAPER, "#FFAD9A87");
    }};

    // 副标题颜色映射
    private static final Map<String, String> SUBTITLE_COLOR_MAP = new HashMap<String, String>() {{
        put(THEME_NIGHT, "#FF8D8D8D");
        put(THEME_BLACK, "#FF8D8D8D");
        put(THEME_BEIGE, "#FF7C6C63");
        put(THEME_KHAKI, "#FFBBB69B");
        put(PATH_VIP_MALE_BG, "#FF799AAE");
        put(PATH_VIP_MALE_BG_H, "#FF799AAE");
        put(PATH_VIP_FEMALE_BG, "#FFA78585");
        put(PATH_VIP_FEMALE_BG_H, "#FFA78585");
        put(THEME_GREEN, "#FF879C7F");
        put(THEME_WHITE, "#FFCCCCCC");
        put(PATH_PAPER, "#FF999999");
    }};

    // 背景颜色值映射
    private static final Map<String, Integer> BACKGROUND_INT_MAP = new HashMap<String, Integer>() {{
        // Values hold only the 24 RGB bits, so the alpha byte of each int is zero;
        // getBackgroundColorValue returns them unchanged.
        put(THEME_NIGHT, 0x0E0E0E);
        put(THEME_BLACK, 0x000000);
        put(THEME_BEIGE, 0xF7DCC1);
        put(THEME_KHAKI, 0xDDD9C4);
        put(PATH_VIP_MALE_BG, 0xB8CFE1);
        put(PATH_VIP_MALE_BG_H, 0xB8CFE1);
        put(PATH_VIP_FEMALE_BG, 0xFFDCE1);
        put(PATH_VIP_FEMALE_BG_H, 0xFFDCE1);
        put(THEME_GREEN, 0xE2F7E3);
        put(THEME_WHITE, 0xFEFEFE);
        put(PATH_PAPER, 0xD5C6A7);
    }};

    // 背景颜色十六进制映射
    private static final Map<String, String> BACKGROUND_HEX_MAP = new HashMap<String, String>() {{
        put(THEME_NIGHT, "#0E0E0E");
        put(THEME_WHITE, "#FEFEFE");
        put(THEME_GREEN, "#E1F6E3");
        put(PATH_VIP_MALE_BG, "#E0F2FF");
        put(PATH_VIP_MALE_BG_H, "#E0F2FF");
        put(PATH_VIP_FEMALE_BG, "#FFDBE3");
        put(PATH_VIP_FEMALE_BG_H, "#FFDBE3");
        put(PATH_PAPER, "#DACAA9");
        put(THEME_BEIGE, "#FDD9C1");
        put(THEME_KHAKI, "#DDD9C4");
    }};

    // 获取主题对应的颜色值方法
    public static int getMaskColor(String theme) {
        // The containsKey check keeps a null from reaching parseColor; e.g. "night" yields the
        // parsed "#12FFFFFF", while null or "" yields the default below.
        if (!TextUtils.isEmpty(theme) && MASK_COLOR_MAP.containsKey(theme)) {
            return Color.parseColor(MASK_COLOR_MAP.get(theme));
        }
        // Same as the entry used by the light themes and asset paths.
        return Color.parseColor("#0D000000"); // 默认颜色
    }

    public static int getShadowColor(String theme) {
        if (!TextUtils.isEmpty(theme) && ALPHA_COLOR_MAP.containsKey(theme)) {
            return Color.parseColor(ALPHA_COLOR_MAP.get(theme));
        }
        // Matches the beige, khaki and paper entries.
        return Color.parseColor("#33FFFFFF"); // 默认颜色
    }

    public static int getBorderColor(String theme) {
        if (!TextUtils.isEmpty(theme) && TITLE_COLOR_MAP.containsKey(theme)) {
            return Color.parseColor(TITLE_COLOR_MAP.get(theme));
        }
        // Matches THEME_WHITE's entry in TITLE_COLOR_MAP.
        return Color.parseColor("#FF464646"); // 默认颜色
    }

    public static int getHighlightColor(String theme) {
        if (!TextUtils.isEmpty(theme) && HIGHLIGHT_COLOR_MAP.containsKey(theme)) {
            return Color.parseColor(HIGHLIGHT_COLOR_MAP.get(theme));
        }
        // Equal to every entry except night and black, so only those two keys change the result.
        return Color.parseColor("#FFFF0055"); // 默认颜色
    }

    public static int getTipTextColor(String theme) {
        if (!TextUtils.isEmpty(theme) && TIP_COLOR_MAP.containsKey(theme)) {
            return Color.parseColor(TIP_COLOR_MAP.get(theme));
        }
        // Matches THEME_WHITE's entry in TIP_COLOR_MAP.
        return Color.parseColor("#FF999999"); // 默认颜色
    }

    public static int getSubtitleColor(String theme) {
        if (!TextUtils.isEmpty(theme) && SUBTITLE_COLOR_MAP.containsKey(theme)) {
            return Color.parseColor(SUBTITLE_COLOR_MAP.get(theme));
        }
        // Matches THEME_WHITE's entry in SUBTITLE_COLOR_MAP.
        return Color.parseColor("#FFCCCCCC"); // 默认颜色
    }

    public static int getBottomBarColor(String theme) {
        if (!TextUtils.isEmpty(theme) && BOTTOM_BAR_COLOR_MAP.containsKey(theme)) {
            return Color.parseColor(BOTTOM_BAR_COLOR_MAP.get(theme));
        }
        // Matches THEME_WHITE's entry in BOTTOM_BAR_COLOR_MAP.
        return Color.parseColor("#FFDBD2BC"); // 默认颜色
    }

    /**
     * Returns a boxed Integer; the map holds no null values, so the result is never null. The
     * default 0xFFFFFF also has a zero alpha byte.
     */
    public static Integer getBackgroundColorValue(String theme) {
        if (!TextUtils.isEmpty(theme) && BACKGROUND_INT_MAP.containsKey(theme)) {
            return BACKGROUND_INT_MAP.get(theme);
        }
        return 0xFFFFFF; // 默认白色
    }

    /**
     * Returns the stored string unparsed, '#' included; the default equals THEME_WHITE's entry.
     */
    public static String getBackgroundHex(String theme) {
        if (!TextUtils.isEmpty(theme) && BACKGROUND_HEX_MAP.containsKey(theme)) {
            return BACKGROUND_HEX_MAP.get(theme);
        }
        return "#FEFEFE"; // 默认白色
    }

    public static int getTitleColor(String theme) {
        // Only the exact key "night" gets the light grey; THEME_BLACK gets the dark default,
        // although the map-based getters give black the same value as night.
        if (!TextUtils.isEmpty(theme) && THEME_NIGHT.equals(theme)) {
            return 0xFF8D8D8D;
        }
        return 0xFF333333; // 默认深灰色
    }

}

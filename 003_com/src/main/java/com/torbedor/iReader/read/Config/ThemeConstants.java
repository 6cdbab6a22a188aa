/*
 * Gathers string keys for themes and layouts plus a few integer constants, and holds no logic.
 */
package com.torbedor.iReader.read.Config;

/**
 * 主题相关常量
 */
public class ThemeConstants {
    
    // ==================== 主题标识符常量 ==================== //
    
    public static final String THEME_DEFAULT = "theme_default";
    public static final String THEME_PAGER = "theme_pager";
    
    public static final String THEME_VIP_MALE = "theme_vip_male";
    public static final String THEME_VIP_FEMALE = "theme_vip_female";
    /**
     * Theme identifiers are plain strings, so matching against them is exact and case-sensitive.
     */
    public static final String THEME_BG_EYE_CARE = "theme_bg_huyan";
    public static final String THEME_BG_NIGHT7 = "theme_bg_yejian7";
    
    public static final String THEME_BG_1 = "theme_bg1";
    public static final String THEME_BG_2 = "theme_bg2";
    public static final String THEME_BG_3 = "theme_bg3";
    public static final String THEME_BG_DARK = "theme_bg_dark";
    public static final String THEME_BG_YELLOW = "theme_bg_yellow";
    public static final String THEME_BG_GREEN = "theme_bg_green";
    public static final String THEME_BG_BROWN = "theme_bg_brown";
    
    // ==================== 布局类型常量 ==================== //
    
    public static final String LAYOUT_PHONE35_CHUBAN = "theme_layout_phone35_chuban";
    public static final String LAYOUT_PAD70_CHUBAN = "theme_layout_pad70_chuban";
    public static final String LAYOUT_PAD100_CHUBAN = "theme_layout_pad100_chuban";
    
    /**
     * These repeat the exact strings of THEME_VIP_MALE, THEME_VIP_FEMALE and the three layout
     * keys, so either name compares equal.
     */
    public static final String THEME_VIP_MALE_ALT = "theme_vip_male";
    public static final String THEME_VIP_FEMALE_ALT = "theme_vip_female";
    public static final String LAYOUT_PHONE35_CHUBAN_ALT = "theme_layout_phone35_chuban";
    public static final String LAYOUT_PAD70_CHUBAN_ALT = "theme_layout_pad70_chuban";
    public static final String LAYOUT_PAD100_CHUBAN_ALT = "theme_layout_pad100_chuban";
    
    /**
     * MAX_PROGRESS divided by STEP_SIZE gives 100 steps.
     */
    public static final int MAX_PROGRESS = 100;
    public static final int STEP_SIZE = 1;
    
    /**
     * Three rows of four columns give twelve cells.
     */
    public static final int ROW_COUNT = 3;
    public static final int COLUMN_COUNT = 4;
    public static final int PADDING_DP = 10;
    public static final int MARGIN_DP = 10;
    
    public static final int TEXT_SIZE_DP = 12;
    public static final int LINE_LIMIT = 15;
}

/*
 * Names the string keys used for reading themes and layout presets, plus a few shared numeric
 * constants. Several pairs hold equal values and so compare equal: vipMaleTheme and
 * vipMaleThemeAlt, vipFemaleTheme and vipFemaleThemeAlt, each ChubanLayoutTheme and its matching
 * ChubanLayoutKey, and layoutTypeTen and layoutTypeTenAlt. Config_Read_Theme.getThemeColors has
 * cases for defaultTheme, nightBgTheme7, yellowBgTheme, greenBgDevTheme, and both VIP themes.
 */
package com.torbedor.iReader.read.Config;

public class ThemeKeys {

	public static final String defaultTheme = "theme_default";

	/**
	 * theme_bg1 to theme_bg3 have no case in getThemeColors, so that lookup returns null for them.
	 * The same holds for the huyan, dark and brown backgrounds and for pagerTheme.
	 */
	public static final String bgTheme1 = "theme_bg1";

    public static final String bgTheme2 = "theme_bg2";

    public static final String bgTheme3= "theme_bg3";

    public static final String nightBgTheme7 = "theme_bg_yejian7";

    public static final String yellowBgTheme = "theme_bg_yellow";

    public static final String vipMaleTheme = "theme_vip_male";
    public static final String vipMaleThemeAlt = "theme_vip_male";

    public static final String vipFemaleTheme = "theme_vip_female";
    public static final String vipFemaleThemeAlt = "theme_vip_female";

    public static final String greenBgDevTheme = "theme_bg_green";
    public static final String eyeCareBgTheme = "theme_bg_huyan";
    public static final String darkBgTheme = "theme_bg_dark";
    public static final String brownBgTheme = "theme_bg_brown";

    public static final String pagerTheme="theme_pager";

    public static final String phone35ChubanLayoutTheme="theme_layout_phone35_chuban";
    public static final String pad70ChubanLayoutTheme="theme_layout_pad70_chuban";
    public static final String pad100ChubanLayoutTheme="theme_layout_pad100_chuban";

    /**
     * These strings equal the ChubanLayoutTheme constants above, so either constant matches the
     * same stored value.
     */
    public static final String phone35ChubanLayoutKey="theme_layout_phone35_chuban";
    public static final String pad70ChubanLayoutKey="theme_layout_pad70_chuban";
    public static final String pad100ChubanLayoutKey="theme_layout_pad100_chuban";

    public static final int layoutTypeOne=1;
    public static final int layoutTypeTen=10;
    public static final int layoutTypeTenAlt=10;
    public static final int layoutTypeThree=3;

    public static final int defaultFontSize=12;
    public static final int pageGroupSize=4;

    public static final int menuItemCount=15;

    public static final int maxProgress=100;

}

/*
 * Loads a reading-page theme from a named SharedPreferences file into public fields, and writes
 * later changes back to that file. load() builds an instance, binds the preferences, then reads
 * each key with a fallback value. A font or background color missing from its accepted list is
 * replaced with a fixed default, and the shared "file_internal_theme_ver" setting is set to 0.
 * Each setter updates its field and then persists the same value through Util.setSetting, under
 * the key that load reads. getThemeColors is a separate static lookup from a theme name to a color
 * pair.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * 阅读页主题
 */
public class Config_Read_Theme
{
	public String dayThemeName;
	public String defaultThemeName;
	public int themeIndex;
	public int dayBgColor;
	public int dayFontColor;
    public String dayThumb;
	public boolean dayUseBgImg;
	public boolean nightMode;
	public boolean privilegeStatus;
	// 加载时认可的文字颜色，其它值会被改为默认
	private static final ArrayList mDayFontColor = new ArrayList<Integer>() {
		{
			add(0xFF464646);
			add(0xFF3A342B);
			add(0xFF2F332F);
			add(0xFF332E2E);
			add(0xFF2E3133);
			add(0xFF33302E);
			add(0xFF8D8D8D);
			add(0xFF472D0A);
        }
	};
	// 加载时认可的背景色，其它值会被改为默认
	private static final ArrayList mDayBgColor = new ArrayList<Integer>(){
		{
			add(0xFFF5F5F5);
			add(0xFFD2C5A2);
			add(0xFFE2F7E3);
			add(0xFFFFDCE1);
			add(0xFFB0CDE0);
			add(0xFFF7DCC1);
			add(0xFF0E0E0E);
			add(0xFFDDD9C4);
        }
	};
	public String dayBgImgPath;
	public String bgImgPathHori;//横竖屏背景图
	public String dayFontFamily;
	public int dayInfoFontColor;
	public int dayInfoBgColor;
	public String dayInfoFontFamily;
	/**
	 * Bound by setPreferences, which load calls before reading anything. Every setter writes
	 * through this object.
	 */
	private SharedPreferences prefs;

	private Config_Read_Theme()
	{
	}

	public static int[] getThemeColors(String theme){
        if (theme == null){
            return null;
        }
        switch (theme){
            case "theme_default":
                return new int[]{0xfff5f5f5, 0xff000000};
            case "@string/bgdefault":
                return new int[]{0xfff5f5f5, 0xff000000};
            case "@string/bgyellow":
                return new int[]{0xffe8e3ce, 0xff000000};
			case "@string/bggreen":
				return new int[]{0xffe1f6e3, 0xff000000};
			case "theme_bg_green":
				return new int[]{0xffe1f6e3, 0xff000000};
			case "夜间1":
				return new int[]{0xff111111, 0xd8ffffff};
			case "theme_bg_yejian7":
				return new int[]{0xff111111, 0xd8ffffff};
			case "theme_bg_yellow":
				return new int[]{0xffe8e3ce, 0xff000000};
			case "@string/vip_male":
				return new int[]{0xffe0f3ff, 0xff000000};
			case "@string/vip_female":
				return new int[]{0xfffce2e2, 0xff000000};
			case "theme_vip_male":
				return new int[]{0xffe0f3ff, 0xff000000};
			case "theme_vip_female":
				return new int[]{0xfffce2e2, 0xff000000};
			default:
				LOG.D("default_parameters", "未匹配到主题：" + theme + "，使用默认颜色");
                return null;
        }
    }

	public static final Config_Read_Theme load(String themeXmlFileName)
	{
		Config_Read_Theme f = new Config_Read_Theme();
		SharedPreferences prefs = APP.getAppContext().getSharedPreferences(themeXmlFileName, APP.getPreferenceMode());
		f.setPreferences(prefs);
		// The stored name, or "@string/custom" when the key is missing, is resolved through
		// APP.getString, with the raw name as the fallback.
		String themeName = prefs.getString("DayThemeName", "@string/custom");
		f.dayThemeName = APP.getString(themeName, themeName);
		f.dayThumb = prefs.getString("DayThumb", null);

		// The fallback 0xFF000000 is not in mDayFontColor. So a missing key also takes the reset
		// branch below and zeroes the theme version.
		f.dayFontColor = prefs.getInt("DayFontColor", 0xFF000000);

		if (!isDayFontColor(f.dayFontColor)) {
			if (PluginRely.isDebuggable()) {
				LOG.D("theme_load", "读取阅读页主题配置：" + themeXmlFileName + ".xml 文字颜色是：" + f.dayFontColor + "颜色异常，强制改为默认");
			}
			// The corrected value is kept only in this object. The preference file still holds the
			// rejected color until setDayFontColor is called.
			f.dayFontColor = 0xFF000000;
			SPHelper.getInstance().setInt("file_internal_theme_ver", 0);
		}
		// The fallback 0xFFFFFAFA is not in mDayBgColor either. A missing key therefore ends as
		// 0xfff5f5f5 and also zeroes the theme version.
		f.dayBgColor = prefs.getInt("DayBgColor", 0xFFFFFAFA);
		if (!isDayBgColor(f.dayBgColor)) {
			if (PluginRely.isDebuggable()) {
				LOG.D("theme_load", "读取阅读页主题配置：" + themeXmlFileName + ".xml  背景色是：" + f.dayBgColor + "颜色异常，强制改为默认");
			}
			f.dayBgColor = 0xfff5f5f5;
			SPHelper.getInstance().setInt("file_internal_theme_ver", 0);
		}
		if (PluginRely.isDebuggable()){
			LOG.D("theme_load", "读取阅读页主题配置：" + themeXmlFileName + ".xml  文字颜色是：" + f.dayFontColor + "背景色是：" + f.dayBgColor );
		}
		f.dayUseBgImg = prefs.getBoolean("DayUseBgImg", false);
		f.nightMode = prefs.getBoolean("NightMode", false);
		f.privilegeStatus = prefs.getBoolean("privilegeStatus", false);
		f.dayBgImgPath = prefs.getString("DayBgImgPath", null);
		f.bgImgPathHori = (prefs.getString("BGImgPathHori", null));
		// When no separate landscape image is stored, the portrait path is reused, and that path
		// may itself be null.
		if (f.bgImgPathHori == null) {
			LOG.E("lyy_theme_setConfigBg", themeXmlFileName + " theme.mThemeName is " + f.dayThemeName + " 横竖屏相同背景图--" + f.dayBgImgPath);
			f.bgImgPathHori = f.dayBgImgPath;
		}
		f.dayFontFamily = prefs.getString("DayFontFamily", null);
		f.dayInfoFontColor = prefs.getInt("DayInfoFontColor", 0xFF000000);
		// A fallback of 0 is fully transparent in ARGB.
		f.dayInfoBgColor = prefs.getInt("DayInfoBgColor", 0);
		f.dayInfoFontFamily = prefs.getString("DayInfoFontFamily", null);

		return f;
	}
	/**
	 * Util.isEmpty guards against an empty list, in which case no color is accepted. With the
	 * eight entries above, the result is a plain membership test.
	 */
	private static boolean isDayFontColor(int dayFontColor){
		if (!Util.isEmpty(mDayFontColor)){
			return mDayFontColor.contains(dayFontColor);
		}
		return false;
	}

	private static boolean isDayBgColor(int dayBgColor){
		if (!Util.isEmpty(mDayBgColor)){
			return mDayBgColor.contains(dayBgColor);
		}
		return false;
	}
	public void setDayFontFamily(String dayFontFamily)
	{
		this.dayFontFamily = dayFontFamily;
		Util.setSetting(prefs, "DayFontFamily", dayFontFamily);
	}
	
	public void setPrivilegeStatus(boolean privilegeStatus)
	{
		this.privilegeStatus = privilegeStatus;
		Util.setSetting(prefs, "privilegeStatus", privilegeStatus);
	}
	
	/**
	 * Must run before any setter. Otherwise the setters write to whatever preferences were bound
	 * before, or to none.
	 */
	public void setPreferences(SharedPreferences prefs)
	{
		this.prefs = prefs;
	}

	public void setDayInfoFontFamily(String dayInfoFontFamily)
	{
		this.dayInfoFontFamily = dayInfoFontFamily;
		Util.setSetting(prefs, "DayInfoFontFamily", dayInfoFontFamily);
	}
	
	public void setDayBgImgPath(String dayBgImgPath)
	{
		this.dayBgImgPath = dayBgImgPath;
		Util.setSetting(prefs, "DayBgImgPath", dayBgImgPath);
	}
	
	public void setDayInfoFontColor(int dayInfoFontColor)
	{
		this.dayInfoFontColor = dayInfoFontColor;
		Util.setSetting(prefs, "DayInfoFontColor", dayInfoFontColor);
	}
	
	public void setDayInfoBgColor(int dayInfoBgColor)
	{
		this.dayInfoBgColor = dayInfoBgColor;
		Util.setSetting(prefs, "DayInfoBgColor", dayInfoBgColor);
	}
	public void setBgImgPathHori(String bgImgPathHori) {
		this.bgImgPathHori = bgImgPathHori;
		Util.setSetting(prefs, "BGImgPathHori", bgImgPathHori);
	}
	
	/**
	 * The value is not checked against mDayFontColor here. A color outside that list is saved, but
	 * it is replaced again on the next load.
	 */
	public void setDayFontColor(int dayFontColor)
	{
		this.dayFontColor = dayFontColor;
		Util.setSetting(prefs, "DayFontColor", dayFontColor);
	}
	
	public void setDayThumb(String dayThumb)
    {
        this.dayThumb = dayThumb;
        Util.setSetting(prefs, "DayThumb", dayThumb);
    }
	
	public void setDayUseBgImg(boolean dayUseBgImg)
	{
		this.dayUseBgImg = dayUseBgImg;
		Util.setSetting(prefs, "DayUseBgImg", dayUseBgImg);
	}
	
	/**
	 * As with the font color, an unlisted background is stored as given and only corrected on the
	 * next load.
	 */
	public void setDayBgColor(int dayBgColor)
	{
		this.dayBgColor = dayBgColor;
		Util.setSetting(prefs, "DayBgColor", dayBgColor);
	}
	
	public void setDayThemeName(String dayThemeName)
	{
		this.dayThemeName = dayThemeName;
		Util.setSetting(prefs, "DayThemeName", dayThemeName);
	}
	
}

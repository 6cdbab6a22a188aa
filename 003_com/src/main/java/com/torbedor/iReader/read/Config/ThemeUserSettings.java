/*
 * Keeps the user's last theme customizations in the fixed theme_user_last preferences file. The
 * constructor fills every numeric field with -1 and the flags with false. load then reads each key
 * using those values as fallbacks, so an absent key leaves the sentinel in place. Setters update
 * the field and write one key, and hasPaddingTop and hasDayOverrides test the sentinels.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ThemeUserSettings {

	public float paddingTop;

	public float paddingLeft;

	private SharedPreferences prefs;

	public float lineSpace;

	public float sectSpace;
	public int fontColor;
	public boolean dayUseBgImg;
	public boolean privilegeStatus;
	public String dayBgImgPath;
	public String bgImgPathHori;

	public int dayBgColor;

	/**
	 * Sentinel meaning not set; a stored -1 cannot be told apart from having no value.
	 */
	private static final int UNSET_INT = -1;

	private static final float UNSET_FLOAT = -1.0F;

	private ThemeUserSettings()
	{
		paddingTop = UNSET_FLOAT;
		paddingLeft = UNSET_FLOAT;
		lineSpace = UNSET_FLOAT;
		sectSpace = UNSET_FLOAT;
		fontColor = UNSET_INT;
		dayUseBgImg = false;
		privilegeStatus = false;
		dayBgColor = UNSET_INT;
		// Binds the file that the setters write to; load opens the same file again to read.
		prefs = APP.getAppContext().getSharedPreferences("theme_user_last", APP.getPreferenceMode());
	}

	public static ThemeUserSettings load()
	{
		ThemeUserSettings settings = new ThemeUserSettings();
		SharedPreferences prefers = APP.getAppContext().getSharedPreferences("theme_user_last", APP.getPreferenceMode());
		settings.paddingTop = prefers.getFloat("PaddingTop", settings.paddingTop);
		settings.paddingLeft = prefers.getFloat("PaddingLeft", settings.paddingLeft);
		settings.lineSpace = prefers.getFloat("LineSpace", settings.lineSpace);
		settings.sectSpace = prefers.getFloat("SectSpace", settings.sectSpace);
		settings.fontColor = prefers.getInt("FontColor", settings.fontColor);
		settings.dayBgColor = prefers.getInt("DayBgColor", settings.dayBgColor);
		settings.dayUseBgImg = prefers.getBoolean("DayUseBgImg", settings.dayUseBgImg);
		// This key starts lowercase, unlike the others, and setPrivilegeStatus writes the same
		// spelling.
		settings.privilegeStatus = prefers.getBoolean("privilegeStatus", settings.privilegeStatus);
		// The string fields get no constructor value, so missing paths stay null.
		settings.dayBgImgPath = prefers.getString("DayBgImgPath", settings.dayBgImgPath);
		settings.bgImgPathHori = prefers.getString("BGImgPathHori", settings.bgImgPathHori);
		return settings;
	}

	/**
	 * Each setter touches only this instance's field and its single named key.
	 */
	public void setDayBgImgPath(String value)
	{
		dayBgImgPath = value;
		Util.setSetting(prefs, "DayBgImgPath", value);
	}

	public void setFontColor(int value)
	{
		fontColor = value;
		Util.setSetting(prefs, "FontColor", value);
	}

	public void setBgImgPathHori(String value)
	{
		bgImgPathHori = value;
		Util.setSetting(prefs, "BGImgPathHori", value);
	}

	public void setDayBgColor(int value)
	{
		dayBgColor = value;
		Util.setSetting(prefs, "DayBgColor", value);
	}

	public void setLineSpace(float value)
	{
		lineSpace = value;
		Util.setSetting(prefs, "LineSpace", value);
	}

	public void setPaddingLeft(float value)
	{
		paddingLeft = value;
		Util.setSetting(prefs, "PaddingLeft", value);
	}

	public void setPrivilegeStatus(boolean value)
	{
		privilegeStatus = value;
		Util.setSetting(prefs, "privilegeStatus", value);
	}

	/**
	 * True if either color was set or the background image flag is on; with both colors at -1 and
	 * the flag false, it returns false.
	 */
	public boolean hasDayOverrides()
	{
		return fontColor != UNSET_INT || dayBgColor != UNSET_INT || dayUseBgImg;
	}

	public void setSectSpace(float value)
	{
		sectSpace = value;
		Util.setSetting(prefs, "SectSpace", value);
	}

	public void setDayUseBgImg(boolean value)
	{
		dayUseBgImg = value;
		Util.setSetting(prefs, "DayUseBgImg", value);
	}

	public boolean hasPaddingTop()
	{
		// Only an exact -1.0 counts as unset, so a stored 0.0 is a real value.
		return paddingTop != UNSET_FLOAT;
	}

	public void setPaddingTop(float value)
	{
		paddingTop = value;
		Util.setSetting(prefs, "PaddingTop", value);
	}

}

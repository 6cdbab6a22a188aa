/*
 * Keeps the user's last theme overrides in the preference file "theme_user_last". The numeric
 * fields start at -1, meaning "not changed". load reads each key with the field's initial value as
 * its fallback, so a missing key leaves -1, false or null in place. hasPaddingTop and
 * hasCustomColors test against those starting values. Each setter updates its field and then
 * persists it under the key that load reads.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class UserThemeSettings {
	private static final float unsetFloat = -1;//没有修改的情况
	/**
	 * As an ARGB int, -1 is 0xFFFFFFFF, so a stored opaque white is indistinguishable from "not
	 * changed".
	 */
	private static final int unsetInt = -1;//没有修改的情况
	public float paddingTop = unsetFloat;
	public float paddingLeft = unsetFloat;
	public float lineSpace = unsetFloat;
	public float sectSpace = unsetFloat;
	public int fontColor = unsetInt;
	public int dayBgColor = unsetInt;
	public boolean dayUseBgImg = false;//使用背景图片
	public boolean privilegeStatus = false;
	public String bgImgPath;
	public String bgImgPathHori;//横竖屏背景图

	/**
	 * The field initializer binds this instance to the same file that load reads through its own
	 * local variable. That is why setters work on instances returned by load.
	 */
	private SharedPreferences prefs = APP.getAppContext().getSharedPreferences("theme_user_last", APP.getPreferenceMode());

	private UserThemeSettings()
	{
	}

	public static UserThemeSettings load()
	{
		UserThemeSettings theme = new UserThemeSettings();
		SharedPreferences prefs = APP.getAppContext().getSharedPreferences("theme_user_last", APP.getPreferenceMode());
		// For example, with no "PaddingTop" entry, the value stays -1 and hasPaddingTop() returns
		// false.
		theme.paddingTop = prefs.getFloat("PaddingTop", theme.paddingTop);
		theme.paddingLeft = prefs.getFloat("PaddingLeft", theme.paddingLeft);
		theme.lineSpace = prefs.getFloat("LineSpace", theme.lineSpace);
		theme.sectSpace = prefs.getFloat("SectSpace", theme.sectSpace);
		theme.fontColor = prefs.getInt("FontColor", theme.fontColor);
		theme.dayBgColor = prefs.getInt("DayBgColor", theme.dayBgColor);
		theme.dayUseBgImg = prefs.getBoolean("DayUseBgImg", theme.dayUseBgImg);
		theme.privilegeStatus = prefs.getBoolean("privilegeStatus", theme.privilegeStatus);
		theme.bgImgPath = prefs.getString("DayBgImgPath", theme.bgImgPath);
		theme.bgImgPathHori = prefs.getString("BGImgPathHori", theme.bgImgPathHori);
		return theme;
	}
	public boolean hasPaddingTop()
	{
		// Exact float comparison against -1. A stored -1f is therefore also reported as unset.
		return paddingTop != unsetFloat;
	}
	public void setBgImgPathHori(String bgImgPathHori) {
		this.bgImgPathHori = bgImgPathHori;
		Util.setSetting(prefs, "BGImgPathHori", bgImgPathHori);
	}
	public void setDayUseBgImg(boolean dayUseBgImg)
	{
		this.dayUseBgImg = dayUseBgImg;
		Util.setSetting(prefs, "DayUseBgImg", dayUseBgImg);
	}
	
	public void setSectSpace(float sectSpace)
	{
		this.sectSpace = sectSpace;
		Util.setSetting(prefs, "SectSpace", sectSpace);
	}
	
	public void setLineSpace(float lineSpace)
	{
		this.lineSpace = lineSpace;
		Util.setSetting(prefs, "LineSpace", lineSpace);
	}
	
	public void setPaddingTop(float paddingTop)
	{
		this.paddingTop = paddingTop;
		Util.setSetting(prefs, "PaddingTop", paddingTop);
	}
	
	public void setPaddingLeft(float paddingLeft)
	{
		this.paddingLeft = paddingLeft;
		Util.setSetting(prefs, "PaddingLeft", paddingLeft);
	}
	
	public void setPrivilegeStatus(boolean privilegeStatus)
	{
		this.privilegeStatus = privilegeStatus;
		Util.setSetting(prefs, "privilegeStatus", privilegeStatus);
	}
	
	public void setFontColor(int fontColor)
	{
		this.fontColor = fontColor;
		Util.setSetting(prefs, "FontColor", fontColor);
	}
	
	public void setDayBgColor(int dayBgColor)
	{
		this.dayBgColor = dayBgColor;
		Util.setSetting(prefs, "DayBgColor", dayBgColor);
	}
	
	public boolean hasCustomColors()
	{
		// True if a font color or background color has been set, or if a background image is
		// enabled. For example, an instance with only paddingLeft saved returns false.
		return this.fontColor != unsetInt || this.dayBgColor != unsetInt || this.dayUseBgImg;
	}
	
	/**
	 * Saves under "DayBgImgPath", the same key that load reads into bgImgPath.
	 */
	public void setDayBgImgPath(String bgImgPath)
	{
		this.bgImgPath = bgImgPath;
		Util.setSetting(prefs, "DayBgImgPath", bgImgPath);
	}
	
}

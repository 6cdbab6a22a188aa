/*
 * Loads a reading layout style (line spacing, section spacing, first-line indent) from a named
 * preference file, and persists edits through setters. load runs the private constructor first.
 * The constructor sets the static scale fields from DeviceInfor.getScreenInch(). load then uses
 * sectSpaceDefault and sectSpaceScale as the fallbacks for LineSpace and SectSpace, so the
 * defaults depend on the device. The public static scales are shared by all instances and are
 * rewritten every time one is built.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

/**
 * 阅读页排版样式
 */
public class LayoutStyle {
	public String styleThumb;
	public String styleName;
	public float lineSpace;
	public float sectSpace;
	public float indentChar;
	private SharedPreferences prefs;
	private static final float minPaddingScale = 0.1f;

	private static final float minLineScale = 0.1f;
	/**
	 * Mutable and static, so the latest constructor call decides the value seen by every caller.
	 */
	public static float smallPaddingScale = 0.1f;
	public static float fontScale = 1.0f;
	public static float paddingScale = 0.3f;
	public static float lineSpaceScale = 1.2f;

	private static final float smallLineScale = 0.22f;
	private static final float largeLineScale = 1.2f;
	private static final float baseScale = 1.0f;
	// LineSpace 的默认值，随屏幕尺寸变化
	private static float sectSpaceDefault = 0.22f;
	// SectSpace 的默认值，随屏幕尺寸变化
	private static float sectSpaceScale = 0.5f;


	private static final float halfScale = 0.5f;
	private static final float minScale = 0.1f;
	private static final float thirdScale = 0.3f;

	private static final float mediumPaddingScale = 0.3f;
	private static final float halfScaleAlt = 0.5f;
	private static final float baseScaleAlt = 1.0f;
	private static final float largeLineScaleAlt = 1.2f;
	private static final float baseScaleWide = 1.0f;
	private static final float lineSpaceLarge = 1.2f;
	private static final float smallIndentScale = 0.22f;
	private static final float thirdScaleAlt = thirdScale;
	private static final float fourthScale = 0.4f;

	private static final float eightScale = 0.8f;


	public static LayoutStyle load(String styleXmlFileName)
	{
		LayoutStyle f = new LayoutStyle();
		SharedPreferences prefs = APP.getAppContext().getSharedPreferences(styleXmlFileName, APP.getPreferenceMode());
		f.setPreferences(prefs);
		String styleName = prefs.getString("StyleName", "@string/custom");
		f.styleName = APP.getString(styleName, styleName);
		f.styleThumb = prefs.getString("StyleThumb", null);
		// For example, with no stored value, LineSpace reads 0.22 on most screens and 0.4 on TEN.
		f.lineSpace = prefs.getFloat("LineSpace", sectSpaceDefault);
		// For example, with no stored value, SectSpace reads 0.5 on most screens and 1.0 on TEN.
		f.sectSpace = prefs.getFloat("SectSpace", sectSpaceScale);
		f.indentChar = prefs.getFloat("IndentChar", 2.0f);
		return f;
	}
	
	private LayoutStyle()
	{
		// THREE to SIX and the default branch assign identical values. SEVEN differs only in
		// fontScale, which is 0.8. TEN differs only in sectSpaceDefault (0.4) and sectSpaceScale
		// (1.0).
		switch (DeviceInfor.getScreenInch()){
			case THREE:
			case FOUR:
			case FIVE:
			case SIX:
				sectSpaceDefault = smallIndentScale;
				sectSpaceScale = halfScale;
				smallPaddingScale = minPaddingScale;
				fontScale = baseScale;
				paddingScale = thirdScale;
				lineSpaceScale = lineSpaceLarge;
				break;
			case SEVEN:
				sectSpaceDefault = smallIndentScale;
				sectSpaceScale = halfScale;
				smallPaddingScale = minPaddingScale;
				fontScale = eightScale;
				paddingScale = thirdScale;
				lineSpaceScale = lineSpaceLarge;
				break;
			case TEN:
				sectSpaceDefault = fourthScale;
				sectSpaceScale = baseScale;
				smallPaddingScale = minPaddingScale;
				fontScale = baseScale;
				paddingScale = thirdScale;
				lineSpaceScale = lineSpaceLarge;
				break;
			default:
				sectSpaceDefault = smallIndentScale;
				sectSpaceScale = halfScale;
				smallPaddingScale = minPaddingScale;
				fontScale = baseScale;
				paddingScale = thirdScale;
				lineSpaceScale = lineSpaceLarge;
				break;
		}

	}
	
	/**
	 * Private, so only load binds the preferences. Every setter below depends on that.
	 */
	private void setPreferences(SharedPreferences prefs)
	{
		this.prefs = prefs;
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
	
	public void setIndentChar(float indentChar)
	{
		this.indentChar = indentChar;
		Util.setSetting(prefs, "IndentChar", indentChar);
	}
	
}

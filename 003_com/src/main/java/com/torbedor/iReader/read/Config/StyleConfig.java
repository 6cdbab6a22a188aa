/*
 * Loads text spacing settings from a named SharedPreferences file and persists edits to them. The
 * private constructor sets shared static spacing defaults for the device's screen size class, and
 * load uses two of them as fallbacks for missing keys. Each setter updates its field and writes
 * the same key back through the bound preferences.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

public class StyleConfig {

	public String styleName;

	public String styleThumb;

	public float lineSpace;

	public float sectSpace;

	public float indentChar;

	private SharedPreferences prefs;

	/**
	 * Fallback line and section spacing for load; each construction resets them for the screen
	 * size.
	 */
	private static float lineSpaceDefault = 0.22F;

	private static float sectSpaceDefault = 0.5F;

	public static float lineSpaceStandard = 0.3F;

	public static float lineSpaceTall = 1.2F;

	private static final float sectSpaceSmall = 0.3F;

	private static final float lineSpaceBase = 1.2F;

	public static float defaultScale = 0.1F;

	/**
	 * Public, and reset on every construction: 0.8 on seven inch screens and 1.0 otherwise.
	 */
	public static float paddingScale = 1.0F;

	private static final float indentUnit = 1.0F;

	private static final float indentDefault = 0.5F;

	private static final float minRatio = 0.1F;

	private static final float maxRatio = 1.0F;

	private static final float sectSpaceLarge = 0.3F;

	private final static float lineSpaceCompact = 0.22F;

	private final static float lineSpaceLoose = 1.2F;

	private final static float paraSpaceTiny = 0.1F;

	private final static float paraSpaceBase = 0.4F;

	private final static float paraSpaceHalf = 0.5F;

	private final static float paraSpaceMin = 0.1F;

	private final static float paraSpaceHigh = 0.8F;

	private final static float paraSpaceSmall = 0.3F;

	private final static float lineSpaceWide = 1.2F;

	private final static float lineSpaceMinimal = 0.22F;

	private final static float paraSpaceUnit = 1.0F;

	private StyleConfig()
	{
		// Only ten inch screens change the load fallbacks, raising line spacing from 0.22 to 0.4
		// and section spacing from 0.5 to 1.0.
		switch (DeviceInfor.getScreenInch()) {
			case THREE:
			case FOUR:
			case FIVE:
			case SIX:
			default:
				lineSpaceDefault = 0.22F;
				sectSpaceDefault = 0.5F;
				defaultScale = 0.1F;
				paddingScale = 1.0F;
				lineSpaceStandard = 0.3F;
				lineSpaceTall = 1.2F;
				break;
			case SEVEN:
				lineSpaceDefault = 0.22F;
				sectSpaceDefault = 0.5F;
				defaultScale = 0.1F;
				paddingScale = 0.8F;
				lineSpaceStandard = 0.3F;
				lineSpaceTall = 1.2F;
				break;
			case TEN:
				lineSpaceDefault = 0.4F;
				sectSpaceDefault = 1.0F;
				defaultScale = 0.1F;
				paddingScale = 1.0F;
				lineSpaceStandard = 0.3F;
				lineSpaceTall = 1.2F;
				break;
		}
	}

	private void bindPreferences(SharedPreferences prefers)
	{
		prefs = prefers;
	}

	public static StyleConfig load(String prefsName)
	{
		// Constructing first is required because the constructor sets the static fallbacks read
		// below.
		StyleConfig styleConfig = new StyleConfig();
		SharedPreferences prefers = APP.getAppContext().getSharedPreferences(prefsName, APP.getPreferenceMode());
		styleConfig.bindPreferences(prefers);
		String name = prefers.getString("StyleName", "@string/custom");
		// The stored name, or the resource-style default, is passed to APP.getString together with
		// itself as the fallback.
		styleConfig.styleName = APP.getString(name, name);
		styleConfig.styleThumb = prefers.getString("StyleThumb", null);
		styleConfig.lineSpace = prefers.getFloat("LineSpace", lineSpaceDefault);
		styleConfig.sectSpace = prefers.getFloat("SectSpace", sectSpaceDefault);
		// Indent falls back to a fixed 2.0 on every screen size.
		styleConfig.indentChar = prefers.getFloat("IndentChar", 2.0F);
		return styleConfig;
	}

	/**
	 * Each setter changes only this instance and the shared preferences file, not other
	 * StyleConfig objects already loaded.
	 */
	public void setLineSpace(float value)
	{
		lineSpace = value;
		Util.setSetting(prefs, "LineSpace", value);
	}

	public void setSectSpace(float value)
	{
		sectSpace = value;
		Util.setSetting(prefs, "SectSpace", value);
	}

	public void setIndentChar(float value)
	{
		indentChar = value;
		Util.setSetting(prefs, "IndentChar", value);
	}

}

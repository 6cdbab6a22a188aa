/*
 * Picks reader font sizes as fractions of an inch. Each size getter returns getDefaultFontSize
 * when ShelfManager.useDeviceFontSize is true, and otherwise a fixed value; the medium and large
 * values depend on the vertical dpi. getDefaultFontSize converts a fixed dp size to pixels, trims
 * it on dense screens and converts the result to inches.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class FontSizeHelper {

	private static final float fontSizeNarrow = 0.1601F;

	private static final float fontSizeWide = 0.185F;

	private static final float fontSizeDense = 0.1829F;

	private static final float fontSizeLargeBase = 0.2076F;

	private static final float fontSizeCompact = 0.1456F;

	/**
	 * Base size in dp that getDefaultFontSize converts to pixels before the density trim.
	 */
	private final static float DEFAULT_DP_SIZE = 23.0F;

	private static final float fontSizeHuge = 0.2436F;

	private static final float fontSizeStandard = 0.1776F;

	private static final float fontSizeFallback = 0.1506F;

	public static float getFontSizeSmall()
	{
		if (ShelfManager.useDeviceFontSize())
			return getDefaultFontSize();
		else
			return 0.1506F;
	}

	public static float getFontSizeMedium()
	{
		if (ShelfManager.useDeviceFontSize()) {
			return getDefaultFontSize();
		} else {
			float ydpi = DeviceInfor.getDensityDpiY();
			// Both bounds are inclusive, so a ydpi of exactly 510 or 520 gets the smaller value.
			if (510.0F <= ydpi && ydpi <= 520.0F) {
				return 0.1829F;
			} else {
				return 0.185F;
			}
		}
	}

	public static float getFontSizeLarge()
	{
		if (ShelfManager.useDeviceFontSize()) {
			return getDefaultFontSize();
		} else {
			float ydpi = DeviceInfor.getDensityDpiY();
			// Two inclusive dpi bands get smaller sizes, while a ydpi of 460 falls in neither band
			// and gets 0.1776.
			if (435.0F <= ydpi && ydpi <= 445.0F) {
				return 0.1601F;
			} else if (475.0F <= ydpi && ydpi <= 485.0F) {
				return 0.1456F;
			} else {
				return 0.1776F;
			}
		}
	}

	public static float getDefaultFontSize()
	{
		int pxFontSize = Util.dipToPixel2(DEFAULT_DP_SIZE);
		LOG.I("getDefaultFontSize", "sp2px: " + pxFontSize);
		float ydpi = DeviceInfor.getDensityDpiY();
		LOG.I("getDefaultFontSize", "ydpi: " + ydpi);
		LOG.I("getDefaultFontSize", "getDensity: " + DeviceInfor.getDensity());
		LOG.I("getDefaultFontSize", "getScaledDensity: " + DeviceInfor.getScaledDensity());
		// Trims 2 px at 500 dpi or more and 1 px from 400 up to 500; for example, 69 px at 515 dpi
		// becomes 67 px.
		if (ydpi >= 500.0F) {
			pxFontSize = (int) ((float) pxFontSize - 2.0F);
		} else if (ydpi >= 400.0F) {
			pxFontSize = (int) ((float) pxFontSize - 1.0F);
		}
		float inch = Util.pixelToIn(APP.getAppContext(), pxFontSize);
		// A zero or negative conversion falls back to the same value the small size uses.
		if (inch <= 0) {
			inch = 0.1506F;
		}
		return inch;
	}

	public static float getFontSizeXLarge()
	{
		return 0.2076F;
	}

	public static float getFontSizeXXLarge()
	{
		return 0.2436F;
	}
}

/*
 * Loads one page layout from a named SharedPreferences file and writes padding changes back to it.
 * The private constructor first sets the shared static padding, border and scroll ratios for the
 * device's screen size class. loadLayout then reads the stored values, using some of those statics
 * as defaults. Keys are split by page mode, and the padding setters write every mode's key at
 * once, so the next load of any mode sees the new value.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

public class PageLayoutConfig {

    public String layoutName;

    public String layoutThumb;

    public boolean showSysBar;

    public boolean showInfoBar;

    public float infoBarHeight;

    public boolean realBookScroll;

    public float paddingLeft;

    public float paddingRight;

    public float paddingTop;

    public float paddingBottom;

    public float marginLeft;

    public float marginRight;

    public float marginTop;

    public float marginBottom;

    public static final float ratioTiny = 0.04F;

    public static final float ratioSmall = 0.04F;

    public static final float ratioLarge = 0.38F;

    public static final float ratioMinimal = 0.03F;

    public static final float ratioMedium = 0.2F;

    public static final float ratioStandard = 0.2F;

    /**
     * Default horizontal and vertical padding ratios used only for the mode 0 keys; each
     * construction overwrites them for the screen size.
     */
    private static float defaultPaddingH = 0.1F;
    private static float defaultPaddingV = 0.1F;

    public static final float ratioWide = 0.2F;

    public static final float ratioMinor = 0.03F;

    public static final float ratioModerate = 0.15F;

    public static final float ratioHeavy = 0.28F;

    public static final float ratioBase = 0.2F;

    /**
     * Public, mutable scroll ratios that each construction resets for the current screen size, so
     * other readers see the values set by the latest loadLayout call.
     */
    public static float scrollPaddingH = 0.2F;
    public static float scrollPaddingV = 0.04F;

    public static float scrollRatioSmall = 0.15F;

    public static final float ratioSlight = 0.1F;

    public static final float ratioFine = 0.04F;

    public static final float ratioSoft = 0.1F;

    public static final float ratioGentle = 0.15F;

    public static final float ratioFirm = 0.2F;

    public static final float ratioAccent = 0.15F;

    /**
     * Border ratio that each construction resets; it comes out as 0.04 on every screen size class.
     */
    public static float defaultBorderRatio = 0.04F;

    public float infoBarHeightDefault;

    public int scrollMode;

    /**
     * Preferences file bound by loadLayout; the padding setters write through it.
     */
    private SharedPreferences prefs;

    /**
     * These hold the same values as the three modes that loadLayout handles.
     */
    public static final int TYPE_ONE = 1;

    public static final int TYPE_THREE = 3;

    public static final int TYPE_DEFAULT = 0;

    public static final float ratioFallback = 0.04F;

    private PageLayoutConfig()
    {
        // Sizes three to six and any unlisted size share the phone defaults, while seven and ten
        // inch screens get wider padding and scroll ratios; horizontal padding is 0.1, 0.15 and
        // 0.2 respectively.
        switch (DeviceInfor.getScreenInch()) {
            case THREE:
            case FOUR:
            case FIVE:
            case SIX:
            default:
                defaultPaddingH = 0.1F;
                defaultPaddingV = 0.1F;
                defaultBorderRatio = 0.04F;
                scrollPaddingH = 0.2F;
                scrollPaddingV = 0.04F;
                scrollRatioSmall = 0.15F;
                break;
            case SEVEN:
                defaultPaddingH = 0.15F;
                defaultPaddingV = 0.15F;
                defaultBorderRatio = ratioTiny;
                scrollPaddingH = 0.28F;
                scrollPaddingV = 0.03F;
                scrollRatioSmall = 0.2F;
                break;

            case TEN:
                defaultPaddingH = 0.2F;
                defaultPaddingV = 0.2F;
                defaultBorderRatio = ratioTiny;
                scrollPaddingH = 0.38F;
                scrollPaddingV = 0.03F;
                scrollRatioSmall = 0.2F;
                break;
        }
    }

    private void bindPreferences(SharedPreferences prefers)
    {
        prefs = prefers;
    }

    // Mode 0, 1 and 3 read the "One", "Two" and "Scroll" keys respectively.
    public static PageLayoutConfig loadLayout(String prefsName, int scrollMode)
    {
        // Construction must come first because it sets the static defaults that the mode 0 reads
        // below rely on.
        PageLayoutConfig layoutConfig = new PageLayoutConfig();
        SharedPreferences prefers = APP.getAppContext().getSharedPreferences(prefsName, APP.getPreferenceMode());
        layoutConfig.bindPreferences(prefers);
        // The stored name, or the resource-style default, is passed to APP.getString together with
        // itself as the fallback.
        String name = prefers.getString("LayoutName", "@string/custom");
        layoutConfig.layoutName = APP.getString(name, name);
        layoutConfig.layoutThumb = prefers.getString("LayoutThumb", null);
        layoutConfig.showSysBar = prefers.getBoolean("ShowSysBar", false);
        layoutConfig.showInfoBar = prefers.getBoolean("ShowInfoBar", true);
        // Both fields read the same key, so they match when it is stored and differ only when it
        // is absent: 0.314 versus 0.15.
        layoutConfig.infoBarHeight = prefers.getFloat("InfoBarHEIGHT", 0.314F);
        layoutConfig.infoBarHeightDefault = prefers.getFloat("InfoBarHEIGHT", ratioModerate);
        // Any mode other than 0, 1 or 3 leaves the padding, margin and realBookScroll fields at
        // their Java defaults of 0 and false.
        switch (scrollMode) {
            case 0:
                layoutConfig.realBookScroll = prefers.getBoolean("RealBookOne", true);
                // Only mode 0 takes screen-dependent defaults, so on a ten inch device with no
                // stored values it gets 0.2 padding where modes 1 and 3 get 0.1.
                layoutConfig.paddingLeft = prefers.getFloat("PaddingLOne", defaultPaddingH);
                layoutConfig.paddingRight = prefers.getFloat("PaddingROne", defaultPaddingH);
                layoutConfig.paddingTop = prefers.getFloat("PaddingTOne", defaultPaddingV);
                layoutConfig.paddingBottom = prefers.getFloat("PaddingBOne", defaultPaddingV);
                layoutConfig.marginLeft = prefers.getFloat("MarginLOne", 0.1F);
                layoutConfig.marginRight = prefers.getFloat("MarginROne", 0.1F);
                // Vertical margins default to zero, while horizontal ones default to 0.1.
                layoutConfig.marginTop = prefers.getFloat("MarginTOne", 0.0F);
                layoutConfig.marginBottom = prefers.getFloat("MarginBOne", 0.0F);
                break;
            case 1:
                layoutConfig.realBookScroll = prefers.getBoolean("RealBookTwo", true);
                layoutConfig.paddingLeft = prefers.getFloat("PaddingLTwo", 0.1F);
                layoutConfig.paddingRight = prefers.getFloat("PaddingRTwo", 0.1F);
                layoutConfig.paddingTop = prefers.getFloat("PaddingTTwo", 0.1F);
                layoutConfig.paddingBottom = prefers.getFloat("PaddingBTwo", 0.1F);
                layoutConfig.marginLeft = prefers.getFloat("MarginLTwo", 0.1F);
                layoutConfig.marginRight = prefers.getFloat("MarginRTwo", 0.1F);
                layoutConfig.marginTop = prefers.getFloat("MarginTTwo", 0.0F);
                layoutConfig.marginBottom = prefers.getFloat("MarginBTwo", 0.0F);
                break;
            case 3:
                // Scroll mode is the only mode whose realBookScroll defaults to false.
                layoutConfig.realBookScroll = prefers.getBoolean("RealBookScroll", false);
                layoutConfig.paddingLeft = prefers.getFloat("PaddingLScroll", 0.1F);
                layoutConfig.paddingRight = prefers.getFloat("PaddingRScroll", 0.1F);
                layoutConfig.paddingTop = prefers.getFloat("PaddingTScroll", 0.1F);
                layoutConfig.paddingBottom = prefers.getFloat("PaddingBScroll", 0.1F);
                layoutConfig.marginLeft = prefers.getFloat("MarginLScroll", 0.1F);
                layoutConfig.marginRight = prefers.getFloat("MarginRScroll", 0.1F);
                layoutConfig.marginTop = prefers.getFloat("MarginTScroll", 0.0F);
                layoutConfig.marginBottom = prefers.getFloat("MarginBScroll", 0.0F);
                break;
        }
        return layoutConfig;
    }

    /**
     * Sets top and bottom together and persists the value under all three modes' keys; in memory,
     * only this instance's fields change.
     */
    public void setPaddingVertical(float value)
    {
        paddingTop = value;
        paddingBottom = value;
        Util.setSetting(prefs, "PaddingTOne", value);
        Util.setSetting(prefs, "PaddingBOne", value);
        Util.setSetting(prefs, "PaddingTTwo", value);
        Util.setSetting(prefs, "PaddingBTwo", value);
        Util.setSetting(prefs, "PaddingTScroll", value);
        Util.setSetting(prefs, "PaddingBScroll", value);
    }

    /**
     * Horizontal counterpart of setPaddingVertical, with the same write to every mode's left and
     * right keys.
     */
    public void setPaddingHorizontal(float value)
    {
        paddingLeft = value;
        paddingRight = value;
        Util.setSetting(prefs, "PaddingLOne", value);
        Util.setSetting(prefs, "PaddingROne", value);
        Util.setSetting(prefs, "PaddingLTwo", value);
        Util.setSetting(prefs, "PaddingRTwo", value);
        Util.setSetting(prefs, "PaddingLScroll", value);
        Util.setSetting(prefs, "PaddingRScroll", value);
    }

}

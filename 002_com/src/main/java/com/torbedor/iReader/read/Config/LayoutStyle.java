/*
 * Loads page layout settings for one reading mode from a named SharedPreferences file and writes
 * padding changes back to it. Instances come only from load, which first runs the private
 * constructor. The constructor refreshes the shared static defaults for the current screen size,
 * and load then reads per-mode keys whose fallbacks use those statics. The padding setters update
 * the fields and store the value under the keys of all three modes.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

public class LayoutStyle {

    public static final int modeSingle = 0;
    public static final int modeTwo = 1;

    /**
     * The non-final statics edgeScale, edgeStep, edgeFine, edgeWidth, gapWidth and defaultPadding
     * are overwritten on every constructor run. They therefore hold the values for the screen size
     * seen at the last load.
     */
    public static float edgeScale = 0.2f;

    public static final float baseMargin = 0.2f;
    private static float gapWidth = 0.1f;
    public static final float gapScale = 0.2f;
    public static final float marginStep = 0.1f;
    public static final float gapStep = 0.2f;
    public static final float marginTiny = 0.1f;
    public static float edgeStep = 0.04f;
    public static float edgeFine = 0.04f;
    public static final float gapFine = 0.03f;
    public static float edgeWidth = 0.15f;
    public static final float gapTiny = 0.04f;
    private static float defaultPadding = 0.1f;
    public static final float gapMinor = 0.04f;
    public static final float paddingFine = 0.03f;

    public static final float baseGap = 0.2f;
    public static final float marginFine = 0.04f;
    public static final float gapLarge = 0.38f;
    public static final float wideGap = 0.2f;
    public static final float marginScale = 0.04f;
    public static final float defaultEdge = 0.15f;
    public static final float defaultBorder = 0.15f;
    public static final float mediumGap = 0.28f;
    public static final float halfGap = 0.15f;
    public static final int columnCount = 3;

    public String layoutName;
    public String layoutThumb;
    public float paddingTop;
    public float paddingLeft;
    public float paddingRight;
    public float paddingBottom;
    public float marginTop;
    public float marginLeft;
    public float marginRight;
    public boolean showInfoBar;
    public float infoBarHeight;
    /**
     * Equals infoBarHeight whenever InfoBarHEIGHT is stored. Only a missing key separates them:
     * 0.15 here, 0.314 there.
     */
    public float infoBarHeightDefault;
    public float marginBottom;
    public boolean showSysBar;
    /**
     * load never sets layoutMode, so it keeps its zero default unless a caller assigns it.
     */
    public int layoutMode;
    /**
     * Stays false when load gets a mode other than 0, 1 or 3.
     */
    public boolean realBookMode;
    /**
     * Set only through load, so the padding setters always write to the file this instance was
     * read from.
     */
    private SharedPreferences prefs;

    /**
     * Private constructor that switches on DeviceInfor.getScreenInch() to rewrite the shared
     * statics. THREE to SIX and any unlisted size use the same values, while SEVEN and TEN widen
     * edgeScale, edgeWidth and the paddings.
     */
    private LayoutStyle() {
        switch (DeviceInfor.getScreenInch()) {
            case THREE:
            case FOUR:
            case FIVE:
            case SIX:

                edgeStep = 0.04f;
                edgeScale = 0.20f;
                edgeWidth = 0.15f;
                edgeFine = 0.04f;
                defaultPadding = 0.1f;
                // With baseGap at 0.2, this makes gapWidth 0.1, the single-page side padding
                // default on small screens.
                gapWidth = baseGap / 2f;
                break;
            case SEVEN:

                edgeStep = 0.04f;
                edgeScale = 0.28f;
                edgeWidth = 0.20f;
                edgeFine = 0.03f;
                defaultPadding = 0.15f;
                gapWidth = 0.15f;
                break;
            case TEN:

                edgeStep = 0.04f;
                edgeScale = 0.38f;
                edgeWidth = 0.20f;
                edgeFine = 0.03f;
                defaultPadding = 0.2f;
                // On TEN screens, single-page side and top/bottom paddings both default to 0.2.
                gapWidth = baseGap;
                break;
            default:

                edgeStep = 0.04f;
                edgeScale = 0.20f;
                edgeWidth = 0.15f;
                edgeFine = 0.04f;
                defaultPadding = 0.1f;
                gapWidth = baseGap / 2f;
                break;
        }
    }

    private void setPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    // 读取排版配置，mode 为 0 单页、1 双页、3 滚动
    public static LayoutStyle load(String layoutFile, int mode) {
        // Constructing first matters: the single-page fallbacks below read gapWidth and
        // defaultPadding, which the constructor has just set for this screen.
        LayoutStyle config = new LayoutStyle();

        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(layoutFile,
                APP.getPreferenceMode());
        config.setPreferences(prefs);

        // A missing LayoutName falls back to the @string/custom reference. Either value is then
        // passed to APP.getString with itself as the second argument.
        String layoutName = prefs.getString("LayoutName", "@string/custom");
        config.layoutName = APP.getString(layoutName, layoutName);
        config.layoutThumb = prefs.getString("LayoutThumb", null);
        config.showSysBar = prefs.getBoolean("ShowSysBar", false);
        config.showInfoBar = prefs.getBoolean("ShowInfoBar", true);
        config.infoBarHeight = prefs.getFloat("InfoBarHEIGHT",
                0.314f);
        config.infoBarHeightDefault = prefs.getFloat("InfoBarHEIGHT",
                0.15f);

        // Each mode reads its own suffixed keys (One, Two, Scroll). Any other mode, such as 2,
        // matches no case and leaves padding and margins at 0.
        switch (mode) {
            case modeSingle:
                config.realBookMode = prefs.getBoolean("RealBookOne", true);
                // Single-page padding defaults depend on screen size. On a SEVEN screen, left and
                // right fall back to 0.15, and top and bottom to 0.15.
                config.paddingLeft = prefs.getFloat("PaddingLOne", gapWidth);
                config.paddingRight = prefs.getFloat("PaddingROne", gapWidth);
                config.paddingTop = prefs.getFloat("PaddingTOne", defaultPadding);
                config.paddingBottom = prefs.getFloat("PaddingBOne", defaultPadding);
                config.marginLeft = prefs.getFloat("MarginLOne", 0.1f);
                config.marginRight = prefs.getFloat("MarginROne", 0.1f);
                config.marginTop = prefs.getFloat("MarginTOne", 0.0f);
                config.marginBottom = prefs.getFloat("MarginBOne", 0.0f);
                break;

            case modeTwo:
                config.realBookMode = prefs.getBoolean("RealBookTwo", true);
                // Two-page and scroll defaults are fixed at 0.1 padding and 0.1 side margins,
                // whatever the screen size.
                config.paddingLeft = prefs.getFloat("PaddingLTwo", 0.1f);
                config.paddingRight = prefs.getFloat("PaddingRTwo", 0.1f);
                config.paddingTop = prefs.getFloat("PaddingTTwo", 0.1f);
                config.paddingBottom = prefs.getFloat("PaddingBTwo", 0.1f);
                config.marginLeft = prefs.getFloat("MarginLTwo", 0.1f);
                config.marginRight = prefs.getFloat("MarginRTwo", 0.1f);
                config.marginTop = prefs.getFloat("MarginTTwo", 0.0f);
                config.marginBottom = prefs.getFloat("MarginBTwo", 0.0f);
                break;

            case 3:
                // Scroll mode defaults realBookMode to false, unlike the two paged modes.
                config.realBookMode = prefs.getBoolean("RealBookScroll", false);
                config.paddingLeft = prefs.getFloat("PaddingLScroll", 0.1f);
                config.paddingRight = prefs.getFloat("PaddingRScroll", 0.1f);
                config.paddingTop = prefs.getFloat("PaddingTScroll", 0.1f);
                config.paddingBottom = prefs.getFloat("PaddingBScroll", 0.1f);
                config.marginLeft = prefs.getFloat("MarginLScroll", 0.1f);
                config.marginRight = prefs.getFloat("MarginRScroll", 0.1f);
                config.marginTop = prefs.getFloat("MarginTScroll", 0.0f);
                config.marginBottom = prefs.getFloat("MarginBScroll", 0.0f);
                break;

            default:
                break;
        }

        return config;
    }

    /**
     * Applies one value to both sides and stores it for all three modes, so a later load in any
     * mode returns it. In memory, only this instance's fields change.
     */
    public void setHorizontalPadding(float padding) {

        this.paddingLeft = padding;
        this.paddingRight = padding;

        Util.setSetting(prefs, "PaddingLOne", padding);
        Util.setSetting(prefs, "PaddingROne", padding);

        Util.setSetting(prefs, "PaddingLTwo", padding);
        Util.setSetting(prefs, "PaddingRTwo", padding);

        Util.setSetting(prefs, "PaddingLScroll", padding);
        Util.setSetting(prefs, "PaddingRScroll", padding);
    }

    /**
     * Follows the same pattern as setHorizontalPadding for top and bottom: it sets this instance's
     * fields plus the T and B keys of every mode.
     */
    public void setVerticalPadding(float padding) {

        this.paddingTop = padding;
        this.paddingBottom = padding;

        Util.setSetting(prefs, "PaddingTOne", padding);
        Util.setSetting(prefs, "PaddingBOne", padding);

        Util.setSetting(prefs, "PaddingTTwo", padding);
        Util.setSetting(prefs, "PaddingBTwo", padding);

        Util.setSetting(prefs, "PaddingTScroll", padding);
        Util.setSetting(prefs, "PaddingBScroll", padding);
    }
}

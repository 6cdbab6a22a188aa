/*
 * Chooses default reading sizes from whether the user is new and from the screen's vertical dpi.
 * For new users the three size getters all return computeDefaultFontSize, which converts a fixed
 * 23 dip base and trims it on dense screens. Other users get fixed ratios picked by dpi bands.
 * Paragraph and indent spacing are fixed constants for everyone.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.NewUserConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class FontSizeDefaults {

    private static final float dipBase = 23f;
    private static final float baseRatio = 0.1776f;
    private static final float ratio435 = 0.1601f;
    private static final float smallRatio = 0.1456f;
    private static final float midRatio = 0.1829f;
    private static final float largeRatio = 0.1850f;
    private static final float fallbackRatio = 0.1506f;
    private static final float paragraphRatio = 0.2436f;
    private static final float indentRatio = 0.2076f;

    /**
     * The dpi bands include their ends: ydpi 440 yields 0.1601, 480 yields 0.1456, and 460 or 300
     * fall through to 0.1776.
     */
    public static float getDefaultFontSize() {
        if (NewUserConfig.isNewUser()) {
            return computeDefaultFontSize();
        } else {
            float density = DeviceInfor.getDensityDpiY();
            if (435 <= density && density <= 445) {
                return ratio435;
            } else if (475 <= density && density <= 485) {
                return smallRatio;
            } else {
                return baseRatio;
            }
        }
    }

    /**
     * Only the 510 to 520 dpi band gets midRatio; for example, 515 yields 0.1829 and 480 yields
     * 0.1850.
     */
    public static float getDefaultLetterSpacing() {
        if (NewUserConfig.isNewUser()) {
            return computeDefaultFontSize();
        } else {
            float density = DeviceInfor.getDensityDpiY();
            if (510 <= density && density <= 520) {
                return midRatio;
            } else {
                return largeRatio;
            }
        }
    }

    public static float getDefaultFontScale() {
        return NewUserConfig.isNewUser() ? computeDefaultFontSize() : fallbackRatio;
    }

    public static float computeDefaultFontSize() {
        int sp = Util.dipToPixel2(dipBase);
        LOG.I("getDefaultFontSize", "sp2px: " + sp);

        float ydpi = DeviceInfor.getDensityDpiY();
        LOG.I("getDefaultFontSize", "ydpi: " + ydpi);

        LOG.I("getDefaultFontSize", "getDensity: " + DeviceInfor.getDensity());
        LOG.I("getDefaultFontSize", "getScaledDensity: " + DeviceInfor.getScaledDensity());

        // Dense screens shrink the integer from Util.dipToPixel2. A ydpi of 520 drops it by 2, 450
        // drops it by 1, and anything under 400 leaves it unchanged.
        if (ydpi >= 500) {
            sp -= 2;
        } else if (ydpi >= 400) {
            sp -= 1;
        }
        float result = Util.pixelToIn(APP.getAppContext(), sp);
        // A zero or negative result from Util.pixelToIn is replaced by fallbackRatio, 0.1506. That
        // is the same value old users get from getDefaultFontScale.
        if (result <= 0) {
            result = fallbackRatio;
        }
        return result;
    }

    public static float getDefaultParagraphSpacing() {
        return paragraphRatio;
    }

    public static float getDefaultIndentSpacing() {
        return indentRatio;
    }
}

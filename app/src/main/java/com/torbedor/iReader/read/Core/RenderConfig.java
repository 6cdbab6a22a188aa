/*
 * Takes one snapshot of a Config_Read in the constructor. From then on every value is fixed except
 * the background colour, which setBgColor can replace, so changed read settings need a new
 * instance. Of the theme it reads only the day-named fields and the horizontal image path. Most
 * getters hand back stored values; the horizontal image path, the second background-image check
 * and the font's display name are worked out when asked.
 */
package com.torbedor.iReader.read.Core;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.FontSizeDefaults;
import com.torbedor.iReader.read.Config.LayoutStyle;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

/**
 * What the layout engine is configured with, worked out from the read settings: the theme's colours
 * and background, the font, and the layout's paddings, margins and bars converted from inches to
 * pixels.
 */
public class RenderConfig {

    private int fontSize;
    private int defFontSize;
    private int fontColor;
    private int bgColor;
    private String bgImgPath;
    private String horiBgImgPath;
    private boolean useBgImgPath;
    private String fontFamily;
    private int infobarFontSize;
    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int topInfoBarHeight;
    private int bottomInfoBarHeight;

    public RenderConfig(Config_Read read) {
        Context context = APP.getAppContext();
        Config_Read_Theme theme = read.mRead_Theme.theme;
        LayoutStyle layout = read.mRead_Layout;
        // The user's font size and the default size go through the same inch-to-pixel conversion,
        // so the two compare in one unit.
        fontSize = Util.inToPixel(context, read.mFontSize);
        defFontSize = Util.inToPixel(context, FontSizeDefaults.getDefaultFontSize());
        fontColor = theme.dayFontColor;
        bgColor = theme.dayBgColor;
        bgImgPath = theme.dayBgImgPath;
        horiBgImgPath = theme.bgImgPathHori;
        useBgImgPath = theme.dayUseBgImg;
        // A font picked in the read settings wins; a null or empty one falls back to the theme's
        // day font, which may itself be empty (see getFontFamilyShowName).
        fontFamily = !TextUtils.isEmpty(read.mFontFamily) ? read.mFontFamily : theme.dayFontFamily;
        // The info bar text is a fixed 12 dp, independent of the reading font size.
        infobarFontSize = Util.dipToPixel(context, 12);
        marginLeft = Util.inToPixel(context, layout.marginLeft);
        marginTop = Util.inToPixel(context, layout.marginTop);
        marginRight = Util.inToPixel(context, layout.marginRight);
        marginBottom = Util.inToPixel(context, layout.marginBottom);
        paddingLeft = Util.inToPixel(context, layout.paddingLeft);
        paddingTop = Util.inToPixel(context, layout.paddingTop);
        paddingRight = Util.inToPixel(context, layout.paddingRight);
        paddingBottom = Util.inToPixel(context, layout.paddingBottom);
        // One height serves both bars: the layout's default converted to pixels, capped at 32 dp.
        // If 32 dp comes to 64 px and the default to 80 px, the bar is 64 px; a 40 px default
        // stays 40.
        int bar = Math.min(Util.inToPixel(context, layout.infoBarHeightDefault), Util.dipToPixel(context, 32));
        // A bar switched off in the settings gets height 0 instead of the shared value.
        topInfoBarHeight = read.mEnableShowTopInfobar ? bar : 0;
        bottomInfoBarHeight = read.mEnableShowBottomInfobar ? bar : 0;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getDefFontSize() {
        return defFontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * The only setter; it changes just the colour and leaves the image flag and paths as the theme
     * set them.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    public String getHoriBgImgPath() {
        // Only null falls back to the ordinary image; an empty horizontal path is returned as it
        // is.
        return horiBgImgPath != null ? horiBgImgPath : bgImgPath;
    }

    /** The theme asks for its background image. */
    public boolean isUseBgImgPath() {
        return useBgImgPath;
    }

    /** The background image is asked for and there is one to show. */
    public boolean isUseBgImgPath2() {
        return useBgImgPath && !TextUtils.isEmpty(bgImgPath);
    }

    public String getFontFamily() {
        return fontFamily;
    }

    /** The font's name as the menu shows it: its file name without extension, or the system font. */
    public String getFontFamilyShowName() {
        // A null or empty family stands for the system font and is shown under the system-font
        // label.
        if (TextUtils.isEmpty(fontFamily)) {
            return APP.getString("@string/font_system", "系统字体");
        }
        String name = FILE.getNameNoPostfix(fontFamily);
        // When the stripped name comes out empty, the full family string is shown instead.
        return TextUtils.isEmpty(name) ? fontFamily : name;
    }

    public int getInfobarFontSize() {
        return infobarFontSize;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getTopInfoBarHeight() {
        return topInfoBarHeight;
    }

    public int getBottomInfoBarHeight() {
        return bottomInfoBarHeight;
    }
}

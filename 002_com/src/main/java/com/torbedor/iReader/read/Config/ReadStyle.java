/*
 * Loads line spacing, paragraph spacing, indent and style name from a named SharedPreferences
 * file, and saves edits back one key at a time. Instances come only from load, which constructs
 * first. The constructor's screen-size switch sets the static defaults that the LineSpace and
 * SectSpace fallbacks read.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

public class ReadStyle {
    // 屏幕尺寸变量
    private static float defaultLineSpace = 0.22f;
    /**
     * These statics are non-final: each constructor run rewrites defaultLineSpace,
     * defaultSectSpace, spacingStep, fontScale, spacingFactor and paddingFactor. They therefore
     * reflect the last screen size loaded.
     */
    private static float defaultSectSpace = 0.5f;
    public static float spacingStep = 0.1f;
    public static float fontScale = 1f;
    public static float spacingFactor = 0.3f;
    public static float paddingFactor = 1.2f;
    private static final float defaultScale = 1f;
    private static final float unitScale = 1f;
    private static final float wideScale = 0.8f;
    private static final float defaultSpacing = 0.5f;
    private static final float fallbackLineSpace = 0.22f;
    private static final float minorSpacing = 0.3f;
    private static final float tinyStep = 0.3f;
    private static final float sizeSteps = 0.4f;
    private static final float smallStep = 0.1f;
    private static final float minStep = 0.1f;

    private static final float marginFactor = 1f;
    private static final float largeScale = 1.2f;
    private static final float maxScale = 1.2f;

    private static final float halfScale = 0.5f;
    private static final float minScale = 0.1f;

    private static final float heavyScale = 1.2f;

    private static final float lowScale = 0.3f;
    private static final float lightScale = 0.22f;
    // 行间距
    public float lineSpace;
    private static final float defaultLetterRatio = 1.2f;
    // 段间距
    public float sectSpace;
    // 段首缩进/空格个数
    public float indentChar;
    // 风格名称
    public String styleName;
    // 风格缩略图
    public String styleThumb;
    /**
     * Set only by load; the setters write to this file.
     */
    private SharedPreferences prefs;

    /**
     * THREE to SIX and unlisted sizes share 0.22 line spacing and 0.5 section spacing. SEVEN only
     * lowers fontScale to 0.8. TEN raises the spacings to 0.4 and 1.0.
     */
    private ReadStyle() {
        switch (DeviceInfor.getScreenInch()) {
            case THREE:
            case FOUR:
            case FIVE:
            case SIX:
                defaultLineSpace = lightScale;
                defaultSectSpace = 0.5f;
                spacingStep = 0.1f;
                fontScale = 1.0f;
                spacingFactor = 0.3f;
                paddingFactor = 1.2f;
                break;

            case SEVEN:
                defaultLineSpace = lightScale;
                defaultSectSpace = 0.5f;
                spacingStep = 0.1f;
                fontScale = 0.8f;
                spacingFactor = 0.3f;
                paddingFactor = 1.2f;
                break;

            case TEN:
                defaultLineSpace = 0.4f;
                defaultSectSpace = 1.0f;
                spacingStep = 0.1f;
                fontScale = 1.0f;
                spacingFactor = 0.3f;
                paddingFactor = 1.2f;
                break;

            default:
                defaultLineSpace = 0.22f;
                defaultSectSpace = 0.5f;
                spacingStep = 0.1f;
                fontScale = 1.0f;
                spacingFactor = 0.3f;
                paddingFactor = 1.2f;
                break;
        }
    }

    private void setPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    // 从配置文件读取风格
    public static ReadStyle load(String fileName) {
        // Must come before the getFloat calls, which fall back to defaultLineSpace and
        // defaultSectSpace as set by this construction.
        ReadStyle config = new ReadStyle();

        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(fileName,
                APP.getPreferenceMode());
        config.setPreferences(prefs);

        String styleName = prefs.getString("StyleName", "@string/custom");
        // The stored name, or the @string/custom fallback, goes through APP.getString with itself
        // as the second argument.
        config.styleName = APP.getString(styleName, styleName);
        config.styleThumb = prefs.getString("StyleThumb", null);
        // With no saved value, a TEN screen gets lineSpace 0.4 and sectSpace 1.0, while a phone
        // gets 0.22 and 0.5.
        config.lineSpace = prefs.getFloat("LineSpace", defaultLineSpace);
        config.sectSpace = prefs.getFloat("SectSpace", defaultSectSpace);
        // Indent falls back to 2.0 on every screen size.
        config.indentChar = prefs.getFloat("IndentChar", 2.0f);

        return config;
    }

    /**
     * Each setter updates the field and stores the value under the key load reads, so a new load
     * of the same file returns it.
     */
    public void setIndentChar(float indentChar) {
        this.indentChar = indentChar;
        Util.setSetting(prefs, "IndentChar", indentChar);
    }

    public void setSectSpace(float sectSpace) {
        this.sectSpace = sectSpace;
        Util.setSetting(prefs, "SectSpace", sectSpace);
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        Util.setSetting(prefs, "LineSpace", lineSpace);
    }
}

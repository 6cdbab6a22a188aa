package com.torbedor.iReader.tools;

/**
 * Huawei's EMUI version.
 */
public class EMUIUtil {

    /** EMUI 10 or later, from the property ro.build.version.emui ("EmotionUI_10.0.0"). */
    public static boolean isAboveEmui10() {
        String version = Util.getSystemProperty("ro.build.version.emui");
        int start = version.indexOf('_');
        int end = version.indexOf('.', start + 1);
        return start >= 0 && end > start && Util.parseInt(version.substring(start + 1, end)) >= 10;
    }
}

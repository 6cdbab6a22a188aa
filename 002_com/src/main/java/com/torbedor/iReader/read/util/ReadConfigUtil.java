/*
 * Static helpers for reading reader settings from the ConfigMgr reading config: a layout flag and
 * a screen-direction flag. They also normalise small values, mapping a numeric file-type code to a
 * short label and checking for blank-or-zero strings.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class ReadConfigUtil {

    public static boolean isVerticalLayout() {
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    public static boolean isLandscapeDirection() {
        // Only direction value 1 counts as landscape; every other value yields false.
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
    }

    /**
     * Several codes share one label, for example 14, 15 and 16 all give "word", and 9 and 10 both
     * give "ebk3"; any code not listed, including negatives, falls to "other".
     */
    public static String getFileTypeName(int fileType) {
        String type;
        switch (fileType) {
            case 25:
                type = "mobi";
                break;
            case 1:
                type = "txt";
                break;
            case 9:
            case 10:
                type = "ebk3";
                break;
            case 2:
                type = "umd";
                break;
            case 5:
                type = "epub";
                break;
            case 8:
                type = "ebk2";
                break;
            case 24:
                type = "zyepub";
                break;
            case 20:
            case 21:
                type = "ppt";
                break;
            case 14:
            case 15:
            case 16:
                type = "word";
                break;
            case 17:
            case 18:
                type = "excel";
                break;
            default:
                type = "other";
                break;
        }
        return type;
    }

    public static boolean isEmptyOrZero(String value) {
        // True for null, empty or exactly "0"; a padded " 0" or "00" returns false because equals
        // compares the whole string.
        return TextUtils.isEmpty(value) || value.equals("0");
    }
}

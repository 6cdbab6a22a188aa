/*
 * Static helpers that read layout flags from the current read config in ConfigMgr and turn numeric
 * file type codes into short type names.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class ReadConfigUtil {
    public static boolean isLandscape() {
        // Only a mScreenDirection of exactly 1 counts as landscape; any other value returns false.
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
    }

    public static boolean isVerticalLayout() {
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    public static boolean isBlankOrZero(String str) {
        // True for null, for "", and for the literal string "0".
        return TextUtils.isEmpty(str) || str.equals("0");
    }

    /**
     * Several codes share one name; for example 14, 15 and 16 all give "word". Any code not listed
     * returns "other".
     */
    public static String getFileTypeName(int fileType) {
        switch (fileType) {
            case 21:
            case 20:
                return "ppt";
            case 18:
            case 17:
                return "excel";
            case 16:
            case 15:
            case 14:
                return "word";
            case 9:
            case 10:
                return "ebk3";
            case 8:
                return "ebk2";
            case 25:
                return "mobi";
            case 24:
                return "zyepub";
            case 5:
                return "epub";
            case 2:
                return "umd";
            case 1:
                return "txt";
            default:
                return "other";
        }
    }
}

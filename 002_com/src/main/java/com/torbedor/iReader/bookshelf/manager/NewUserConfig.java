/*
 * Answers whether the current user counts as new, using two shared-preference values: a boolean
 * flag and a saved app version. isNewUser is true when the saved version reaches
 * NEW_USER_VERSION_THRESHOLD or the flag is set. The other methods return fixed theme resources
 * and a default text size.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

public class NewUserConfig
{
    public static final String KEY_HAS_NEW_USER = "key_has_new_user";//是否是新用户
    public static boolean isNewUser() {
        // With no saved version the read gives 0, which is below the threshold, so the result then
        // depends on the flag alone.
        return getNewUserFromVersion() >= NEW_USER_VERSION_THRESHOLD || isHasNewUser();
    }

    public static boolean isHasNewUser() {
        return SPHelper.getInstance().getBoolean(KEY_HAS_NEW_USER, false);
    }

    public static final String KEY_NEWUSER_FROM_VERSION = "key_newuser_from_version";//新用户app上个大版本更新版本号
    private static final long NEW_USER_VERSION_THRESHOLD = 23030056L;

    public static long getNewUserFromVersion(){
        return SPHelper.getInstance().getLong(KEY_NEWUSER_FROM_VERSION, 0);
    }

    public static void markHasNewUser() {
        // The flag is set only when this theme preference file exists in the shared-prefs
        // directory. Nothing here ever clears it.
        if (FILE.isExist(PATH.getSharePrefsDir() + "/theme_layout_phone35_493.xml")) {
            SPHelper.getInstance().setBoolean(KEY_HAS_NEW_USER, true);
        }
    }
    public static void saveNewUserFromVersion() {
        // Overwrites any earlier value, so the stored version is whatever
        // Device.APP_UPDATE_VERSION was at the last call.
        SPHelper.getInstance().setLong(KEY_NEWUSER_FROM_VERSION, Util.parseLong(Device.APP_UPDATE_VERSION));
    }

    public static int getThemeListResId() {
        return R.array.theme_list3;
    }

    public static String getThemeLayoutName() {
        return "theme_layout_phone35_chuban";
    }

    public static String getThemeBgName() {
        return "theme_bg_yellow";
    }

    public static String getDefaultThemeLayout() {
        return "theme_layout_phone35_chuban";
    }

    public static int getDefaultTextSize() {
        return 20;
    }
}

/*
 * Static read and write helpers map each privilege field to its own SPHelper key from
 * PrivilegeConstants. There is no caching, so each get reads the preference store. A missing
 * string reads back as empty and a missing status reads back as STATUS_DEFAULT.
 */
package com.dj.qinxian.privilege;

import static com.dj.qinxian.privilege.PrivilegeConstants.KEY_EXPIRE_TIME_DATE;
import static com.dj.qinxian.privilege.PrivilegeConstants.KEY_EXPIRE_TIME_STAMP;
import static com.dj.qinxian.privilege.PrivilegeConstants.KEY_FULL_SCREEN_ORDER_URL;
import static com.dj.qinxian.privilege.PrivilegeConstants.KEY_HALF_SCREEN_ORDER_URL;
import static com.dj.qinxian.privilege.PrivilegeConstants.KEY_STATUS;
import static com.dj.qinxian.privilege.PrivilegeConstants.STATUS_DEFAULT;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Privilege info storage based on SPHelper
 */

public class PrivilegeStorage {

    public static void setStatus(int status) {
        SPHelper.getInstance().setInt(KEY_STATUS, status);
    }

    public static int getStatus() {
        // STATUS_DEFAULT and STATUS_NOT_VIP are both 0, so an unset status reads as not VIP.
        return SPHelper.getInstance().getInt(KEY_STATUS, STATUS_DEFAULT);
    }

    public static void setFullScreenOrderUrl(String url) {
        SPHelper.getInstance().setString(KEY_FULL_SCREEN_ORDER_URL, url);
    }

    public static String getFullScreenOrderUrl() {
        return SPHelper.getInstance().getString(KEY_FULL_SCREEN_ORDER_URL, "");
    }

    public static void setHalfScreenOrderUrl(String url) {
        SPHelper.getInstance().setString(KEY_HALF_SCREEN_ORDER_URL, url);
    }

    public static String getHalfScreenOrderUrl() {
        return SPHelper.getInstance().getString(KEY_HALF_SCREEN_ORDER_URL, "");
    }

    /**
     * Unlike PrivilegeManager's unlock stamp, this timestamp is stored under a separate key
     * exactly as given, without encryption.
     */
    public static void setExpireTimeStamp(String timeStamp) {
        SPHelper.getInstance().setString(KEY_EXPIRE_TIME_STAMP, timeStamp);
    }

    public static String getExpireTimeStamp() {
        return SPHelper.getInstance().getString(KEY_EXPIRE_TIME_STAMP, "");
    }

    public static void setExpireDate(String date) {
        SPHelper.getInstance().setString(KEY_EXPIRE_TIME_DATE, date);
    }

    public static String getExpireDate() {
        return SPHelper.getInstance().getString(KEY_EXPIRE_TIME_DATE, "");
    }
}

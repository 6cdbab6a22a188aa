/*
 * Static helpers for the bookshelf sign-in feature. They give today's date as a yyyyMMdd string
 * and the current account name. They also build a backup file path specific to the package,
 * account and customer ID, and report clicks on the sign-in and welfare buttons.
 */
package com.torbedor.iReader.sign;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShelfSignHelper {

    private static long lastUpdateMillis = 0;
    private static long lastCheckMillis = 0;

    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis());
    }

    private static final String getPackageMd5() {
        String pkName = APK.getPackageName(APP.getAppContext());
        return MD5.getMD5(pkName);
    }

    public static String getUserName3() {
        return Account.getInstance().getUserName();
    }

    private static final String getUserKey() {
        String name = Account.getInstance().getUserName();
        if (STR.isEmpty(name)) {
            name = "";
        }
        // A logged-out user yields a key that begins with "&" followed directly by the customer
        // ID.
        return name + "&" + Device.CUSTOMER_ID;
    }

    public static String getSignFilePath() {
        // The parts are joined with no separator between the package MD5 and the user key, so each
        // account in each package gets its own .sign file in the backup directory.
        return PATH.getBackupDir() + getPackageMd5() + getUserKey() + ".sign";
    }

    public static String formatDate(long millis) {
        // Builds a new formatter on every call, in the default time zone, with the same pattern
        // SignDateFormat uses.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    /**
     * 书架领取福利和签到点击事件上报
     *
     * @param isDraw true 为领取福利，false 为签到
     */
    public static void reportClickEvent(boolean isDraw) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "bookshelf");
        arrayMap.put("page_name", "书架");
        arrayMap.put("block_type", "sec");
        arrayMap.put("cli_res_id", "");
        arrayMap.put("block_id", "");
        arrayMap.put("block_pos", "");
        // Both branches set the same four keys, so every event carries the same field set; only
        // the values differ between draw and sign-in.
        if (isDraw) {
            arrayMap.put("cli_res_name", "领取福利");
            arrayMap.put("cli_res_type", "draw");
            arrayMap.put("block_name", "书架推荐书单");
            arrayMap.put("station_uid", "S155973601966557");
        }else{
            arrayMap.put("cli_res_name", "签到");
            arrayMap.put("cli_res_type", "sign_in");
            arrayMap.put("block_name", "书架推荐位");
            arrayMap.put("station_uid", "S155973590219935");
        }
        BEvent.clickEvent(arrayMap, true, null);
    }
}

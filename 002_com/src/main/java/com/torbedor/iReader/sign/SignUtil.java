/*
 * Sign-in helpers: they build day stamps, the path of the local sign-in record file, and click
 * analytics events. The file path combines the backup directory, an MD5 of the package name, and a
 * key made of the user name and customer id.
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

public class SignUtil {
    
    public static String formatDayStamp(long stamp){
        // A new formatter on each call means no instance is shared between threads.
        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date(stamp));
    }

    private static long lastTimestamp;

    private static long lastStatTimestamp;;

    /**
     * 用户名与 CUSTOMER_ID 以“&”拼接
     */
    private final static String getSignUserKey () {
        String userName = Account.getInstance().getUserName();
        // Names STR.isEmpty reports as empty become "", so the key is still "&" plus the customer
        // id.
        userName = STR.isEmpty(userName) ? "" : userName;
        return userName + "&" + Device.CUSTOMER_ID;
    }

    /**
     * 签到 本地记录文件
     */
    public static String getSignFilePath(){
        // Example shape: backup dir + md5(package) + "name&id" + ".sign", giving one file per
        // package, user and customer id.
        return PATH.getBackupDir()+getPackageMd5()+ getSignUserKey()+".sign";
    }

    public static String getUserName3(){
        return Account.getInstance().getUserName();
    }

    private final static String getPackageMd5(){
        return MD5.getMD5(APK.getPackageName(APP.getAppContext()));
    }

    public static String getTodayDate(){
        return formatDayStamp(System.currentTimeMillis());
    }

    /**
     * 签到点击统计
     */
    public static void trackSignClick(boolean isCash) {
        // Blank fields are still put, so both event kinds carry the same keys.
        ArrayMap<String, String> element = new ArrayMap<>();
        element.put("page_type", "bookshelf");
        element.put("page_name", "书架");
        element.put("block_type", "sec");
        element.put("cli_res_id", "");
        element.put("block_id", "");
        element.put("block_pos", "");
        // True selects the welfare-claim button's fields; false selects the sign-in button's.
        if (isCash) {
            //“领取福利”
            element.put("cli_res_name", "领取福利");
            element.put("cli_res_type", "draw");
            element.put("block_name", "书架推荐书单");
            element.put("station_uid", "S155973601966557");

        } else {
            //“签到”
            element.put("cli_res_name", "签到");
            element.put("cli_res_type", "sign_in");
            element.put("block_name", "书架推荐位");
            element.put("station_uid", "S155973590219935");
        }
        BEvent.clickEvent(element, true, null);


    }
}

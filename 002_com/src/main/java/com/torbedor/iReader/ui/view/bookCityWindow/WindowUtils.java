/*
 * Static helpers for operating popups: deleting a popup's cached backup file, picking the stored
 * item with the lowest id, filtering an item out of the data stored under key "10", logging popup
 * events with the network type, allowing display once per date through a saved value, and building
 * extra URL query parameters. The class has no state of its own; persistence goes through
 * MsgBackupStore and SPHelperTemp.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.MsgBackupStore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营弹窗相关工具类
 */
public class WindowUtils {
    /**
     * Preference key that shouldShowToday reads for the last date shown; the stored value must
     * parse as an int.
     */
    public static final String WINDOW_SHOWED_TIME_KEY = "window_showed_time";
    public static final int WINDOW_TYPE_ONE = 2;
    public static final int WINDOW_TYPE_ZERO = 1;
    public static final int WINDOW_TYPE_THREE = 3;

    /**
     * 删除缓存文件，文件不存在或删除成功时返回true
     */
    public static boolean deleteCacheFile(String sign) {
        // Starts true so that a missing file counts as success; only the delete result for an
        // existing file can make it false.
        boolean deleteSuccess = true;
        String backupPath = MsgBackupStore.getInstance().getBackupPath(sign);
        File cacheFile = new File(backupPath);
        if (cacheFile.exists()) {
            deleteSuccess = cacheFile.delete();
        }
        return deleteSuccess;
    }

    /**
     * 获取最小id的弹窗数据
     */
    public static JSONObject getEarliestItem(String wData) {
        JSONObject jsonObjectResult = null;
        // The literal text "null" is treated like an empty string, and the method returns null
        // without parsing.
        if (!"null".equalsIgnoreCase(wData) && !TextUtils.isEmpty(wData)) {
            try {
                JSONArray jsonArray = new JSONArray(wData);
                if (jsonArray.length() == 0) {
                    return null;
                }
                ArrayList<Integer> ids = new ArrayList<>();
                // -1 marks that no id has been seen yet, and items without an id read as 0.
                // Example: ids 5, 3, 3 give earliestId 3, and indexOf picks the first 3, at
                // position 1.
                int earliestId = -1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    int id = jsonObject.optInt("id");
                    ids.add(id);
                    if (earliestId == -1 || id < earliestId) {
                        earliestId = id;
                    }
                }
                jsonObjectResult = (JSONObject) jsonArray.get(ids.indexOf(earliestId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObjectResult;
    }

    /**
     * 移除指定id的弹窗数据
     */
    public static void removeItemById(int id) {
        String wData = MsgBackupStore.getInstance().loadData("10");
        if (!"null".equalsIgnoreCase(wData) && !TextUtils.isEmpty(wData)) {
            try {
                JSONArray jaNew = new JSONArray();
                // The stored value must be an object whose data field holds the array as a string.
                // Every item with a matching id is dropped, duplicates included, and the remaining
                // array is written back under the same key.
                JSONObject joData = new JSONObject(wData);
                String data = joData.optString("data");
                JSONArray dataArray = new JSONArray(data);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = (JSONObject) dataArray.get(i);
                    if (id != item.optInt("id")) {
                        jaNew.put(item);
                    }
                }
                MsgBackupStore.getInstance().update("10", jaNew.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logPopEvent(String eventKey, int id) {
        ArrayMap map = new ArrayMap();
        map.put("network", Device.getNetType() + "");
        map.put("popID", id + "");
        BEvent.event(eventKey, map);
    }

    public static boolean shouldShowToday() {
        String time = SPHelperTemp.getInstance().getString(WINDOW_SHOWED_TIME_KEY, "");
        if (TextUtils.isEmpty(time)) {
            return true;
        }
        // Returns false only when the saved value equals the current date from Util.getCurrDate;
        // any other saved date, or none at all, allows showing.
        int currDate = Util.getCurrDate();
        if (currDate == Integer.valueOf(time)) {
            //今天已经展示过了
            return false;
        }
        return true;
    }

    public static String buildUrlParams() {
        //附加参数
        String params = "";
        // Each pair starts with &, so the result is meant to be appended to a URL that already has
        // a query string.
        params += "&p3=" + Device.APP_UPDATE_VERSION;
        params += "&p4=501656";
        params += "&p5=" + DeviceInfor.getLCDType();
        // 连接类型
        params += "&p21=" + DeviceInfor.getNetType(APP.getAppContext());
        // 用户名
        params += "&usr=" + Account.getInstance().getUserName();
        return params;
    }
}

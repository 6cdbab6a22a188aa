/*
 * Static helpers for book-city popups: they build a shared query-string suffix, filter or pick
 * entries from cached JSON items keyed by "id", compare a stored show date with today, delete a
 * cache file and log popup events. The cached item data is read and written through isSearchable
 * under key "10". The last show date is read from SPHelperTemp under WINDOW_SHOWED_TIME_KEY.
 * PopupResultListener reuses the action codes declared here.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.isSearchable;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCityPopupHelper {

    /**
     * Action codes 1 to 3; PopupResultListener copies them and adds 4 for cancel.
     */
    public static final int ACTION_SHOW = 1;
    public static final int ACTION_CLICK = 2;
    public static final int ACTION_CLOSE = 3;
    public static final String WINDOW_SHOWED_TIME_KEY = "window_showed_time";

    /**
     * Every parameter starts with "&", including the first, so the result only fits after a query
     * string that already has a parameter, e.g. "...?a=1" followed by "&p3=...&p4=501656&...".
     */
    public static String getCommonParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("&p3=").append(Device.APP_UPDATE_VERSION);
        sb.append("&p4=501656");
        sb.append("&p5=").append(DeviceInfor.getLCDType());
        sb.append("&p21=").append(DeviceInfor.getNetType(APP.getAppContext()));
        sb.append("&usr=").append(Account.getInstance().getUserName());
        return sb.toString();
    }

    //删除指定id的数据
    public static void removeItemById(int removedId) {
        JSONArray removedArray = null;
        // Both an empty value and the literal text "null" count as no cache, and nothing is
        // written back.
        String cache = isSearchable.getInstance().getString("10");
        if ("null".equalsIgnoreCase(cache)) {
            return;
        } else if (TextUtils.isEmpty(cache)) {
            return;
        } else {
            try {
                removedArray = new JSONArray();
                // "data" 为数组字符串, 每项按 "id" 区分
                JSONObject object = new JSONObject(cache);
                String data = object.optString("data");
                // The items come from the "data" field of the cached object. An unparsable payload
                // ends in the catch and leaves the stored value untouched.
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataObj = (JSONObject) array.get(i);
                    int id = dataObj.optInt("id");
                    // Every entry whose id matches is dropped, so duplicates all go. An entry with
                    // no id reads as 0 through optInt.
                    if (removedId != id) {
                        removedArray.put(dataObj);
                    }
                }

                // Only reached when all parsing succeeded, so a failure never stores a partly
                // built array.
                isSearchable.getInstance().update("10", removedArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Unlike removeItemById, the argument here is the array text itself. Returns the item with the
     * smallest id, or null for empty text, "null", an empty array, or any parse or cast failure.
     */
    public static JSONObject getEarliestItem(String cache) {
        JSONObject earliestItem = null;
        boolean hasDate = (!"null".equalsIgnoreCase(cache)) && (!TextUtils.isEmpty(cache));
        if (!hasDate) {
            return null;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(cache);
            if (array.length() == 0) {
                return null;
            }
            //优先取id较小的
            List<Integer> idPool = new ArrayList();
            int targetId = -1;
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObj = (JSONObject) array.get(i);
                int id = dataObj.optInt("id");
                idPool.add(id);
                // -1 marks "no id yet", e.g. ids [5, 2, 7] give targetId 5, then 2, and it stays
                // 2.
                if (targetId == -1 || id < targetId) {
                    targetId = id;
                }
            }
            // indexOf compares with equals and returns the first position, so with duplicate
            // smallest ids the earlier entry is chosen.
            int index = idPool.indexOf((Integer) targetId);
            earliestItem = (JSONObject) array.get(index);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return earliestItem;
    }

    /**
     * Returns true when no date is stored or the stored date differs from Util.getCurrDate(). The
     * stored value must be an integer string, because Integer.valueOf throws NumberFormatException
     * otherwise.
     */
    public static boolean isNotShownToday() {
        String time = SPHelperTemp.getInstance().getString(WINDOW_SHOWED_TIME_KEY, "");
        if (TextUtils.isEmpty(time)) {
            return true;
        } else {
            int last = Util.getCurrDate();
            int curr = Integer.valueOf(time);
            return (last == curr) ? false : true;
        }
    }

    /**
     * A missing file counts as success. Otherwise the result of File.delete is returned, which is
     * false when the deletion fails.
     */
    public static boolean deleteCacheFile(String path) {
        String filePath = isSearchable.getInstance().getFilePath(path);
        File file = new File(filePath);
        if (!file.exists()) {
            //file not exist
            return true;
        } else {
            return file.delete();
        }
    }

    /**
     * Sends the event with the current network type and the popup id, both converted to strings.
     */
    public static void logPopupEvent(String eventName, int id) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("network", "" + Device.getNetType());
        map.put("popID", "" + id);
        BEvent.event(eventName, map);
    }

}

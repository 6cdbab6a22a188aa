/*
 * Builds one EventMapData per reading analytics event. Clicks go to Util.clickEvent and exposures
 * go to Util.showEvent. Each call creates a new object and fills page_type ("reading", "read_note"
 * or "setting_reading"), page_key and a result type or name. Some calls also add an ext map or a
 * station_uid. No state is kept, so the methods can be called in any order.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

public class ReadEventStatistics {

    public static final String STATION_UID_CLICK_DEFAULT = "19-202-300-401-501-e";
    public static final String STATION_UID_CLICK_ALT = "19-202-300-401-502-e";
    public static final String STATION_UID_NOTE_PRIVILEGE = "19-202-300-400-501-e";
    private static final String STATION_UID_EXPOSE_NOTE = "19-201-302-401-501-e";
    private static final String STATION_UID_SETTING = "19-202-301-401-501-s";
    
    /**
     * The result type is always "cache", and the privilege flag goes into ext as "1" or "0".
     */
    public static void clickNotePrivilege(String pageKey, boolean isPrivilege) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "read_note";
        eventMapData.page_key = pageKey;
        eventMapData.cli_res_type = "cache";
        ArrayMap<String, String> bundle = new ArrayMap<>();
        bundle.put("privilege", isPrivilege ? "1" : "0");
        eventMapData.ext = bundle;
        Util.clickEvent(eventMapData);
    }
    
    public static void clickReading(String pageKey,String clickType,String clickName) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type= "reading";
        eventMapData.page_key = pageKey;
        eventMapData.cli_res_type = clickType;
        eventMapData.cli_res_name = clickName;
        Util.clickEvent(eventMapData);
    }
    
    /**
     * Works like clickReading but also adds an ext map with privilege set to "1" or "0".
     */
    public static void clickReadingWithPrivilege(String pageKey,String clickType,String clickName,boolean isPrivilege) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type= "reading";
        eventMapData.page_key = pageKey;
        eventMapData.cli_res_type = clickType;
        eventMapData.cli_res_name = clickName;
        ArrayMap<String, String> bundle = new ArrayMap<>();
        bundle.put("privilege", isPrivilege ? "1" : "0");
        eventMapData.ext = bundle;
        Util.clickEvent(eventMapData);
    }
    
    /**
     * clickName is passed in the result-type slot with an empty name, so the event carries
     * clickName in cli_res_type and "" in cli_res_name.
     */
    public static void clickReadingPrivilegeDefault(String pageKey,String clickName,boolean isPrivilege) {
        clickReadingWithPrivilege(pageKey,clickName,"",isPrivilege);
    }
    
    /**
     * Like clickReadingPrivilegeDefault without the flag: clickName goes into cli_res_type and
     * cli_res_name is "".
     */
    public static void clickReadingDefault(String pageKey,String clickName) {
        clickReading(pageKey, clickName, "");
    }

    public static void exposeNote(String pageKey , int readNoteScene) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "read_note";
        eventMapData.page_key = pageKey;
        eventMapData.cli_res_type = "expose";
        // Every note exposure carries the same fixed uid, while exposeReading takes its uid from
        // the caller.
        eventMapData.station_uid = STATION_UID_EXPOSE_NOTE;
        Util.showEvent(eventMapData);
    }

    /**
     * The caller supplies both the station uid and the block type, unlike exposeNote and
     * exposeSetting, which set their uids themselves.
     */
    public static void exposeReading(String uid,String pageKey,String blockType) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.station_uid = uid;
        eventMapData.page_type = "reading";
        eventMapData.page_key = pageKey;
        eventMapData.cli_res_type = "expose";
        eventMapData.block_type = blockType;
        Util.showEvent(eventMapData);
    }

    public static void clickSetting(String pageKey, String clickName) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "setting_reading";
        // A null or empty page key is sent as "".
        eventMapData.page_key = TextUtils.isEmpty(pageKey) ? "" : pageKey;
        eventMapData.cli_res_type = clickName;
        Util.clickEvent(eventMapData);
    }

    /**
     * Tab 0 is reported as "directory" and tab 1 as "idea". Any other value sends no event.
     */
    public static void clickNoteTab(String pageKey, int clickTabType) {
        if (clickTabType == 0) {
            clickReadNote(pageKey,"directory");
        } else if (clickTabType == 1) {
            clickReadNote(pageKey,"idea");
        }
    }
    
    public static void clickReadNote(String pageKey,String clickName) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "read_note";
        eventMapData.page_key = pageKey;
        eventMapData.cli_res_type = clickName;
        Util.clickEvent(eventMapData);
    }

    public static void exposeSetting(String pageKey , boolean isFromReadingPage) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "setting_reading";
        eventMapData.page_key = pageKey;
        eventMapData.station_uid = STATION_UID_SETTING;
        ArrayMap<String, String> bundle = new ArrayMap<>();
        // The "from" entry is "reading_page" when the flag is true and "my_page" otherwise.
        bundle.put("from", isFromReadingPage ? "reading_page" : "my_page");
        eventMapData.ext = bundle;
        Util.showEvent(eventMapData);
    }
 
}

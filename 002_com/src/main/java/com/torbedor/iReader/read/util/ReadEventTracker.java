/*
 * Builds analytics records for the reader and its notes and settings screens. Taps go to
 * Util.clickEvent; exposures and page views go to Util.showEvent. Each method fills a new
 * EventMapData with a page_type, the bid in page_key and a result type or station uid. Some add an
 * ext map for extra flags such as privilege or origin. The clickReading variants delegate to one
 * another, passing an empty name where none is given.
 */
package com.torbedor.iReader.read.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

/**
 * @类注释 ：阅读器打点上报
 */
public class ReadEventTracker {

    public static final String STATION_UID_READING_400 = "19-202-300-400-501-e";

    public static final String STATION_UID_READING_DEFAULT = "19-202-300-401-501-e";

    public static final String STATION_UID_READING_502 = "19-202-300-401-502-e";

    private static final String STATION_UID_SETTING_SHOW = "19-202-301-401-501-s";

    private static final String STATION_UID_NOTE_EXPOSE = "19-201-302-401-501-e";

    /**
     * 点击某一个tab
     *
     * @param tab 0-目录 1-想法
     */
    public static void clickNoteType(String bid, int tab) {
        // Only tabs 0 and 1 are reported; any other value sends nothing.
        if (tab == 0) {
            clickNoteEvent(bid, "directory");
        } else if (tab == 1) {
            clickNoteEvent(bid, "idea");
        }
    }

    /**
     * 点击阅读页设置相关项
     */
    public static void clickSettingEvent(String bid, String cli_res_type) {
        EventMapData data = new EventMapData();
        data.page_type = "setting_reading";
        // Null or empty keys become an empty string here; the other methods pass bid through
        // unchanged.
        data.page_key = TextUtils.isEmpty(bid) ? "" : bid;
        data.cli_res_type = cli_res_type;
        Util.clickEvent(data);
    }

    /**
     * 笔记tab展示
     */
    public static void showNoteExpose(String bid, int tab) {
        EventMapData data = new EventMapData();
        data.page_type = "read_note";
        data.page_key = bid;
        data.cli_res_type = "expose";
        data.station_uid = STATION_UID_NOTE_EXPOSE;
        Util.showEvent(data);
    }

    /**
     * 点击阅读页相关项，附带特权信息
     */
    public static void clickReadingPrivilege(String bid, String cli_res_type, boolean hasPrivilege) {
        clickReadingWithPrivilege(bid, cli_res_type, "", hasPrivilege);
    }

    public static void clickReading(String bid, String cli_res_type) {
        // Sends no ext map, unlike the privilege variants.
        clickReadingWithName(bid, cli_res_type, "");
    }

    public static void clickReadingWithPrivilege(String bid, String cli_res_type, String cli_res_name, boolean hasPrivilege) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = bid;
        data.cli_res_type = cli_res_type;
        data.cli_res_name = cli_res_name;
        ArrayMap<String, String> map = new ArrayMap<>();
        // Privilege is sent in ext as the string 1 or 0, not as a boolean.
        map.put("privilege", hasPrivilege ? "1" : "0");
        data.ext = map;
        Util.clickEvent(data);
    }

    public static void clickReadingWithName(String bid, String cli_res_type, String cli_res_name) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_key = bid;
        data.cli_res_type = cli_res_type;
        data.cli_res_name = cli_res_name;
        Util.clickEvent(data);
    }

    /**
     * 笔记页缓存点击
     */
    public static void clickCacheNote(String bid, boolean hasPrivilege) {
        EventMapData data = new EventMapData();
        data.page_type = "read_note";
        data.page_key = bid;
        // Same privilege encoding as clickReadingWithPrivilege, but under the read_note page type.
        data.cli_res_type = "cache";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("privilege", hasPrivilege ? "1" : "0");
        data.ext = map;
        Util.clickEvent(data);
    }

    /**
     * Used by clickNoteType. It sends a plain read_note click whose result type is the given
     * string.
     */
    public static void clickNoteEvent(String bid, String type) {
        EventMapData data = new EventMapData();
        data.page_type = "read_note";
        data.page_key = bid;
        data.cli_res_type = type;
        Util.clickEvent(data);
    }


    /**
     * PV-阅读器设置
     */
    public static void showSettingFrom(String bid, boolean fromReadingPage) {
        EventMapData data = new EventMapData();
        data.page_type = "setting_reading";
        data.page_key = bid;
        // Page view of the settings screen; ext records whether it was opened from the reading
        // page or from my_page.
        data.station_uid = STATION_UID_SETTING_SHOW;
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("from", fromReadingPage ? "reading_page" : "my_page");
        data.ext = ext;
        Util.showEvent(data);
    }

    //展示阅读器元素
    public static void showReadingBlock(String uid, String bid, String disc_bid) {
        EventMapData data = new EventMapData();
        // Unlike the other show methods, the station uid comes from the caller, and disc_bid is
        // stored as block_type.
        data.station_uid = uid;
        data.page_type = "reading";
        data.page_key = bid;
        data.cli_res_type = "expose";
        data.block_type = disc_bid;
        Util.showEvent(data);
    }
}

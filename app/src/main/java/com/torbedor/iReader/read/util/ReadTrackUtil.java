/*
 * Sends the reading screen's analytics events through SensorsDataHelper.trackEvent2. Each method
 * starts from the map that base gives, adds its own keys as strings and wraps the map in a
 * JSONObject, so every event carries book_id beside the fields of that event. The with_ad flags
 * are sent as "1" or "0".
 */
package com.torbedor.iReader.read.util;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The reading screen's analytics: setting changes, feature clicks, switches and block exposures. */
public class ReadTrackUtil {

    /**
     * A null book id is sent as an empty string, so book_id is never missing from any event.
     */
    private static Map<String, String> base(String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("book_id", bookId == null ? "" : bookId);
        return params;
    }

    public static void trackSetting(String bookId, String setting, String value) {
        Map<String, String> params = base(bookId);
        params.put("setting", setting);
        params.put("value", value);
        SensorsDataHelper.trackEvent2("read_setting", new JSONObject(params));
    }

    /**
     * Sends the same "read_setting" event as trackSetting with one more key, so that event name
     * arrives both with and without with_ad.
     */
    public static void trackSettingWithAd(String bookId, String setting, String value, boolean withAd) {
        Map<String, String> params = base(bookId);
        params.put("setting", setting);
        params.put("value", value);
        params.put("with_ad", withAd ? "1" : "0");
        SensorsDataHelper.trackEvent2("read_setting", new JSONObject(params));
    }

    public static void trackFeatureClick(String bookId, String feature, boolean withAd) {
        Map<String, String> params = base(bookId);
        params.put("feature", feature);
        params.put("with_ad", withAd ? "1" : "0");
        SensorsDataHelper.trackEvent2("read_feature_click", new JSONObject(params));
    }

    public static void trackSwitch(String bookId, String state) {
        Map<String, String> params = base(bookId);
        params.put("switch", state);
        SensorsDataHelper.trackEvent2("read_switch", new JSONObject(params));
    }

    /**
     * Unlike the other methods, this one takes the block id before the book id, so callers must
     * keep that order.
     */
    public static void showReadingBlock(String blockId, String bookId, String block) {
        Map<String, String> params = base(bookId);
        params.put("block_id", blockId);
        params.put("block", block);
        SensorsDataHelper.trackEvent2("read_block_show", new JSONObject(params));
    }
}

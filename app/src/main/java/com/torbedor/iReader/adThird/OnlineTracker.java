package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/** Analytics of a page shown in the reader (the reading page, an inserted page). */
public class OnlineTracker {

    public static void trackPage(String pageType, String page) {
        try {
            SensorsDataHelper.trackEvent2("page_show", new JSONObject().put("page_type", pageType).put("page", page));
        } catch (Exception ignored) {
        }
    }
}

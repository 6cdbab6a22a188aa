package com.dj.qinxian.tracker;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/** Names a step of a flow (the fee queue's "jumpOrder", "onFeeSuccess") to the app's analytics. */
public class EventTracker {
    public static void track(String event) {
        SensorsDataHelper.trackEvent2(event, new JSONObject());
    }
}

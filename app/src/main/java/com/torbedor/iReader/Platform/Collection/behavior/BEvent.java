package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's behaviour events: an event name and its parameters, handed to the analytics.
 */
public class BEvent {

    public static void event(String name) {
        event(name, null);
    }

    public static void event(String name, Map<String, String> params) {
        JSONObject properties = new JSONObject();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    properties.put(e.getKey(), e.getValue());
                }
            }
            SensorsDataAPI.sharedInstance().track(name, properties);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}

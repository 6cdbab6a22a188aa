package com.torbedor.app.tech.trace.api;

import com.torbedor.analytics.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A technical trace: one named record of what happened inside the app (an SDK start, an error),
 * sent with the analytics events.
 */
public abstract class AbsTechTrace {

    protected abstract String getTraceName();

    protected abstract void fill(JSONObject properties) throws JSONException;

    /** Sends the trace; immediately also sends everything queued. */
    public void report(boolean immediately) {
        JSONObject properties = new JSONObject();
        try {
            fill(properties);
        } catch (JSONException e) {
            return;
        }
        SensorsDataAPI.sharedInstance().track(getTraceName(), properties);
        if (immediately) {
            SensorsDataAPI.sharedInstance().flush();
        }
    }
}

package com.torbedor.sls.tech;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * One trace of a failed or odd HTTP exchange (the request, what came back, and why it counts),
 * reported to the app's analytics as the event it names.
 */
public class HttpTrchTrace {
    private final String url;
    private final String response;
    private final String params;
    private final String event;
    private final int status;
    private final String reason;

    /**
     * @param status 0 the request failed, 1 an answer that could not be used, -1 the client threw
     */
    public HttpTrchTrace(String url, String response, String params, String event, int status, String reason) {
        this.url = url;
        this.response = response;
        this.params = params;
        this.event = event == null ? "" : event.trim();
        this.status = status;
        this.reason = reason;
    }

    /** Sends the trace; realtime asks for it to go out at once rather than with the next batch. */
    public void report(boolean realtime) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("url", url);
            properties.put("response", response);
            properties.put("params", params);
            properties.put("status", status);
            properties.put("reason", reason);
            properties.put("realtime", realtime);
            LOG.E("HttpTrchTrace", event + " " + properties);
            SensorsDataAPI.sharedInstance().track(event, properties);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}

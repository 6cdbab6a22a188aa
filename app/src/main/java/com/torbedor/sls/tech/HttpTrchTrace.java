package com.torbedor.sls.tech;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trace of a failed or odd HTTP exchange: the request, what came back, and why it counts, sent
 * as the event it names.
 */
public class HttpTrchTrace extends AbsTechTrace {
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

    @Override
    protected String getTraceName() {
        return event;
    }

    @Override
    protected void fill(JSONObject properties) throws JSONException {
        properties.put("url", url);
        properties.put("response", response);
        properties.put("params", params);
        properties.put("status", status);
        properties.put("reason", reason);
    }
}

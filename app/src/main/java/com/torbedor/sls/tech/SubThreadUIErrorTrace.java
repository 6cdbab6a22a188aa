package com.torbedor.sls.tech;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view asked for a layout off the main thread: the stack trace, and the ad SDK it came from.
 */
public class SubThreadUIErrorTrace extends AbsTechTrace {
    private final String stackTrace;
    private final String adType;
    private final String adVersion;

    public SubThreadUIErrorTrace(String stackTrace, String adType, String adVersion) {
        this.stackTrace = stackTrace;
        this.adType = adType;
        this.adVersion = adVersion;
    }

    @Override
    protected String getTraceName() {
        return "sub_thread_ui_error";
    }

    @Override
    protected void fill(JSONObject properties) throws JSONException {
        properties.put("stack_trace", stackTrace);
        properties.put("ad_type", adType);
        properties.put("ad_version", adVersion);
    }
}

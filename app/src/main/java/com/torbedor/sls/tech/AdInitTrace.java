/*
 * Sends a tech trace named ad_sdk_init_thread, with the ad platform and the thread it was started
 * on as its two properties.
 */
package com.torbedor.sls.tech;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which thread an ad SDK was started on ("io" or "main").
 */
public class AdInitTrace extends AbsTechTrace {
    private final String platform;
    private final String thread;

    public AdInitTrace(String platform, String thread) {
        this.platform = platform;
        this.thread = thread;
    }

    @Override
    protected String getTraceName() {
        return "ad_sdk_init_thread";
    }

    /**
     * Both values are put in as given; a null one leaves its key out of the JSON.
     */
    @Override
    protected void fill(JSONObject properties) throws JSONException {
        properties.put("platform", platform);
        properties.put("thread", thread);
    }
}

package com.torbedor.sls.tech;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

import org.json.JSONException;
import org.json.JSONObject;

/** A failure caught and survived by the app: where it happened and its stack trace. */
public class TryCrashTrace extends AbsTechTrace {
    private final String scene;
    private final String stackTrace;

    public TryCrashTrace(String scene, String stackTrace) {
        this.scene = scene;
        this.stackTrace = stackTrace;
    }

    @Override
    protected String getTraceName() {
        return "try_crash";
    }

    @Override
    protected void fill(JSONObject properties) throws JSONException {
        properties.put("scene", scene);
        properties.put("stack_trace", stackTrace);
    }
}

package com.torbedor.commonbusiness.techtrace;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trace of one step of a flow: the flow's name, the step, its result and details, and two
 * numbers (a value and a duration) where the step has them.
 */
public class CustomCommonTechTrace extends AbsTechTrace {
    private final String traceName;
    private final String step;
    private final String result;
    private final String detail;
    private final long value;
    private final long duration;

    public CustomCommonTechTrace(String traceName, String step, String result, String detail, long value, long duration) {
        this.traceName = traceName;
        this.step = step;
        this.result = result;
        this.detail = detail;
        this.value = value;
        this.duration = duration;
    }

    @Override
    protected String getTraceName() {
        return traceName;
    }

    @Override
    protected void fill(JSONObject properties) throws JSONException {
        properties.put("step", step);
        properties.put("result", result);
        properties.put("detail", detail);
        properties.put("value", value);
        properties.put("duration", duration);
    }
}

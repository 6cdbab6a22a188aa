package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/**
 * Hears a task request: its reply's body, or a failure.
 */
public interface JsonResponseCallback {
    void onFail();

    void onSuccess(JSONObject body);
}

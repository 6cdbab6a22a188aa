/*
 * Single-method listener receiving one JSONObject result, shaped like JsonCallback.
 */
package com.dj.chamei.model;

import org.json.JSONObject;

public interface JsonResultListener {
    void onResult(JSONObject data);
}

/*
 * Single-method callback that hands the caller one JSONObject result.
 */
package com.dj.chamei.callback;

import org.json.JSONObject;

public interface JsonCallback {

    void onResult(JSONObject data);
}

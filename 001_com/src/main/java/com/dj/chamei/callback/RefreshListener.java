/*
 * Callback pair: a no-argument readiness signal and a refresh carrying JSON parameters.
 */
package com.dj.chamei.callback;

import org.json.JSONObject;

/**
 * 刷新回调接口
 * */
public interface RefreshListener {

    void onReady();

    void onRefresh(JSONObject parm, boolean refresh);
}

/*
 * Requests recommended books for a position string and hands the parsed JSON object to a
 * JsonResponseCallback. One instance allows one request at a time through the requesting flag,
 * which the listener clears on the success and failure tags.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecBookFetcher {
    private boolean requesting;

    /**
     * Returns silently, with no callback, when triggers is empty or a request is already running;
     * bookId is optional and is sent only when non-empty.
     */
    public void fetch(String triggers, final JsonResponseCallback callback, String bookId) {
        if (TextUtils.isEmpty(triggers)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("RecBook_fetcher", "RecBookFetcher:请求的position位空，参数异常，直接返回");
            }
            return;
        }

        if (requesting) {
            if (PluginRely.isDebuggable()) {
                LOG.D("RecBook_fetcher", "RecBookFetcher:正在请求，所以直接返回");
            }
            return;
        }

        // Set before the request is issued, and only tags 5 and 0 clear it, so any further fetch
        // on this instance is ignored until one of them arrives.
        requesting = true;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object msg, Object... extra) {
                switch (tag) {
                    case 5: // 请求成功
                        requesting = false;
                        String result = String.valueOf(msg);
                        try {
                            // A body that is not a JSON object throws here and is reported through
                            // onFail instead of onSuccess.
                            JSONObject result_object = new JSONObject(result);
                            if (null != callback) {
                                callback.onSuccess(result_object);
                            }
                        } catch (Exception e) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("RecBook_fetcher", "OpenBookTaskFetcher:解析异常--" +
                                        e.getMessage());
                            }
                            if (null != callback) {
                                callback.onFail();
                            }
                        }
                        break;
                    case 0: // 请求失败
                        requesting = false;
                        if (null != callback) {
                            callback.onFail();
                        }
                        break;
                }
            }
        };

        //附带的请求参数
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("position", triggers);
        if (!TextUtils.isEmpty(bookId)) {
            params.put("bookId", bookId);
        }
        // Util.getUrledParamStr turns usr, position and the optional bookId into the query string
        // and is also given the name usr; PluginRely then appends its own parameters.
        String requestUrl = URL.URL_RECOMMEND_BOOKS + Util.getUrledParamStr(params, "usr");
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(true, requestUrl, listener , null);
        if (PluginRely.isDebuggable()) {
            LOG.D("RecBook_fetcher", "RecBookFetcher:requestUrl = " + requestUrl);
        }
    }
}

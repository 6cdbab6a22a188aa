package com.torbedor.iReader.read.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server for the user's gold tasks of the given types (the open-book task config), for a
 * book (0: none) and the place the request comes from; hands the reply's body on.
 */
public class TaskFetcher {
    private static final String TAG = "ReadTaskFetcher";

    public void fetch(final JsonResponseCallback callback, String from, int bookId, int... taskTypes) {
        StringBuilder types = new StringBuilder();
        for (int type : taskTypes) {
            types.append(types.length() == 0 ? "" : ",").append(type);
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("bookId", String.valueOf(bookId));
        params.put("from", from == null ? "" : from);
        params.put("task_type", types.toString());
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_OPEN_BOOK_CONFIG + "?" + Util.getUrledParamStr(params, "usr"));
        LOG.I(TAG, "fetch " + url);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... objects) {
                // handed on on the main thread: the callers show it (the coin pendant)
                PluginRely.runOnUiThread(() -> {
                    if (event == 0) {
                        callback.onFail();
                    } else if (event == 5) {
                        try {
                            JSONObject json = new JSONObject(String.valueOf(data));
                            if (json.optInt("code", -1) == 0) {
                                callback.onSuccess(json.optJSONObject("body"));
                                return;
                            }
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                        callback.onFail();
                    }
                });
            }
        }, null);
    }
}

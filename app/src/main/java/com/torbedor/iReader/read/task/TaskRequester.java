/*
 * Requests the 30-day reading task and reports to a Callback. Only a reply whose code is 0 and
 * that carries a body is turned into ThirtyTaskData by fastjson; any other reply reports failure
 * with null data.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Asks the server for the user's 30-day reading task (or the re-activation task in its place).
 */
public class TaskRequester {

    /** The answer: success with the task, or failure (data null). */
    public interface Callback {
        void onResult(boolean success, ThirtyTaskData data);
    }

    public void requestThirtyTask(String from, final Callback callback) {
        String url = PluginRely.appendURLParam(URL.URL_THIRTY_DAY_TASK + "from=" + from);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... objects) {
                // Only event 0 (failure) and event 5 (reply) are handled; on any other event the
                // callback is not called at all.
                if (event == 0) {
                    callback.onResult(false, null);
                } else if (event == 5) {
                    ThirtyTaskData task = null;
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject body = json.optJSONObject("body");
                        // A reply with no code reads as -1, so it counts as a failure.
                        if (json.optInt("code", -1) == 0 && body != null) {
                            task = JSON.parseObject(body.toString(), ThirtyTaskData.class);
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    // Success follows only from whether parsing produced a task, so a non-zero
                    // code, a missing body or a parse exception all give onResult(false, null);
                    // the callback is called here directly, without the main-thread post
                    // TaskFetcher makes.
                    callback.onResult(task != null, task);
                }
            }
        }, null);
    }
}

/*
 * Requests the open-book config for one task id, sending the user name with it. The first entry of
 * body.config is parsed by ReadTaskManager into a gold task. The task's config items, or a failure
 * code with a message, are then posted to the callback through the application's handler.
 */
package com.dj.qinxian.readtask;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the open-book config again for one gold task, by its id, and hands on its reward steps
 * (reward_list, parsed as ReadTaskManager parses the task) as the user stands now. The answer
 * comes on the main thread.
 */
public class ReadTaskConfigRequest {

    public void request(String taskId, final Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("id", taskId == null ? "" : taskId);
        // A null id is sent as an empty parameter, and PluginRely appends the box id to the
        // finished URL.
        String url = PluginRely.appendURLParamAndBoxId(URL.URL_OPEN_BOOK_CONFIG + "?" + Util.getUrledParamStr(params, "usr"));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... args) {
                // Only the error and finished-string events answer; any other event leaves the
                // callback unanswered.
                if (event == AbsHttpChannel.EVENT_ON_ERROR) {
                    // -2 marks a network error, apart from -1 for an answer that is bad or holds
                    // no task.
                    answer(callback, null, -2, "network error");
                } else if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        int code = json.optInt("code", -1);
                        JSONObject body = json.optJSONObject("body");
                        JSONArray config = body == null ? null : body.optJSONArray("config");
                        // Only the first config entry is read; a missing or empty config array
                        // gives no task.
                        ReadGoldTask task = config == null || config.length() == 0 ? null
                                : ReadTaskManager.getInstance().parseTask(config.getJSONObject(0));
                        if (code == 0 && task != null) {
                            answer(callback, task.getConfigs(), 0, null);
                        } else {
                            // Code 0 without a task is reported as -1, so onFail never gets 0. For
                            // example, code 0 with an empty config gives onFail(-1, msg), where
                            // msg is empty if the answer has none.
                            answer(callback, null, code == 0 ? -1 : code, json.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A malformed answer reports -1 with the exception's message.
                        answer(callback, null, -1, e.getMessage());
                    }
                }
            }
        }, null);
    }

    /**
     * Each result is posted to the application's handler, so the callback runs there rather than
     * on the HTTP thread; a non-null list is the only path to onSuccess.
     */
    private static void answer(final Callback callback, final List<ConfigItem> list, final int code, final String msg) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    callback.onSuccess(list);
                } else {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    public interface Callback {
        void onSuccess(List<ConfigItem> list);

        void onFail(int code, String msg);
    }
}

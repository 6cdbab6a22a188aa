/*
 * Fetches the read-for-gold task configuration for one task type and turns the matching entry into
 * a ReadGoldTask. fetchTaskConfig builds a signed URL and posts the request to the current handler
 * after 500 ms. The HTTP listener checks the response code and body, takes the first config entry
 * whose task_type matches, and parses it through parseReadTask. Success and every failure are
 * delivered on the UI thread to the listener field. Each fetchTaskConfig call overwrites that
 * field, so a response from an earlier request still in flight reaches the most recent caller's
 * listener.
 */
package com.torbedor.iReader.read.task;

import com.dj.muxiang.request.RequestHelper;
import com.dj.muxiang.util.UrlParamBuilder;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadGoldTaskFetcher {

    private static final String TAG = "TaskFetcher2";

    private void logInfo(String msg) {
        LOG.I(TAG, msg);
    }

    private final RequestHelper fetchHelper = new RequestHelper();

    /**
     * Only type 1040 is parsed. For any other type this returns null, and the fetch still reports
     * success with a null result.
     */
    private ReadGoldTask parseReadTask(JSONObject taskJO) {
        int task_type = taskJO.optInt("task_type");
        // 只解析 1040 类型的任务
        if (task_type == 1040) {
            return parseReadGoldTask(taskJO);
        } else {
            return null;
        }
    }

    /**
     * The type is checked again here so the method also returns null when called directly with
     * another type. Status mapping: reward_status 2 gives 1, done_status 2 with reward_status 1
     * gives 2, and anything else gives 0.
     */
    private ReadGoldTask parseReadGoldTask(JSONObject taskJO) {
        int task_type = taskJO.optInt("task_type");
        if (task_type != 1040) {
            return null;
        }
        ReadGoldTask task = new ReadGoldTask();
        // The key is fixed and does not depend on the response.
        task.setKey("tts_cash_task");
        task.setType(task_type);
        task.setInCrId(taskJO.optString("id"));
        task.setConfigId(taskJO.optString("config_id"));
        task.setShowName(taskJO.optString("main_title"));
        task.setContent(taskJO.optString("sub_title"));

        int done_status = taskJO.optInt("done_status");
        int reward_status = taskJO.optInt("reward_status");
        int status;
        if (reward_status == 2) {
            //全部领取完毕
            status = 1;
        } else if (done_status == 2 && reward_status == 1) {
            //全部完成，但还没有领取完毕
            status = 2;
        } else {
            // This branch covers every other combination, for example done_status 2 with
            // reward_status 0. It also covers absent keys, which optInt reads as 0.
            status = 0;
        }
        task.setStatus(status);
        task.setTodayTimeLong(taskJO.optLong("today_time_long"));
        task.setTaskVersion(taskJO.optInt("task_version"));

        // A missing or empty reward_list leaves the task without config items, and the task is
        // still returned.
        JSONArray timeJA = taskJO.optJSONArray("reward_list");
        if (timeJA != null && timeJA.length() > 0) {
            for (int j = 0; j < timeJA.length(); j++) {
                JSONObject itemJO = timeJA.optJSONObject(j);
                int done_status2 = itemJO.optInt("done_status");
                int reward_status2 = itemJO.optInt("reward_status");
                ConfigItem item = new ConfigItem();
                item.setId(itemJO.optString("sub_id"));
                item.setDone_status(done_status2);
                item.setReward_status(reward_status2);
                item.setType(itemJO.optInt("reward_type"));
                item.setTime(itemJO.optInt("read_time"));
                item.setReward_amount(itemJO.optInt("reward_amount"));
                item.setDone_time(itemJO.optLong("done_time"));
                item.setReward_time(itemJO.optLong("reward_time"));
                item.setMax_render_reward_limit(itemJO.optString("max_render_reward_limit"));
                int status2;
                // Each reward item gets the same three-way status mapping as the task itself.
                if (reward_status2 == 2) {
                    //全部领取完毕
                    status2 = 1;
                } else if (done_status2 == 2 && reward_status2 == 1) {
                    //全部完成，但还没有领取完毕
                    status2 = 2;
                    // receive_multiple is read only for items that are done but not yet claimed,
                    // defaulting to 1.0 when the key is absent. Items in other states never have
                    // it set here.
                    float mul = (float) itemJO.optDouble("receive_multiple", 1.0d);
                    item.setReceiveMultiple(mul);
                } else {
                    status2 = 0;
                }
                item.setStatus(status2);
                task.addConfigs(item);
            }
        }

        return task;
    }

    /**
     * Stores the listener before building the request. All results, including late ones, are
     * reported through that field rather than through the argument.
     */
    public void fetchTaskConfig(final int task_type, final TaskFetchListener listener) {
        this.listener = listener;

        final Map<String, String> signMap = new HashMap<>();

        signMap.put("usr", PluginRely.getUserName());

        String url = PluginRely.appendURLParamAndBoxId(URL.URL_OPEN_BOOK_CONFIG);

        // signWithQueryParams receives the URL as built so far, so task_type must be appended
        // before that call. Anything added after the call is not part of what it sees.
        url = url + "&task_type=" + task_type;

        AccountHandler.signWithQueryParams(url, signMap);
        // buildQuery turns the signing map, including usr, into query text that is appended after
        // the existing parameters.
        url = url + "&" + UrlParamBuilder.buildQuery(signMap, "usr");

        final PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object msg, Object... objArg) {

                // Event 0 falls through to the network failure (-2). Event 5 carries the response
                // data, and every other event is ignored without notifying.
                if (event != 0) {
                    if (event == 5) {
                        try {
                            logInfo("data:" + msg);
                            JSONObject resUrlJO = new JSONObject(String.valueOf(msg));
                            // An absent code defaults to -1, so a response without one is reported
                            // as a failure with the server's msg.
                            int code = resUrlJO.optInt("code", -1);
                            if (code != 0) {
                                notifyFail(code, resUrlJO.optString("msg"));
                                return;
                            }

                            JSONObject body_jo = resUrlJO.optJSONObject("body");
                            if (body_jo == null) {
                                notifyFail(-4, "body == null");
                                return;
                            }
                            JSONArray taskJA = body_jo.optJSONArray("config");
                            // The failure codes are -4 for a missing body, -5 for an absent or
                            // empty config array, -3 for any exception while parsing, and -2 for a
                            // network error.
                            if (taskJA == null || taskJA.length() == 0) {
                                notifyFail(-5, "未获取到任务完成状态");
                                return;
                            }

                            ReadGoldTask result = null;
                            int size = taskJA.length();
                            // The first entry with a matching task_type wins. If none match,
                            // result stays null and onSuccess(null) is still posted.
                            for (int i = 0; i < size; i++) {
                                JSONObject taskJO = taskJA.optJSONObject(i);
                                int ttp = taskJO.optInt("task_type");
                                if (ttp == task_type) {
                                    result = parseReadTask(taskJO);
                                    break;
                                }
                            }

                            // The loop variable is copied into an effectively final local so the
                            // anonymous Runnable can capture it.
                            ReadGoldTask result_f = result;
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener is read when the Runnable runs on the UI
                                    // thread, not when the response arrives.
                                    if (ReadGoldTaskFetcher.this.listener != null) {
                                        ReadGoldTaskFetcher.this.listener.onSuccess(result_f);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            notifyFail(-3, "服务异常，稍后重试");
                        }
                    }
                    return;
                }

                notifyFail(-2, "网络异常，稍后重试");

            }
        };

        fetchHelper.prepare(null, false);

        final String finalUrl = PluginRely.appendURLParamAndBoxId(url);
        logInfo(" finalUrl:" + finalUrl);
        //延时请求
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PluginRely.getUrlString(true, false, finalUrl, httpListener, null);
            }
        }, 500);
    }

    /**
     * Posts the failure to the UI thread and reads the listener field only at run time. If the
     * field is null by then, nothing is reported.
     */
    private void notifyFail(int code, String msg) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(code, msg);
                }
            }
        });
    }

    private TaskFetchListener listener;

    public interface TaskFetchListener {
        void onFail(int code, String msg);

        void onSuccess(ReadGoldTask result);
    }
}

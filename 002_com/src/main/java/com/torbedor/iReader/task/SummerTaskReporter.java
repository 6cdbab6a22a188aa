/*
 * Sends a signed request that registers a summer-activity task for the current user. The request
 * is skipped when any id is empty or the network is unavailable. On a reply whose code is 0, it
 * clears the stored share-book task info through SummerTaskUtil. Errors and unparsable replies are
 * only logged, and only in debuggable builds.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报加入暑期任务
 */
public class SummerTaskReporter {
    public final String TAG = "SummerTask_Report";

    public void reportSummerTask(final String actId, final String taskId, final String taskType) {
        if (TextUtils.isEmpty(actId) || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(taskType)) {
            if (PluginRely.isDebuggable()) {
                LOG.E(TAG, "触发上报加入暑期任务---没有未上传的任务id");
            }
            return;
        }
        if (NetUtil.isNetInvalid()) {
            if (PluginRely.isDebuggable()) {
                LOG.E(TAG, "触发上报加入暑期任务---网络不可用");
            }
            return;
        }
        // Handles the response. Only the error and string-finish events are acted on; any other
        // event is ignored.
        PluginRely.IPluginHttpListener iPluginHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msgObj, Object... args) {
                switch (what) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        if (PluginRely.isDebuggable()) {
                            LOG.E(TAG, "上报加入暑期任务结果--失败");
                        }
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        try {
                            JSONObject object = new JSONObject(String.valueOf(msgObj));
                            if (PluginRely.isDebuggable()) {
                                LOG.E(TAG, "上报加入暑期任务结果：" + object.toString());
                            }
                            if (object.getInt("code") == 0) {
                                // Clearing happens only on code 0, so a failed report leaves the
                                // stored info in place.
                                SummerTaskUtil.setShareBookTaskInfo("");
                            }
                        } catch (JSONException e) {

                        }
                        break;

                }
            }
        };
        Map<String, String> parames = new HashMap<>();
        parames.put("usr", PluginRely.getUserName());
        parames.put("act_id", actId);
        parames.put("id", taskId);
        parames.put("task_type", taskType);
        String url = PluginRely.appendURLParam(URL.URL_RECEIVE_SUMMER_TASK);
        // Signing is given the URL and the filled map before they are joined into the request URL.
        AccountHandler.signWithQueryParams(url, parames);
        // The params are URL-encoded and appended after '&', with "usr" passed as a second
        // argument to getUrledParamStr.
        String requestURL = url + "&" + Util.getUrledParamStr(parames, "usr");
        if (PluginRely.isDebuggable()) {
            LOG.E(TAG, "触发上报加入暑期任务: " + requestURL);
        }
        PluginRely.getUrlString(false, requestURL, iPluginHttpListener, null);

    }
}

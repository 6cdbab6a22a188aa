/*
 * Sends a signed request for the current user's submit configuration and reports a parsed
 * SuperSubmitBean or a failure through a callback. requestSubmit builds the query and listener;
 * parseBean turns a successful response body into the bean.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperSubmitFetcher {

    public interface SuperSubmitCallback {
        void onSuccess(SuperSubmitBean superSubmitBean);
        void onFailure();
    }

    /**
     * Tolerates a missing body or tips object by substituting empty objects, so absent fields
     * become 0 or empty strings instead of throwing.
     */
    private SuperSubmitBean parseBean(JSONObject json) {
        SuperSubmitBean bean = new SuperSubmitBean();
        JSONObject bodyJson = json.optJSONObject("body");
        if (bodyJson == null) {
            bodyJson = new JSONObject();
        }
        int open = bodyJson.optInt("switch");
        int taskId = bodyJson.optInt("taskId");
        JSONObject tipsJson = bodyJson.optJSONObject("tips");
        if (tipsJson == null) {
            tipsJson = new JSONObject();
        }
        String title = tipsJson.optString("title");
        String content = tipsJson.optString("content");
        bean.setContent(content);
        bean.setTitle(title);
        bean.setOpen(open);
        bean.setTaskId(taskId);
        return bean;
    }

    /**
     * A null callback is allowed: every outcome checks it before calling. An error event, a code
     * other than 0, or unparsable JSON calls onFailure; code 0 calls onSuccess.
     */
    public void requestSubmit(SuperSubmitCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        AccountHandler.signWithHash(map);

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventCode, Object msg) {
                // 0: 请求出错, 5: 请求完成
                if (eventCode == 0) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else if (eventCode == 5) {
                    String responseData = (String) msg;
                    try {
                        JSONObject json = new JSONObject(responseData);
                        // A missing code defaults to -1, which counts as failure.
                        int code = json.optInt("code", -1);
                        if (code == 0) {
                            SuperSubmitBean bean = parseBean(json);
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }
        });
        String url = URL.appendURLParamNoSign(URL.URL_SUPER_SUBMIT) + "&" + Util.getUrledParamStr(map);
        httpChannel.getUrlString(url);
    }
}

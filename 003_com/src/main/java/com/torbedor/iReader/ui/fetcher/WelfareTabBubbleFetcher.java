/*
 * Requests welfare tab bubble data and delivers it to a listener on the UI thread. load cancels
 * any request still held in channel, then builds a signed URL carrying the user name and starts a
 * new HttpChannel. For a code-0 reply, the handler parses the "body" object into a
 * WelfareTabBubbleBean. A failure event, nonzero code, missing body, parse error from either JSON
 * library, or null bean all end in notifyResult(null).
 */
package com.torbedor.iReader.ui.fetcher;

import com.alibaba.fastjson.JSON;
import com.dj.guaman.util.UrlParams;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利Tab气泡
 */
public class WelfareTabBubbleFetcher {

    public static final String TAG = "WelfareTabBubbleFetcher";
    private WelfareTabBubbleListener callback;

    /**
     * Keeps the latest request so the next load can cancel it before replacing it.
     */
    private HttpChannel channel;

    public interface WelfareTabBubbleListener {
        void onBubbleLoaded(WelfareTabBubbleBean bean);
    }

    public WelfareTabBubbleFetcher(WelfareTabBubbleListener callback) {
        this.callback = callback;
    }

    /**
     * Skips posting when no callback is set. The callback is checked again inside the runnable
     * because that code runs later, on the UI thread.
     */
    private void notifyResult(final WelfareTabBubbleBean bean) {
        if (this.callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBubbleLoaded(bean);
                    }
                }
            });
        }
    }

    public void load() {
        // 取消之前的请求
        if (channel != null) {
            channel.cancel();
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        String url = PluginRely.appendURLParam(URL.URL_WELFARE_TAB_BUBBLE);
        AccountHandler.signWithQueryParams(url, params);
        url = url + "&" + UrlParams.buildQuery(params, "usr");
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel thread, int i, Object obj) {
                // 5：收到响应数据
                if (i == 5) {
                    String body = (String) obj;
                    try {
                        JSONObject json = new JSONObject(body);
                        if (PluginRely.isDebuggable()) {
                            LOG.D(TAG, "请求结果: " + body);
                        }
                        // A missing "code" defaults to -1 and falls through to the null result
                        // below.
                        int code = json.optInt("code", -1);
                        if (code == 0) {
                            JSONObject bodyJson = json.optJSONObject("body");
                            if (bodyJson != null) {
                                WelfareTabBubbleBean bean = null;
                                bean = JSON.parseObject(bodyJson.toString(), WelfareTabBubbleBean.class);
                                if (bean != null) {
                                    notifyResult(bean);
                                    // Returning here skips the trailing notifyResult(null), so a
                                    // successful parse notifies only once.
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (com.alibaba.fastjson.JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached for a nonzero code, an absent body, a null bean, or any caught parse
                    // error.
                    notifyResult(null);
                // 0：请求失败
                } else if (i == 0) {
                    notifyResult(null);
                }
            }
        });
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "请求URL: " + url);
        }
        channel.getUrlString(url);
    }

}

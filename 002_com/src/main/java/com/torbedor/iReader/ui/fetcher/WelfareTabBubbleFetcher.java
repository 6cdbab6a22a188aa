/*
 * Fetches the bubble shown on the welfare tab and delivers it to a callback on the UI thread, or
 * null on any failure. fetchBubble cancels the request held in mChannel and builds a URL carrying
 * common parameters and a usr query value. It then uses fastjson to map the body object of a
 * code-0 reply into WelfareTabBubbleBean. Both parsed and failed outcomes pass through
 * dispatchResult.
 */
package com.torbedor.iReader.ui.fetcher;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利Tab 气泡 HTTP 请求与解析。
 */
public class WelfareTabBubbleFetcher {
    /**
     * Log tag for the request URL and the reply in debuggable builds.
     */
    public static final String TAG = "WelfareTabBubbleFetcher";

    /**
     * bubble is null whenever the request fails or the reply cannot be used.
     */
    public interface Callback2 {
        void onBubbleLoaded(WelfareTabBubbleBean bubble);
    }

    private Callback2 callback;
    /**
     * Current request; on each fetchBubble call the previous one is cancelled and this is
     * replaced.
     */
    private HttpChannel mChannel;

    public WelfareTabBubbleFetcher(Callback2 callback) {
        this.callback = callback;
    }

    public void fetchBubble() {
        if (mChannel != null) {
            mChannel.cancel();
        }
        // usr is the only entry put here; it is formatted into the query string after the signing
        // call.
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        String url = PluginRely.appendURLParam(URL.URL_WELFARE_TAB_BUBBLE);
        AccountHandler.signWithQueryParams(url, params);
        String urlSigned = url + "&" + Util.getUrledParamStr(params, "usr");

        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventCode, Object obj) {
                switch (eventCode) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        dispatchResult(null);
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        String resultInfo = (String) obj;
                        JSONObject rootJson;
                        try {
                            rootJson = new JSONObject(resultInfo);
                            if (PluginRely.isDebuggable()) {
                                LOG.D(TAG, "请求结果: " + resultInfo);
                            }
                            // A missing code reads as -1, so a reply is parsed only when its code
                            // is an explicit 0 and it carries a body object.
                            if (rootJson.optInt("code", -1) == 0) {
                                JSONObject body = rootJson.optJSONObject("body");
                                if (body != null) {
                                    // body is serialized back to text so fastjson can map it;
                                    // fastjson failures are caught separately from org.json ones
                                    // below.
                                    WelfareTabBubbleBean bubble = JSON.parseObject(body.toString(),
                                            WelfareTabBubbleBean.class);
                                    if (bubble != null) {
                                        dispatchResult(bubble);
                                        return;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (com.alibaba.fastjson.JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for a non-zero code, a missing body, a null bean and either kind
                        // of parse exception.
                        dispatchResult(null);
                        break;
                }
            }
        });

        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "请求URL: " + urlSigned);
        }
        mChannel.getUrlString(urlSigned);
    }

    /**
     * Posts to the UI thread even for a null bubble, so the callback also learns of failures.
     */
    private void dispatchResult(final WelfareTabBubbleBean bubble) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBubbleLoaded(bubble);
                    }
                }
            });
        }
    }
}

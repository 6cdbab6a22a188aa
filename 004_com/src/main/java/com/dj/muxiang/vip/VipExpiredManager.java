/*
 * Fetches a VIP-expiry title from the server and caches it in a process-wide singleton. fetchTitle
 * builds signed request parameters and sends them through PluginRely.getUrlString. The listener
 * stores the title from a successful response, and getTitle reads the cached value, which stays
 * empty until a fetch succeeds. A requesting flag keeps a second fetch from starting while one is
 * in flight.
 */
package com.dj.muxiang.vip;

import android.text.TextUtils;

import com.dj.muxiang.util.UrlParamBuilder;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipExpiredManager {
    private final static String TAG = "VipExpiredManager";


    private static class InstanceHolder {
        private static final VipExpiredManager INSTANCE = new VipExpiredManager();
    }

    public static VipExpiredManager getInstance() {

        return VipExpiredManager.InstanceHolder.INSTANCE;
    }

    /**
     * Set when a fetch starts and cleared only by the finished (5) or failed (0) message; any
     * other message type leaves it set.
     */
    private boolean requesting;
    /**
     * Starts empty and keeps its last value when a response fails to parse or is missing the
     * expected fields.
     */
    private String title =  "";

    private VipExpiredManager() {
    }

    public void fetchTitle() {
        if (requesting) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "VipExpiredManager:正在请求，所以直接返回");
            }
            return;
        }
        requesting = true;
        // The parameters are the user name, the sign fields PluginRely adds and a fixed
        // source_detail. They go to UrlParamBuilder.onPageTap along with the "usr" key, and its
        // result is appended to the endpoint URL.
        Map<String, String> headers = new HashMap<>();
        String usrVal = PluginRely.getUserName();
        headers.put("usr", usrVal);
        PluginRely.addSignParam(headers);
        headers.put("source_detail", "vipend_ad");
        String url = UrlParamBuilder.onPageTap(headers, "usr");
        url = PluginRely.appendURLParam(URL.URL_VIP_EXPIRED_TITLE + url);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "VipExpiredManager:fetchurl=" + PluginRely.appendURLParam(url));
        }
        PluginRely.getUrlString(
                false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {

                    @Override
                    public void onHttpEvent(int msgType, Object msg, Object... extra) {
                        switch (msgType) {
                            // request finished
                            case 5:
                                requesting = false;
                                if (PluginRely.isDebuggable()) {
                                    LOG.D(TAG, "VipExpiredManager:请求结果=" + msg);
                                }
                                String response = String.valueOf(msg);
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // Only code 0 with a body object updates the title.
                                        // optString returns an empty string when title is missing,
                                        // so a successful response can still clear a cached title.
                                        int code = json.optInt("code");
                                        if (code == 0) {
                                            JSONObject body = json.optJSONObject("body");
                                            if (body != null) {
                                                title = body.optString("title");
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                break;
                            // request failed
                            case 0: {
                                requesting = false;
                                if (PluginRely.isDebuggable()) {
                                    LOG.D(TAG, "VipExpiredManager:请求失败");
                                }
                                break;
                            }
                        }
                    }
                }, null);
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Lazily created singleton that asks the server for a title and caches the last one received.
 * fetchTitle builds a signed parameter map with the user name and sends the request through
 * PluginRely. Its callback parses the JSON reply into title. getTitle returns that cached value,
 * which is an empty string until a request succeeds.
 */
package com.dj.qinxian.vip;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员标题
 */
public class VipExpiredTitleManager {
    private static final String TAG = "VipExpiredManager";
    private String title = "";
    /**
     * Guards against overlapping requests; set before sending and cleared only in the failure and
     * result callbacks.
     */
    private boolean requesting;

    private VipExpiredTitleManager() {
    }

    /**
     * The holder class defers building the instance until getInstance first touches it; class
     * initialization runs once, so only one instance is ever created.
     */
    private static class InstanceHolder {
        private static final VipExpiredTitleManager INSTANCE = new VipExpiredTitleManager();
    }

    public static VipExpiredTitleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getTitle() {
        return title;
    }


    public void fetchTitle() {
        if (requesting) {
            if (PluginRely.isDebuggable())
                LOG.D(TAG, "VipExpiredManager:正在请求，所以直接返回");
            return;
        }
        requesting = true;
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        map.put("source_detail", "vipend_ad");
        String url = PluginRely.appendURLParam(URL.URL_VIP_EXPIRED_TITLE + Util.getUrledParamStr(map, "usr"));
        if (PluginRely.isDebuggable())
            LOG.D(TAG, "VipExpiredManager:fetchurl=" + PluginRely.appendURLParam(url));
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int eventIndex, Object object, Object... objects) {
                if (eventIndex == 0) {
                    requesting = false;
                    if (PluginRely.isDebuggable())
                        LOG.D(TAG, "VipExpiredManager:请求失败");
                } else if (eventIndex == 5) {
                    requesting = false;
                    if (PluginRely.isDebuggable())
                        LOG.D(TAG, "VipExpiredManager:请求结果=" + object);
                    // String.valueOf turns a null result into the text "null", which is not empty,
                    // then fails to parse and lands in the catch.
                    String resultJsonStr = String.valueOf(object);
                    if (!TextUtils.isEmpty(resultJsonStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultJsonStr);
                            //code=0成功
                            int code = jsonObject.optInt("code");
                            // The title is replaced only when code is 0 and a body object exists;
                            // otherwise the previous title stays, and a body without a title key
                            // yields an empty string from optString.
                            if (code == 0) {
                                JSONObject body = jsonObject.optJSONObject("body");
                                if (body != null) {
                                    title = body.optString("title");
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }, null);
    }

}

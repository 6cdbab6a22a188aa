/*
 * Caches the device address string reported by the app's server and persists it in SPHelper under
 * the key "Ip". init loads the stored value and then refreshes it from the network. getIp returns
 * the cached value at once and, only if that value is empty, starts a request whose answer arrives
 * later through the HTTP listener.
 */
package com.torbedor.iReader.adThird;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IpAddressCache {
    private static String ip = "";

    private static void setIp(String value) {
        // Empty and unchanged values are dropped, so a bad reply never clears the cache and
        // storage is written only when the value changes.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (value.equals(ip)) {
            return;
        }
        ip = value;
        SPHelper.getInstance().setString("Ip", ip);
    }

    private static void parseIpResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(response);
            // optInt yields 0 when "code" is absent, so a reply with no code field is still
            // accepted.
            int code = jo.optInt("code");
            if (code == 0) {
                String ip = jo.optString("body");
                setIp(ip);
            }
        } catch (JSONException ignored) {
        }
    }

    public static void init() {
        ip = SPHelper.getInstance().getString("Ip", ip);
        requestIp();
    }

    public static String getIp() {
        if (TextUtils.isEmpty(ip)) {
            requestIp();
        }
        return ip;
    }

    private static void requestIp() {
        // When offline, no request is made and the cached value stays as it is.
        if (!NetTypeUtil.isNetworkAvailable()){
            return;
        }
        HttpChannel hc = new HttpChannel();
        hc.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                if (what == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    parseIpResponse((String) msg);
                }
            }
        });
        String url = URL.appendURLParam("https://app.example/api/client/addr");
        hc.getUrlString(url, 2, 1);

    }
}

/*
 * Keeps the device's public IP address, as returned by a remote endpoint, in a static field and
 * persists it under the "Ip" preference key. init restores the stored value and starts a refresh.
 * getIpAddress returns the cached value at once and starts a request only when it is empty.
 * Responses reach the HTTP listener and pass through handleResponse and parseResponse to
 * saveIpAddress, which updates memory and preferences only for a new, non-empty address.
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

public class IpAddressFetcher {

    /** 缓存 IP 地址 */
    private static String ipAddress = "";

    /** 获取 IP 地址 */
    public static String getIpAddress() {
        // The request is asynchronous, so a first call with an empty cache still returns "". Only
        // later calls see the result.
        if (TextUtils.isEmpty(ipAddress)) {
            requestIpAddress();
        }
        return ipAddress;
    }

    /** 解析响应 */
    private static void parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            // Only a JSON reply with code 0 is used, and its "body" string is the address.
            // Malformed JSON is ignored and the cache is kept.
            if (json.optInt("code") == 0) {
                saveIpAddress(json.optString("body"));
            }
        } catch (JSONException ignored) {

        }
    }

    /** 缓存 IP 地址 */
    private static void saveIpAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }

        // 如果 IP 没有变化，不需要保存
        if (address.equals(ipAddress)) {
            return;
        }
        ipAddress = address;
        SPHelper.getInstance().setString("Ip", ipAddress);
    }

    /** 请求 IP 地址 */
    private static void requestIpAddress() {
        // With no network, nothing is sent and the cache stays as it was.
        if (!NetTypeUtil.isNetworkAvailable()) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    handleResponse(((String) obj));
                }

            }
        });
        channel.getUrlString(URL.appendURLParam("https://ip.example/api/client/addr"), 2, 1);
    }

    /** 初始化 IP 地址 */
    public static void init() {
        ipAddress = SPHelper.getInstance().getString("Ip", ipAddress);
        requestIpAddress();
    }

    /** 处理网络响应 */
    static void handleResponse(String response) {
        parseResponse(response);
    }
}

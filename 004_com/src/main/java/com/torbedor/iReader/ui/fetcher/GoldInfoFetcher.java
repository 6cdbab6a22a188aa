/*
 * Fetches the user's coin total over HTTP and reports how far it has moved from a baseline the
 * caller supplies. requestGoldInfo builds a signed, sorted query string, cancels any earlier
 * request and installs a listener that parses the reply. Every outcome goes through notifyResult,
 * which switches to the UI thread before calling the callback. Only one channel is kept, so
 * starting a new request drops the one still in flight.
 */
package com.torbedor.iReader.ui.fetcher;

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
 * 描述: 用户金币信息Fetcher
 */
public class GoldInfoFetcher {
    /**
     * Holds the latest request's channel so that the next requestGoldInfo call can cancel it.
     */
    private HttpChannel channel;
    private GoldInfoCallback callback;

    public interface GoldInfoCallback {
        /**
         * On failure gold and type are both 0. On success gold is the change from the baseline,
         * not the total.
         */
        void onResult(boolean success, int gold, int type);
    }

    public GoldInfoFetcher(GoldInfoCallback callback) {
        this.callback = callback;
    }

    private void notifyResult(final boolean success, final int gold, final int type) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback field is read again when the posted task runs on the UI thread,
                    // not when it was posted.
                    if (callback != null) {
                        callback.onResult(success, gold, type);
                    }
                }
            });
        }
    }

    /**
     * Example: baseCoin 120 and a reply total_coin of 150 give onResult(true, 30, type). Events
     * other than error and finished-string fall out of the switch and report nothing.
     */
    public void requestGoldInfo(final int type, final int baseCoin) {
        if (channel != null) {
            channel.cancel();
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        // The sign parameter is added before the map is sorted into the query, so it is part of
        // the sorted string.
        String url = PluginRely.appendURLParam(URL.URL_GET_USR_GOLD_INFO + Util.getSortedParamStr(params));
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
                switch (eventType) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        // 请求失败
                        notifyResult(false, 0, 0);
                        return;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        // 请求完成
                        String resultJson = (String) data;
                        try {
                            JSONObject jObj = new JSONObject(resultJson);
                            if (PluginRely.isDebuggable()) LOG.D("gold_recon","请求结果: " + resultJson);
                            // A reply with no code is read as -1, so it counts as a failure.
                            int errorCode = jObj.optInt("code", -1);
                            if (errorCode == 0) {
                                JSONObject body = jObj.optJSONObject("body");
                                if (body != null) {
                                    // If total_coin is missing, optInt gives 0, and the reported
                                    // change becomes -baseCoin.
                                    int coin = body.optInt("total_coin");
                                    notifyResult(true, coin - baseCoin, type);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for a nonzero code, a missing body or unparsable JSON, so all
                        // three report the same failure.
                        notifyResult(false, 0, 0);
                        return;
                }
            }
        });
        if (PluginRely.isDebuggable()) LOG.D("gold_recon","请求URL: " + url);
        channel.getUrlString(url);
    }
}

/*
 * Fetches the signed-in user's current coin total over HTTP and reports how far it has moved from
 * a baseline the caller supplies. fetchGoldInfo cancels any earlier request, builds a signed query
 * URL with sorted parameters, and starts a new HttpChannel. That channel's event listener parses
 * the response. Every outcome goes through notifyResult, which posts the listener call to the UI
 * thread. The channel field is the only state kept between calls.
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

public class GoldInfoFetcher {

    /**
     * diff is the server total minus the caller's baseline, and goldSource is echoed back from the
     * request; on failure both ints are 0.
     */
    public interface OnGoldResult {

        void onResult(boolean isSuccess, int diff, int goldSource);
    }

    private OnGoldResult listener;
    private HttpChannel channel;

    public GoldInfoFetcher(OnGoldResult listener) {
        this.listener = listener;
    }

    /**
     * The null check is repeated inside the runnable because the runnable runs later, on the UI
     * thread.
     */
    private void notifyResult(final boolean isSuccess, final int diff,
                              final int goldSource) {
        if (this.listener != null) {
            PluginRely.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResult(isSuccess, diff, goldSource);
                    }
                }
            });
        }
    }

    /**
     * goldSource is passed back untouched, while originGold is the baseline. For example, a server
     * total_coin of 150 with originGold 100 reports diff 50.
     */
    public void fetchGoldInfo(final int goldSource, final int originGold) {
        // Any earlier request is cancelled before the channel field is replaced by the new one.
        if (channel != null) {
            channel.cancel();
        }

        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        // The signature parameters are added before sorting, so they are part of the sorted query
        // string.
        PluginRely.addSignParam(map);
        String url = URL.URL_GET_USR_GOLD_INFO + Util.getSortedParamStr(map);
        url = PluginRely.appendURLParam(url);

        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event,
                                    Object obj) {
                // Only events 0 and 5 are handled; any other event code produces no callback at
                // all.
                switch (event) {
                    // request failed
                    case 0:
                        notifyResult(false, 0, 0);
                        break;

                    // response body received
                    case 5:
                        String jsonStr = (String) obj;
                        try {
                            JSONObject json = new JSONObject(jsonStr);

                            if (PluginRely.isDebuggable()) {
                                LOG.D("gold_recon", "请求结果: " + jsonStr);
                            }
                            // Success needs both code 0 and a non-null body. A missing total_coin
                            // reads as 0 through optInt, which gives diff = -originGold.
                            if (json.optInt("code", -1) == 0) {
                                JSONObject bodyJson = json.optJSONObject("body");
                                if (bodyJson != null) {
                                    int total = bodyJson.optInt("total_coin");
                                    notifyResult(true, total - originGold, goldSource);
                                    // The return skips the failure notification below.
                                    return;
                                }
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        // This line is reached for a nonzero code, a missing body, or unparseable
                        // JSON.
                        notifyResult(false, 0, 0);
                        break;
                }

            }
        });

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "请求URL: " + url);
        }

        channel.getUrlString(url);

    }
}

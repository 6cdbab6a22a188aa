/*
 * Requests the signed-in user's coin information over HTTP and reports, on the UI thread, how many
 * coins were gained relative to a caller-supplied baseline. fetchGoldInfo cancels any request
 * still held in mChannel, builds a signed URL, and installs a listener that parses the JSON reply.
 * Error and finish events both end in dispatchResult, which posts the callback to the UI thread.
 * Only one request is tracked at a time.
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
 * 金币信息 HTTP 请求与解析。
 */
public class GoldFetcher {

    /**
     * On failure both numbers are reported as 0.
     */
    public interface Callback2 {
        /** @param success 是否成功
         * @param totalCoins total_coin 减去 oldCoinNum 的差值（失败时为 0）
         * @param triggerAmount 仅 success=true 时有效 */
        void onResult(boolean success, int totalCoins, int triggerAmount);
    }

    private Callback2 callback;
    /**
     * Holds the most recent request so that the next fetchGoldInfo call can cancel it before
     * starting another.
     */
    private HttpChannel mChannel;

    public GoldFetcher(Callback2 callback) {
        this.callback = callback;
    }

    public void fetchGoldInfo(int triggerAmount, int oldCoinNum) {
        if (mChannel != null) {
            mChannel.cancel();
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        // Signing parameters are added before the sorted query string is built, so they are
        // included in it.
        PluginRely.addSignParam(params);
        String url = PluginRely.appendURLParam(URL.URL_GET_USR_GOLD_INFO + Util.getSortedParamStr(params));

        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object obj) {
                switch (msgType) {
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        dispatchResult(false, 0, 0);
                        break;
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        String resultInfo = (String) obj;
                        JSONObject rootJson = null;
                        try {
                            rootJson = new JSONObject(resultInfo);
                            if (PluginRely.isDebuggable()) {
                                LOG.D("gold_recon", "请求结果: " + resultInfo);
                            }
                            // A missing code defaults to -1, so only an explicit 0 counts as
                            // success; a reply without a body object also falls through to
                            // failure.
                            if (rootJson.optInt("code", -1) == 0) {
                                JSONObject body = rootJson.optJSONObject("body");
                                if (body != null) {
                                    int totalCoins = body.optInt("total_coin");
                                    // Example: a total_coin of 150 with an oldCoinNum of 120
                                    // reports 30. If total_coin is absent, optInt yields 0 and the
                                    // report becomes -120.
                                    dispatchResult(true, totalCoins - oldCoinNum, triggerAmount);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for a non-zero code, a missing body and unparsable JSON alike.
                        dispatchResult(false, 0, 0);
                        break;
                }
            }
        });

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "请求URL: " + url);
        }
        mChannel.getUrlString(url);
    }

    /**
     * callback is checked both before posting and again when the Runnable runs on the UI thread.
     */
    private void dispatchResult(final boolean success, final int totalCoins, final int triggerAmount) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(success, totalCoins, triggerAmount);
                    }
                }
            });
        }
    }
}

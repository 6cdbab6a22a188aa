/*
 * Appends the query to URL_REWARD_VIDEO_REPORT, GETs it, and parses the reply's code, msg and body
 * on the thread that delivers the HTTP event. Only the callback runs on the main handler. Every
 * HTTP event posts one callback, and any event other than a finished string reply ends in
 * onLoadFail with -1.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

/**
 * Asks the server for the coins of a watched reward video (URL_REWARD_VIDEO_REPORT: the video's
 * setting id, its position and its ecpm); the server decides the amount. The answer comes on the
 * main thread.
 */
public class GoldFetcher {

    public interface OnGoldResultListener {
        void onLoadSuccess(VideoReportResponseBean bean);

        /** code -1: no answer; else the server's refusal and its message. */
        void onLoadFail(int code, String msg);
    }

    public void reportVideoReward(String settingId, String position, boolean again, float ecpm, final OnGoldResultListener listener) {
        String url = URL.URL_REWARD_VIDEO_REPORT + "settingId=" + settingId + "&position=" + position
                + "&again=" + (again ? 1 : 0) + "&ecpm=" + ecpm;
        PluginRely.getUrlString(false, URL.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... args) {
                // code starts at -1, so a non-string event or an unparsable reply reports as no
                // answer.
                int code = -1;
                String msg = null;
                JSONObject body = null;
                if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING && data instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) data);
                        code = json.optInt("code", -1);
                        // optString gives an empty string for a reply without msg, while a failure
                        // before this line leaves msg null.
                        msg = json.optString("msg");
                        body = json.optJSONObject("body");
                    } catch (Exception ignored) {
                        code = -1;
                    }
                }
                final int failCode = code;
                final String failMsg = msg;
                // The body is parsed only for code 0; the final copies are what the posted lambda
                // captures.
                final VideoReportResponseBean bean = code == 0 ? VideoReportResponseBean.parseJSON(body) : null;
                IreaderApplication.getInstance().getHandler().post(() -> {
                    if (listener == null) {
                        return;
                    }
                    if (failCode == 0) {
                        listener.onLoadSuccess(bean);
                    } else {
                        listener.onLoadFail(failCode, failMsg);
                    }
                });
            }
        }, null);
    }
}

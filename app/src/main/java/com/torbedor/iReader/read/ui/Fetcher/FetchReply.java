package com.torbedor.iReader.read.ui.Fetcher;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONObject;

/**
 * GETs a url of the backend for the fetchers and hands the reply's body (code 0) to the reply on
 * the main thread, or the failure.
 */
abstract class FetchReply implements PluginRely.IPluginHttpListener {

    static void get(String url, FetchReply reply) {
        PluginRely.getUrlString(false, url, reply, null);
    }

    abstract void onBody(JSONObject body);

    abstract void onError();

    @Override
    public <T> void onHttpEvent(int event, Object data, Object... args) {
        JSONObject body = null;
        if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING && data instanceof String) {
            try {
                JSONObject json = new JSONObject((String) data);
                body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
            } catch (Exception ignored) {
            }
        }
        final JSONObject result = body;
        IreaderApplication.getInstance().getHandler().post(() -> {
            if (result != null) {
                onBody(result);
            } else {
                onError();
            }
        });
    }
}

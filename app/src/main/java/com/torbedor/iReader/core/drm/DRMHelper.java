package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * The time of the server, which a DRM book's token is checked against (its license must not have
 * run out): asked from the backend (URL_DRM_TOKEN, action time); the listener hears it or the error.
 */
public class DRMHelper {
    private IDRMTimeStampListener listener;

    public void setDRMTimeStampListener(IDRMTimeStampListener listener) {
        this.listener = listener;
    }

    public void getTimeStamp() {
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_DRM_TOKEN + "?act=time"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... args) {
                if (listener == null) {
                    return;
                }
                String time = null;
                if (event == 5 && data instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) data);
                        JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                        time = body == null ? null : body.optString("timestamp", null);
                    } catch (Exception ignored) {
                    }
                }
                if (time != null) {
                    listener.onComplete(time);
                } else {
                    listener.onError(event == 5 ? String.valueOf(data) : "net error");
                }
            }
        }, null);
    }
}

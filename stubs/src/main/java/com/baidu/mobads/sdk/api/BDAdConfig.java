/*
 * Stand-in for the Baidu mobads SDK: start options; init answers success through the listener.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

import java.util.HashMap;
import java.util.Map;

public class BDAdConfig {
    String appsid;
    String appName;
    String wxAppid;
    BDAdInitListener listener;
    final Map<String, String> extras = new HashMap<>();

    public interface BDAdInitListener {
        void success();

        void fail();
    }

    /**
     * Only checks for an app sid and calls the listener; Baidu's SDK starts its ad service here,
     * but this stub loads nothing.
     */
    public void init() {
        if (appsid == null || appsid.length() == 0) {
            if (listener != null) {
                listener.fail();
            }
            return;
        }
        SdkInitLog.record("BD");
        if (listener != null) {
            listener.success();
        }
    }

    public static class Builder {
        private final BDAdConfig config = new BDAdConfig();

        public Builder setAppsid(String appsid) {
            config.appsid = appsid;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setWXAppid(String wxAppid) {
            config.wxAppid = wxAppid;
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            config.listener = listener;
            return this;
        }

        public Builder putExtraParam(String key, String value) {
            config.extras.put(key, value);
            return this;
        }

        public BDAdConfig build(Context context) {
            return config;
        }
    }
}

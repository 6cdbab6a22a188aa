/*
 * Stand-in for the Alimama Tanx ad SDK: start options.
 */
package com.alimm.tanx.core.config;

public class TanxConfig {
    String appName;
    String appId;
    String appKey;
    String oaid;
    boolean oaidSwitch;
    boolean idAllSwitch;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final TanxConfig config = new TanxConfig();

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder oaid(String oaid) {
            config.oaid = oaid;
            return this;
        }

        public Builder oaidSwitch(boolean on) {
            config.oaidSwitch = on;
            return this;
        }

        public Builder idAllSwitch(boolean on) {
            config.idAllSwitch = on;
            return this;
        }

        /**
         * netDebug and debug drop their flag here; the Tanx builder keeps both in the config.
         */
        public Builder netDebug(boolean debug) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TanxConfig build() {
            return config;
        }
    }
}

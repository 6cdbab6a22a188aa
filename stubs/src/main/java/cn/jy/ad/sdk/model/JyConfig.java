/*
 * Stand-in for the JY (ZGHD) ad SDK: start options.
 */
package cn.jy.ad.sdk.model;

import cn.jy.ad.sdk.controller.CustomController;

import java.util.Map;

public class JyConfig {
    String appId;
    CustomController customController;
    Map<String, Object> extraUserData;

    public static class Builder {
        private final JyConfig config = new JyConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * Drops the network type, whereas the SDK's builder keeps it in the config.
         */
        public Builder directDownloadNetworkType(int type) {
            return this;
        }

        public Builder customController(CustomController controller) {
            config.customController = controller;
            return this;
        }

        public Builder setExtraUserData(Map<String, Object> data) {
            config.extraUserData = data;
            return this;
        }

        public JyConfig build() {
            return config;
        }
    }
}

/*
 * Stand-in for the JD (JADYun) ad SDK: start options.
 */
package com.jd.ad.sdk.bl.initsdk;

public class JADYunSdkConfig {
    String appId;
    JADPrivateController privateController;

    public static class Builder {
        private final JADYunSdkConfig config = new JADYunSdkConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * The flag is ignored here; the SDK uses it for logging.
         */
        public Builder setEnableLog(boolean enable) {
            return this;
        }

        public Builder setPrivateController(JADPrivateController controller) {
            config.privateController = controller;
            return this;
        }

        public JADYunSdkConfig build() {
            return config;
        }
    }
}

/*
 * Stand-in for the AggMoRead (GLXH) ad SDK: start options.
 */
package com.aggmoread.sdk.client;

public class AMAdConfig {
    String appName;
    int agreeShake;
    int agreePrivacyRecommend;
    AMCustomController customController;

    public static class Builder {
        private final AMAdConfig config = new AMAdConfig();

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setAgreeShake(int agree) {
            config.agreeShake = agree;
            return this;
        }

        public Builder setAgreePrivacyRecommend(int agree) {
            config.agreePrivacyRecommend = agree;
            return this;
        }

        public Builder setCustomController(AMCustomController controller) {
            config.customController = controller;
            return this;
        }

        public AMAdConfig build() {
            return config;
        }
    }
}

/*
 * Stand-in for the Kuaishou (KS) ad SDK: start options.
 */
package com.kwad.sdk.api;

public class SdkConfig {
    public String appId;
    public String appName;
    KsCustomController customController;
    KsInitCallback initCallback;
    KsInitCallback startCallback;

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        /**
         * Ignored here; the SDK uses it for download notifications.
         */
        public Builder showNotification(boolean show) {
            return this;
        }

        /**
         * Ignored here; the SDK turns on debug logging with it.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder customController(KsCustomController controller) {
            config.customController = controller;
            return this;
        }

        public Builder setInitCallback(KsInitCallback callback) {
            config.initCallback = callback;
            return this;
        }

        public Builder setStartCallback(KsInitCallback callback) {
            config.startCallback = callback;
            return this;
        }

        public SdkConfig build() {
            return config;
        }
    }
}

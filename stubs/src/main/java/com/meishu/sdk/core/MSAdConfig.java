/*
 * Stand-in for the Meishu (ADMATE) ad SDK: start options.
 */
package com.meishu.sdk.core;

public class MSAdConfig {
    String appId;

    public static class Builder {
        private final MSAdConfig config = new MSAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * Ignored here; the SDK uses it for debug logging.
         */
        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder downloadConfirm(int mode) {
            return this;
        }

        public MSAdConfig build() {
            return config;
        }
    }
}

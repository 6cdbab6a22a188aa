/*
 * Stand-in for the Noah (ALHC) ad SDK: app-wide options.
 */
package com.noah.api;

public class GlobalConfig {
    public static class Builder {
        public GlobalConfig build() {
            return new GlobalConfig();
        }
    }
}

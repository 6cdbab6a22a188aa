/*
 * Stand-in for the Douyin Open SDK (sign-in): the app's client key.
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}

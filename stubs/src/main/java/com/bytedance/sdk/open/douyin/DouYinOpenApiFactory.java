/*
 * Stand-in for the Douyin Open SDK (sign-in): init keeps the client key; create hands out the api
 * for an activity.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig sConfig;

    public static boolean init(DouYinOpenConfig config) {
        if (config == null || config.clientKey == null || config.clientKey.length() == 0) {
            return false;
        }
        sConfig = config;
        return true;
    }

    /** The api for the activity, null before init. */
    public static DouYinOpenApi create(Activity activity) {
        return sConfig == null ? null : new DouYinOpenApi(activity);
    }
}

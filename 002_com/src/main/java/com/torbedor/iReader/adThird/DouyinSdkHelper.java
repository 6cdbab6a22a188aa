/*
 * Initializes the Douyin open-platform SDK with the app id that ThirdAuthManager holds under
 * "tiktok". initialized stores the factory's result, so a failed init leaves it false and the next
 * init() call tries again.
 */
package com.torbedor.iReader.adThird;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;

/**
 * 抖音开放平台sdk初始化
 */
public class DouyinSdkHelper {

    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init() {
        if (!initialized) {
            DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(ThirdAuthManager.getAppId(IreaderApplication.getInstance(), "tiktok"));
            initialized = DouYinOpenApiFactory.init(douYinOpenConfig);
        }
    }
}

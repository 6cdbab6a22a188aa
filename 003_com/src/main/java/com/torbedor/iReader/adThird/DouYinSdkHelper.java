/*
 * Initializes the DouYin open SDK at most once per process, using the app id that
 * ThirdAuthorHelper returns for the "tiktok" key.
 */
package com.torbedor.iReader.adThird;

import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.a;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper;

public class DouYinSdkHelper {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initSdk() {
        if (!initialized) {
            DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(ThirdAuthorHelper.getAppId(IreaderApplication.getInstance(), "tiktok"));
            // The flag takes the boolean returned by a.init, so a false result leaves it unset and
            // the next initSdk call tries again.
            initialized = a.init(douYinOpenConfig);
        }

    }

}

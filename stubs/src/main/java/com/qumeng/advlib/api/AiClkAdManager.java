/*
 * Stand-in for the Qumeng (QM) ad SDK: the ad manager; init keeps the config.
 */
package com.qumeng.advlib.api;

import com.qumeng.advlib.core.QMConfig;
import com.torbedor.stub.sdk.SdkInitLog;

public class AiClkAdManager {
    private static final AiClkAdManager sInstance = new AiClkAdManager();
    private QMConfig config;

    public static AiClkAdManager getInstance() {
        return sInstance;
    }

    public void init(QMConfig config) {
        this.config = config;
        SdkInitLog.record("QM");
    }
}

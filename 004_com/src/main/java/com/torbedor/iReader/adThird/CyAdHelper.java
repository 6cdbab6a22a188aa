/*
 * Initializes the CY ad SDK at most once. scheduleInit checks platform support, then asks
 * AdSdkInitManager where to run, and posts doRealInit either to a DjThreadPool worker or to the
 * main thread. initIfNeeded runs it directly on the caller's thread.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

public class CyAdHelper extends BaseSdkHolder {

    private static final String LOG_TAG = "ad_sdk_init->CY";

    /**
     * Volatile lets the unlocked fast-path checks in initIfNeeded and scheduleInit see a value set
     * inside the synchronized doRealInit.
     */
    private static volatile boolean initialized = false;

    public static String getAppId() {
        return AdUtil.getSDKAppId("CY", "YOUR_CY_APP_ID");
    }

    public static boolean isInit() {
        return initialized;
    }

    public static synchronized void doRealInit() {
        // The re-check under the class lock makes several posted or direct calls run the SDK init
        // only once.
        if (!initialized) {
            if (!AdUtil.canInitAdSdk("CY")) {
                reportInitFail("0", getAdPlatformString());
                return;
            }
            AdUtil.initCYSDK(ProxyFactory.createProxy(AdProxy.class));
            reportInitSuc(getAdPlatformString());
            // The flag is set only after success, so a call refused by canInitAdSdk reports
            // failure "0" and a later call tries again.
            initialized = true;
            LOG.I(LOG_TAG, "realInit: ");
        }
    }

    /**
     * 若尚未初始化则在当前线程直接初始化
     */
    public static void initIfNeeded() {
        if (initialized) {
            return;
        }
        doRealInit();
    }

    /**
     * 检查平台支持后，按并发配置在 IO 线程或主线程初始化
     */

    public static void scheduleInit() {
        // Unsupported platforms return silently here, with no failure report, unlike FlAdHelper
        // and QmAdHelper.
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doRealInit();
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doRealInit();
                }
            });
        }
    }

    public static String getAdPlatformString() {
        return "CY";
    }
}

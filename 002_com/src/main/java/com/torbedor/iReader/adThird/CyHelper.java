/*
 * Starts the CY ad SDK at most once per process. A caller invokes initSdk, which checks with
 * AdSdkInitManager and then runs the real setup on either a pool thread or the main thread. The
 * synchronized doInit does the work and flips the shared volatile flag that isInit reads.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.threadpool.DjThreadPool;

public class CyHelper extends BaseSdkHolder{
    /**
     * Volatile so the early-exit check in initSdk and isInit on other threads see the write made
     * inside the synchronized doInit.
     */
    private static volatile boolean initialized;


    public static boolean isInit() {
        return initialized;
    }

    public static void initSdk(){
        if(!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())){
            return;
        }
        // This is only a fast path; two calls can both pass it before either task runs, so doInit
        // re-checks the flag under its lock.
        if (initialized) {
            return;
        }
        if (AdSdkInitManager.getInstance().shouldInitSdk(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doInit();
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doInit();
                }
            });
        }
    }

    /**
     * Synchronized with a re-check of the flag, so queued tasks from repeated initSdk calls
     * perform the proxy setup and success report only once.
     */
    public static synchronized void doInit() {
        if (!initialized) {
            if (!AdUtil.canInitAdSdk(AdPlatform.PLATFORM_CY)) {
                reportInitFail("0", getAdPlatformString());
                // The flag stays false on this path, so a later initSdk call tries again and
                // reports another failure.
                return;
            }
            AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
            AdUtil.initCYSDK(proxy);
            reportInitSuc(getAdPlatformString());

            // Set only after initCYSDK returns and success is reported; if that call throws, the
            // flag stays false.
            initialized = true;
        }
    }

    public static String getAdPlatformString() {
        return AdPlatform.PLATFORM_CY;
    }

}

/*
 * Initializes the Meishu ad SDK at most once under the platform key "ADMATE". init checks support
 * and then posts doInit to a worker or to the main thread, as the concurrency setting decides.
 * init2BS runs doInit synchronously on the caller's thread. isInit exposes the flag.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

public class MeishuAdHelper extends BaseSdkHolder {
    private static final String LOG_TAG = "MeishuHelper";
    private static final String APP_ID = "YOUR_MEISHU_APP_ID";
    /**
     * Volatile lets the unlocked early return in init see a value written inside the synchronized
     * doInit.
     */
    private static volatile boolean initialized = false;

    private static synchronized void doInit(Context context) {
        if (!initialized) {
            // When AdUtil refuses the platform, failure "0" is reported and the flag stays false,
            // so a later call tries again.
            if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
                LOG.I(LOG_TAG, "不支持美数:" + getAppId());
                reportInitFail("0", getAdPlatformString());
                return;
            }
            // The config carries the fixed app id and enables SDK debug output only when the
            // plugin is debuggable.
            MSAdConfig msAdConfig = new MSAdConfig.Builder()
                    .appId(getAppId())
                    .enableDebug(PluginRely.isDebuggable())
                    .downloadConfirm(1)
                    .build();
            LOG.I(LOG_TAG, "onStartSuccess:" + getAppId());
            AdSdk.init(context, msAdConfig);
            reportInitSuc(getAdPlatformString());
            // The flag is set after AdSdk.init and the success report, so isInit turns true only
            // once both have run.
            initialized = true;
        }
    }

    /**
     * 检查平台支持后，按并发配置在 IO 线程或主线程初始化
     */
    public static void init(final Context context) {
        // An unsupported platform returns silently without a failure report, unlike
        // QmAdHelper.init.
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }


        // Either branch only posts the task; initialization has not finished when init returns.
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    /**
     * 若尚未初始化则在当前线程同步初始化
     */
    public static void init2BS(Context context) {
        // The class lock serializes init2BS callers. Tasks posted by init also take it, since
        // doInit is synchronized on the class.
        synchronized (MeishuAdHelper.class) {
            if (initialized) {
                return;
            }
            doInit(context);
        }
    }

    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        // The value "ADMATE", not the class name, is the key used for the support check, the
        // concurrency lookup, canInitAdSdk and the reports.
        return "ADMATE";
    }


    public static String getAppId() {
        return APP_ID;
    }

}

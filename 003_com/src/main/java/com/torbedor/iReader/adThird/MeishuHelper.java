/*
 * Starts the Meishu ad SDK at most once per process, gated by a remote platform switch and by
 * AdUtil's permission check. init does the cheap unlocked checks and hands doInit to a pool thread
 * or to the main thread, depending on the async switch. doInit repeats the initialized check under
 * the class lock, so two queued tasks cannot both start the SDK. Success and rejection are both
 * reported through AdInitReporter.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

public class MeishuHelper extends AdInitReporter {
    private static final String appId = "YOUR_MEISHU_APP_ID";
    private static final String logTag = "MeishuHelper";
    /**
     * Volatile so the unlocked reads in init and isInit see the value written inside the
     * synchronized doInit.
     */
    private static volatile boolean initialized = false;

    private static synchronized void doInit(Context context) {
        if (!initialized) {
            // A rejection returns before initialized is set, so a later init call will try again.
            if (!AdUtil.canInitAdSdk(MeishuHelper.getAdPlatformString())) {
                LOG.I(logTag, "不支持美数:" + getAppId());
                AdInitReporter.reportInitFail("0", MeishuHelper.getAdPlatformString());
                return;
            }
            // 设置sdk初始化的参数
            final MSAdConfig msAdConfig = new MSAdConfig.Builder()
                    .appId(getAppId())
                    .enableDebug(PluginRely.isDebuggable())
                    .downloadConfirm(1)
                    .build();
            LOG.I(logTag, "onStartSuccess:" + getAppId());
            AdSdk.init(context, msAdConfig);
            // Success is reported as soon as AdSdk.init returns; no SDK callback is awaited.
            AdInitReporter.reportInitSuc(MeishuHelper.getAdPlatformString());
            initialized = true;
        }
    }

    public static void init(Context context) {
        if (!AdSwitches.getInstance().isPlatformEnabled(MeishuHelper.getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        if (AdSwitches.getInstance().isAsyncInit(MeishuHelper.getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    MeishuHelper.doInit(context);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    MeishuHelper.doInit(context);
                }
            });
        }
    }

    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return "ADMATE";
    }

    public static String getAppId() {
        return appId;
    }
}

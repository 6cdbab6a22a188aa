/*
 * Starts the Meishu AdSdk once per process and reports success as soon as AdSdk.init returns. init
 * skips platforms that AdSdkInitManager.isSdkSupported rejects. It then uses shouldInitSdk to
 * choose a pool thread or the main thread for doInit. doInit is synchronized and checks the
 * initialized flag again.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

public class MeishuSdkHolder extends BaseSdkHolder {
    private static final String logTag = "MeishuHelper";
    private static boolean initialized = false;
    private static final String appId = "YOUR_MEISHU_APP_ID";

    public static boolean isInit() {
        return initialized;
    }

    private static synchronized void doInit(final Context context) {
        if (initialized) return;
        // A refusal logs the app id, reports code "0" and leaves initialized false, so a later
        // call can retry.
        if (!AdUtil.canInitAdSdk(MeishuSdkHolder.getAdPlatformString())) {
            LOG.I(logTag, "不支持美数:" + MeishuSdkHolder.getAppId());
            reportInitFail("0", getAdPlatformString());
            return;
        }
        MSAdConfig mAdConfig = new MSAdConfig.Builder()
                .appId(MeishuSdkHolder.getAppId())
                .enableDebug(PluginRely.isDebuggable())
                .downloadConfirm(1).build();
        LOG.I(logTag, "onStartSuccess:" + MeishuSdkHolder.getAppId());
        AdSdk.init(context, mAdConfig);
        reportInitSuc(getAdPlatformString());
        initialized = true;
    }

    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString()))
            return;
        if (initialized) return;
        // A true answer runs doInit on the execute4 pool; a false one posts it to the main thread.
        if (AdSdkInitManager.getInstance().shouldInitSdk(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                public void run() {
                    doInit(context);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    public static String getAdPlatformString() {
        return "ADMATE";
    }

    public static String getAppId() {
        return appId;
    }
}

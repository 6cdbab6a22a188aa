/*
 * Initializes the GDT ad SDK once. It is gated by the platform's ad switch, an Android version
 * check and AdUtil.canInitAdSdk. init chooses the thread that runs doInit. doInit is synchronized
 * on the class and rechecks the static flag, so calls queued from both threads still start the SDK
 * only once. Start success or failure is reported through the inherited AdInitReporter methods
 * under "GDT".
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.os.Build;

import com.qq.e.comm.managers.GDTAdSdk;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

public class GdtSdkHelper extends AdInitReporter {
    private static boolean initialized = false;
    private static final String logTag = "ad_SdkInit_GDTHelper";
    private static final String appId = "GDT_APP_ID";

    /**
     * Android 6.0 (API 23) or newer is required; older devices are reported as unsupported with
     * code "0".
     */
    public static boolean isAndroidVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static synchronized void doInit(final Context context) {
        if (initialized) {
            return;
        }
        boolean isInitSupport = isAndroidVersionSupported() && AdUtil.canInitAdSdk(getAdPlatformString());
        if (isInitSupport) {
            // The SDK is set up first and started separately with a listener, so the start result
            // arrives asynchronously in the callbacks below.
            GDTAdSdk.initWithoutStart(context, appId);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                    LOG.I(logTag, "onStartSuccess:" + appId);
                    reportInitSuc(getAdPlatformString());
                }

                @Override
                public void onStartFailed(Exception e) {
                    LOG.I(logTag, "onStartFailed:" + appId + ",e:" + e.toString());
                    // Code "-1" marks a failed start, which keeps it apart from the "0" used when
                    // the device or gating rejects init.
                    reportInitFail("-1", getAdPlatformString());
                }
            });
            // The flag is set once start has been requested, before either callback runs, so a
            // later onStartFailed does not let init run again.
            initialized = true;
        } else {
            LOG.I(logTag, "不支持广点通广告:" + appId);
            reportInitFail("0", getAdPlatformString());
        }
    }
    public static void init(final Context context) {
        // With the switch off nothing is reported at all, unlike the unsupported branch in doInit.
        if (!AdSwitches.getInstance().isSwitchOn(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        if (AdSwitches.getInstance().isSdkAvailable(getAdPlatformString())) {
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


    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return "GDT";
    }

    public static String getAppId() {
        return appId;
    }
}

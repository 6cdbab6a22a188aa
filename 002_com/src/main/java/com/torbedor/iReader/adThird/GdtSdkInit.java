/*
 * Starts the GDT ad SDK for platform "GDT" on Android 6.0 (API 23) and above. init() returns early
 * when AdSdkInitManager reports the platform unsupported or the SDK is already marked initialized.
 * Otherwise it runs the synchronized doInit on the pool or on the main thread, as shouldInitSdk
 * decides. doInit registers the app id without starting, then starts the SDK asynchronously. The
 * start listener reports success, or on failure clears initialized and reports code "-1".
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.os.Build;

import com.qq.e.comm.managers.GDTAdSdk;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

public class GdtSdkInit extends BaseSdkHolder {
    private static final String TAG = "ad_SdkInit_GDTHelper";
    private static final String APP_ID = "YOUR_GDT_APP_ID";

    /**
     * True from the moment a start is requested, and false again after onStartFailed.
     */
    private static boolean initialized = false;

    private static synchronized void doInit(final Context context) {
        if (!initialized) {
            // An old OS version and an AdUtil refusal both report code "0" and leave initialized
            // false.
            if (isSdkVersionSupported() && AdUtil.canInitAdSdk(getAdPlatformString())) {

                // Set as soon as start is requested, before either callback. A failed start clears
                // it, so init() can try again.
                initialized = true;
                GDTAdSdk.initWithoutStart(context, getAppId());
                GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                    @Override
                    public void onStartFailed(Exception e) {
                        LOG.I(TAG, "onStartFailed:" + getAppId() + ",e:" + e.toString());
                        initialized = false;
                        reportInitFail("-1", getAdPlatformString());
                    }

                    @Override
                    public void onStartSuccess() {
                        LOG.I(TAG, "onStartSuccess:" + getAppId());
                        reportInitSuc(getAdPlatformString());
                    }
                });

            } else {
                LOG.I(TAG, "不支持广点通广告:" + getAppId());
                reportInitFail("0", getAdPlatformString());
            }
        }
    }

    /**
     * 初始化sdk
     */
    public static void init(final Context context) {
        // Unlike DouyinSdkInit, an unsupported platform returns here without reporting a failure.
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        // shouldInitSdk true runs doInit on the pool; false posts it to the main thread.
        if (AdSdkInitManager.getInstance().shouldInitSdk(getAdPlatformString())) {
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
     * Also returns true while a start is still pending, not only after onStartSuccess.
     */
    public static boolean isInit() {
        return initialized;
    }

    public static boolean isSdkVersionSupported() {
        // Build.VERSION_CODES.M is API 23, so devices below Android 6.0 are rejected.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getAdPlatformString() {
        return "GDT";
    }

    public static String getAppId() {
        return APP_ID;
    }
}

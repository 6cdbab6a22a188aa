/*
 * Sets up the Maplehaze ad SDK, which reports under the platform string "FL". init() first checks
 * with AdSdkInitManager that the platform is supported. It then runs doInit either on the pool
 * executor or posted to the main thread, as shouldInitSdk decides. doInit is synchronized and
 * checks initialized again, so concurrent requests set the SDK up only once. The config holds the
 * app id, one AppData entry for this app's name and package, the debug flag and the current OAID,
 * which is kept for reinitIfOaidChanged.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.maplehaze.adsdk.AppData;
import com.maplehaze.adsdk.MaplehazeAdConfig;
import com.maplehaze.adsdk.MaplehazeSDK;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装flSDK的初始化
 */
public class DouyinSdkInit extends BaseSdkHolder {

    /**
     * volatile because init() and reinitIfOaidChanged read it without taking doInit's lock.
     */
    private static volatile boolean initialized = false;
    /**
     * OAID last placed in a config by buildConfig.
     */
    private static String oaid = "";

    private static final String TAG = "ad_SdkInit_maplehaze";

    private static String getAppId() {
        LOG.I(TAG, "getAppId: " + "YOUR_MAPLEHAZE_APP_ID");
        return "YOUR_MAPLEHAZE_APP_ID";
    }

    private static synchronized void doInit(final Application application) {
        if (!initialized) {
            // If AdUtil refuses, failure code "0" is reported and initialized stays false, so a
            // later init() tries again.
            if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
                reportInitFail("0", getAdPlatformString());
                return;
            }
            initSdk(application);
            reportInitSuc(getAdPlatformString());
            // Set only after initSdk returns, so an exception from the SDK leaves it false.
            initialized = true;
        }
    }

    /**
     * 初始化
     */
    public static void init(final Application application){
        // Unsupported platforms report "-1000" before the initialized check, so every such call
        // reports again.
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())) {
            reportInitFail("-1000", getAdPlatformString());
            return;
        }
        if (initialized) {
            return;
        }
        // shouldInitSdk picks the thread: true runs doInit on the pool, false posts it to the main
        // thread.
        if (AdSdkInitManager.getInstance().shouldInitSdk(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doInit(application);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doInit(application);
                }
            });
        }
    }

    public static void reinitIfOaidChanged(final String currentOaid){
        // Only reinitializes after a successful doInit. buildConfig then stores the value from
        // DeviceInfor.getOaid(), not currentOaid itself.
        if (!TextUtils.equals(oaid, currentOaid)){
            if (initialized) {
                initSdk(IreaderApplication.getInstance());
            }
        }
    }

    private static void initSdk(final Application application) {
        MaplehazeSDK.getInstance().init(application, buildConfig(application));
    }

    @NonNull
    private static MaplehazeAdConfig buildConfig(Context application) {
        List<AppData> appDataList = new ArrayList<>();
        AppData appData = new AppData();
        appData.setAppName(APK.getApkName(application));
        appData.setPackageName(APK.getPackageName(application));
        appDataList.add(appData);


        MaplehazeAdConfig config = new MaplehazeAdConfig();
        config.setAppId(getAppId());
        config.setDebug(PluginRely.isDebuggable());
        config.setAppList(appDataList);
        // Remembered so that reinitIfOaidChanged can compare a later OAID against the one the SDK
        // was given.
        oaid = DeviceInfor.getOaid();
        config.setOaid(oaid);
        return config;
    }

    public static String getAdPlatformString() {
        return "FL";
    }
}

/*
 * Initializes the Maplehaze ad SDK once and re-initializes it when the OAID changes. init2 checks
 * the "FL" switch and then runs doInit on a pool thread or the main thread. The synchronized
 * doInit checks AdUtil for "FL", initializes with a config built by buildConfig, and reports
 * success. That config holds the app id, the debug flag, a one-entry app list and the current
 * OAID. buildConfig stores the OAID it used in the static oaid field, which onOaidChanged compares
 * against.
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

public class MaplehazeSdkHelper extends AdInitReporter {
    private static volatile boolean initialized = false;
    private static final String logTag = "ad_SdkInit_maplehaze";

    @NonNull
    private static MaplehazeAdConfig buildConfig(Context context) {
        // The app list holds exactly one entry, this app's own name and package.
        List<AppData> appData = new ArrayList<>();
        AppData app = new AppData();
        app.setAppName(APK.getApkName(context));
        app.setPackageName(APK.getPackageName(context));
        appData.add(app);

        MaplehazeAdConfig adConfig = new MaplehazeAdConfig();
        adConfig.setAppId(getAppId());
        adConfig.setDebug(PluginRely.isDebuggable());
        adConfig.setAppList(appData);
        // Saved so that onOaidChanged can tell whether a new value differs from the one last given
        // to the SDK.
        oaid = DeviceInfor.getOaid();
        adConfig.setOaid(oaid);
        return adConfig;
    }

    /**
     * 初始化
     */
    private static void initSdk(Application application) {
        MaplehazeSDK.getInstance().init(application, buildConfig(application));
    }

    private static String oaid = "";

    public static void onOaidChanged(String newOaid) {
        // Re-initialization happens only after a first successful doInit, and only for a different
        // value; TextUtils.equals treats two nulls as equal. It runs on the caller's thread,
        // outside the doInit lock.
        if (!TextUtils.equals(oaid, newOaid) && initialized) {//oaid已经变化，更新sdk
            initSdk(IreaderApplication.getInstance());
        }
    }

    public static void init2(final Application application) {
        if (!AdSwitches.getInstance().isSwitchOn(getAdPlatformString())) {
            // Unlike the other helpers, a closed switch is reported as failure code "-1000".
            reportInitFail("-1000", getAdPlatformString());
            return;
        }
        if (initialized) {
            return;
        }
        if (AdSwitches.getInstance().isSdkAvailable(getAdPlatformString())) {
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

    private static synchronized void doInit(Application application) {
        if (initialized) {
            return;
        }
        // The gate is keyed by "FL", the same string getAdPlatformString returns.
        boolean isInitSupport = AdUtil.canInitAdSdk("FL");
        if (!isInitSupport) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        initSdk(application);

        // Success is reported as soon as init returns, with no SDK callback. An exception from
        // init skips the report and leaves the flag unset.
        reportInitSuc(getAdPlatformString());
        initialized = true;
    }

    private static String getAppId() {
        String appId = "MAPLEHAZE_APP_ID";
        LOG.I(logTag, "getAppId: " + appId);
        return appId;
    }

    public static String getAdPlatformString() {
        return "FL";
    }

}

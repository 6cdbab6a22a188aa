/*
 * Initializes the FL ad SDK (MaplehazeSDK) at most once, with a config that carries the app id,
 * debug flag, this app's name and package, and the device OAID. init2 checks support, then posts
 * doInit to a worker or to the main thread as AdSdkInitManager decides. initOnce runs doInit on
 * the caller's thread. buildConfig records the OAID it used, so reinitOnOaidChange can run the SDK
 * init again with a fresh config when a different OAID arrives after initialization.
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

public class FlAdHelper extends BaseSdkHolder {

    private static final String LOG_TAG = "ad_sdk_init->FL";

    private static volatile boolean initialized = false;
    /* 最近一次构建配置时使用的 OAID */
    private static String oaid = "";

    public static String getAppId() {
        // A non-null test id takes precedence; otherwise the id comes from AdUtil for the "FL"
        // key.
        String AppId = AdTestIds.getFlTestId();
        if (AppId == null) {
            AppId = AdUtil.getSDKAppId("FL", "YOUR_FL_APP_ID");
        }
        LOG.I(LOG_TAG, "getAppId: " + AppId);
        return AppId;
    }

    /* OAID 与上次不同且已初始化时重新初始化 */
    public static void reinitOnOaidChange(String newOaid) {
        // Before initialization nothing happens, because the first buildConfig reads the current
        // OAID itself. For example, if the first init used "" and "abc" then arrives, the SDK init
        // runs again and oaid becomes "abc".
        if (!TextUtils.equals(oaid, newOaid) && initialized) {
            realInit(IreaderApplication.getInstance());
        }
    }

    private static void realInit(Application app) {
        // buildConfig updates the stored oaid as a side effect, so it must run before the
        // comparison in reinitOnOaidChange can change its result.
        MaplehazeAdConfig cfg = buildConfig(app);
        MaplehazeSDK.getInstance().init(app, cfg);
        LOG.I(LOG_TAG, "realInit, appId:" + cfg.getAppId());
    }

    /**
     * 检查平台支持后，按并发配置在 IO 线程或主线程初始化
     */
    public static void init2(final Application application) {
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            // The code "-1000" marks a platform rejected by the Android version check, distinct
            // from "0" in doInit.
            reportInitFail("-1000", getAdPlatformString());
            return;
        }
        if (initialized) {
            return;
        }
        // The initialized check above is unlocked, so two quick calls may both post a task;
        // doInit's locked re-check makes only one of them run the init.
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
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

    @NonNull
    private static MaplehazeAdConfig buildConfig(Context context) {
        List<AppData> appList = new ArrayList<>();
        AppData appData = new AppData();
        appData.setAppName(APK.getApkName(context));
        appData.setPackageName(APK.getPackageName(context));
        appList.add(appData);

        MaplehazeAdConfig cfg = new MaplehazeAdConfig();
        cfg.setAppId(getAppId());
        cfg.setDebug(PluginRely.isDebuggable());
        cfg.setAppList(appList);

        // The OAID is read fresh from DeviceInfor on each build and stored for the next change
        // check.
        oaid = DeviceInfor.getOaid();
        cfg.setOaid(oaid);
        return cfg;
    }

    private static synchronized void doInit(Application application) {
        if (!initialized) {
            if (!AdUtil.canInitAdSdk("FL")) {
                reportInitFail("0", getAdPlatformString());
                return;
            }
            realInit(application);
            reportInitSuc(getAdPlatformString());
            // Set only after realInit returns and success is reported, so a refusal by
            // canInitAdSdk leaves a later call free to retry.
            initialized = true;
        }
    }

    public static void initOnce(Application application) {
        if (initialized) {
            return;
        }
        doInit(application);
    }

    public static String getAdPlatformString() {
        return "FL";
    }

}

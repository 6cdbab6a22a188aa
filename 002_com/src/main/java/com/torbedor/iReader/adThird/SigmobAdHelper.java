/*
 * Starts the Sigmob WindAds SDK once, after checking the API level, the user's privacy agreement
 * and AdUtil's permission for the platform. init filters on platform support and the volatile
 * flag. It then runs runInit on the execute4 pool or the main thread, and runInit forwards to the
 * synchronized initSdk. initSdk builds WindAdOptions from getAppId and getAppKey, which prefer
 * AdTestIds values, and attaches a WindCustomController. It then calls init and then start on the
 * shared WindAds instance. Both outcomes are only logged; this class does not extend BaseSdkHolder
 * and reports nothing to it.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;

import com.sigmob.windad.OnInitializationListener;
import com.sigmob.windad.OnStartListener;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindCustomController;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class SigmobAdHelper {
    private final static String logTag = "SigmobAdHelper";
    /**
     * Volatile, so the unlocked reads in init and isInitialized see the write made in initSdk.
     */
    private static volatile boolean initialized = false;
    private static final String sigmobAppId = "YOUR_SIGMOB_APP_ID";
    private static final String sigmobAppKey = "YOUR_SIGMOB_APP_KEY";

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * sigmobsdk仅在API 23以上（不含23）进行初始化
     */
    public static boolean isSdkVersionSupported() {
        // Example: API 23 gives false and API 24 gives true.
        boolean isValid = Build.VERSION.SDK_INT > 23;
        return isValid;
    }

    /**
     * Returns at once for an unsupported platform or a finished init. isConcurrentAllowed decides the
     * thread: true uses the execute4 pool, false the main thread.
     */
    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getPlatformName())) {
            return;
        }
        if (initialized) {
            return;
        }
        // isConcurrentAllowed picks the execute4 pool when true and the main thread when false.
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getPlatformName())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    runInit(context);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    runInit(context);
                }
            });
        }
    }

    /**
     * A package-level entry that goes straight to initSdk, skipping the support check and thread
     * choice made in init.
     */
    static void runInit(Context context) {
        initSdk(context);
    }

    private static synchronized void initSdk(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(logTag, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        // On API 23 and lower it logs and returns with the flag still false, so each later call
        // logs again.
        if (!isSdkVersionSupported()) {
            LOG.I(logTag, "不支持Sigmob广告:" + getAppId());
            return;
        }
        // Logged on every call, even when the flag is already set.
        LOG.I(logTag, "doInit:" + "APP_ID:" + getAppId() + ",APP_KEY:" + getAppKey() + ",isInit:" + initialized);
        // All three conditions must hold. If consent or AdUtil's permission is missing, the method
        // returns quietly and the flag stays false, so a later call can retry.
        if (!initialized && MineRely.isAllowPrivacyAndAgreement() && AdUtil.canInitAdSdk(getPlatformName())) {
            WindAdOptions options = buildOptions();
            WindAds ads = WindAds.sharedAds();
            // init's result comes only through this listener, and start is called right away
            // without waiting for it.
            ads.init(context, options, new OnInitializationListener() {
                @Override
                public void onInitializationFail(String s) {
                    LOG.I(logTag, "Init: OnInitializationFail " + s);
                }

                @Override
                public void onInitializationSuccess() {
                    LOG.I(logTag, "Init: OnInitializationSuccess");
                }
            });
            ads.start(new OnStartListener() {
                @Override
                public void onStartFail(String s) {
                    LOG.I(logTag, "Init: onStartFail " + s);
                }

                @Override
                public void onStartSuccess() {
                    LOG.I(logTag, "Init: onStartSuccess");
                }
            });
            // Set once init and start have been requested, whatever their callbacks later report.
            initialized = true;
        }
    }

    private static WindAdOptions buildOptions() {
        WindAdOptions options = new WindAdOptions(getAppId(), getAppKey());
        // The phone-state and Android ID permissions re-read MineRely.isAllowPrivacyAndAgreement
        // each time the SDK asks. Location and the app list are always refused.
        options.setCustomController(new WindCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return MineRely.isAllowPrivacyAndAgreement();
            }

            @Override
            public List<PackageInfo> getInstallPackageInfoList() {
                // Returns null rather than an empty list for the installed package list.
                return null;
            }

            @Override
            public String getDevImei() {
                return PluginRely.getIMEI(true);
            }

            @Override
            public boolean isCanUseAndroidId() {
                return MineRely.isAllowPrivacyAndAgreement();
            }

            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public Location getLocation() {
                return null;
            }

            @Override
            public String getDevOaid() {
                return PluginRely.getOaid();
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUseAppList() {
                return false;
            }
        });
        return options;
    }

    /** The QA tool's test id where it enables one, else the app's. */
    private static String getAppId() {
        String testId = AdTestIds.getSigmobTestId();
        return testId != null ? testId : sigmobAppId;
    }

    /**
     * Checked separately from getAppId, so a test key is used whenever AdTestIds supplies one,
     * even if no test id is set.
     */
    private static String getAppKey() {
        String testKey = AdTestIds.getSigmobTestKey();
        return testKey != null ? testKey : sigmobAppKey;
    }

    public static String getPlatformName() {
        return "SIGMOB";
    }
}

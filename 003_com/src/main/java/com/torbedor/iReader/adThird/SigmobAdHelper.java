/*
 * Initializes the Sigmob WindAds SDK once, after checking the platform switch, the Android
 * version, the user's privacy consent and AdUtil's per-platform permission. initAsync filters out
 * disabled or already started cases and schedules initSdk on a pool thread or on the main thread,
 * according to the async switch; initSdk simply calls the synchronized doInit. buildWindOptions
 * supplies the app credentials plus a controller that limits which device data the SDK may read.
 * No init result is reported anywhere; outcomes are only logged.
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
    private static final String appId = "YOUR_SIGMOB_APP_ID";
    private static final String appKey = "YOUR_SIGMOB_APP_KEY";
    private static final String logTag = "SigmobAdHelper";
    /**
     * Volatile because initAsync and isInitialized read it without the lock held by doInit.
     */
    private static volatile boolean initialized = false;

    public static void initAsync(Context context) {
        if (!AdSwitches.getInstance().isPlatformEnabled(SigmobAdHelper.getPlatformName())) {
            return;
        }
        if (initialized) {
            return;
        }
        // The method name does not decide the thread; with this switch off, initSdk is posted to
        // the main thread.
        if (AdSwitches.getInstance().isAsyncInit(SigmobAdHelper.getPlatformName())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    SigmobAdHelper.initSdk(context);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SigmobAdHelper.initSdk(context);
                }
            });
        }
    }

    public static boolean isSdkVersionSupported() {
        // Strictly greater than 23: API 23 devices return false, and only API 24 and above pass.
        return Build.VERSION.SDK_INT > 23;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static synchronized void doInit(Context context){
        if(PluginRely.isDebuggable()){
            LOG.I(logTag, "sdk_init_thread_info:"+Util.getCurrentThreadInfo()+",是否已经初始化:"+initialized);
        }
        // An unsupported version returns here on every call, before the initialized flag is
        // consulted, and leaves it false.
        if(!isSdkVersionSupported()){
            LOG.I(logTag, "不支持Sigmob广告:"+appId);
            return;
        }
        LOG.I(logTag, "doInit:APP_ID:"+appId + ",isInit:"+initialized);
        // If consent or AdUtil permission is missing, nothing happens and initialized stays false,
        // so a later call after the user agrees can still start the SDK.
        if (!initialized && MineRely.isAllowPrivacyAndAgreement() && AdUtil.canInitAdSdk(getPlatformName())) {
            WindAdOptions windAdOptions = buildWindOptions();
            WindAds windAds = WindAds.sharedAds();
            windAds.init(context, windAdOptions, new OnInitializationListener() {
                @Override
                public void onInitializationFail(String message) {
                    LOG.I(logTag, "Init: OnInitializationFail " + message);
                }

                @Override
                public void onInitializationSuccess() {
                    LOG.I(logTag, "Init: OnInitializationSuccess");
                }
            });
            // start is called straight after init without waiting for onInitializationSuccess;
            // both listeners only log.
            windAds.start(new OnStartListener() {
                @Override
                public void onStartFail(String message) {
                    LOG.I(logTag, "Init: onStartFail " + message);
                }

                @Override
                public void onStartSuccess() {
                    LOG.I(logTag, "Init: onStartSuccess");
                }
            });
            // Set once init and start have been called, whatever their listeners later report, so
            // a failed start is not retried.
            initialized = true;
        }
    }

    private static WindAdOptions buildWindOptions() {
        WindAdOptions windAdOptions = new WindAdOptions(getAppId(), getAppKey());
        // Location, the installed app list and package info are always refused. Phone state and
        // Android ID are allowed only while privacy consent holds, which is checked each time the
        // SDK asks.
        windAdOptions.setCustomController(new WindCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public Location getLocation() {
                return null;
            }

            @Override
            public boolean isCanUseAppList() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return MineRely.isAllowPrivacyAndAgreement();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return MineRely.isAllowPrivacyAndAgreement();
            }

            @Override
            public String getDevImei() {
                return PluginRely.getIMEI(true);
            }

            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public String getDevOaid() {
                return PluginRely.getOaid();
            }

            @Override
            public List<PackageInfo> getInstallPackageInfoList() {
                return null;
            }
        });
        return windAdOptions;
    }

    /**
     * Package-private entry used by the tasks that initAsync schedules.
     */
    static void initSdk(Context context) {
        doInit(context);
    }

    public static String getPlatformName() {
        return "SIGMOB";
    }

    private static String getAppKey() {
        return appKey;
    }

    private static String getAppId() {
        return appId;
    }

}

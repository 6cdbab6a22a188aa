/*
 * Initializes the Kuaishou ad SDK and tracks whether that has been done. The public entry points
 * (init, init2BS, the 10020 recovery and the lazy get) lead to the synchronized doInit. doInit
 * checks the OS version, privacy consent and the "KS" ad gate, then calls KsAdSDK.init and
 * KsAdSDK.start. isInit is set before start and cleared again by the start-failure callback.
 * Success or failure is reported only from the start callback or from doInit's refusal path. init
 * schedules doInit on a worker pool or on the main thread, while init2BS runs it on the calling
 * thread with a callback.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.SdkConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * Initialization of the Kuaishou ad SDK
 */
public class KsAdManagerHolder extends BaseSdkHolder {
    public static final String TAG = "ad_SdkInit_KsAd";

    private final static String APP_ID = "YOUR_KS_APP_ID";

    /**
     * Volatile, so threads that read it outside the lock, such as get and init, see the value
     * doInit wrote.
     */
    private static volatile boolean isInit;

    /**
     * Wall-clock time of the last recovery triggered by error 10020; 0 means none has happened
     * yet.
     */
    private static volatile long INIT_BY_10020_TIME;
    /**
     * Two minutes: 2 * 60 * 1000 = 120000 ms between recovery attempts.
     */
    private static final long INTERVAL_TIME = 2 * 60 * 1000;

    /**
     * The callback is captured by the start callbacks, so only a caller of init2BS receives a
     * result; init() passes null.
     */
    private static SdkConfig buildConfig(Context context, final AdInitCallback initCallback) {
        return new SdkConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .showNotification(true)
                .debug(false)
                .customController(new KsCustomController() {
                    // The controller refuses location, MAC, phone state, IMEI, installed packages
                    // and storage, while it allows network state and supplies the OAID and Android
                    // ID from DeviceInfor.
                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    @Override
                    public boolean canUseMacAddress() {
                        return false;
                    }

                    @Override
                    public boolean canUseNetworkState() {
                        return true;
                    }

                    @Override
                    public boolean canUseOaid() {
                        return true;
                    }

                    @Override
                    public String getOaid() {
                        return DeviceInfor.getOaid();
                    }

                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getImei() {
                        return "";// 返回空字符串
                    }

                    // 不提供IMEI
                    @Override
                    public String[] getImeis() {
                        return null;
                    }

                    @Override
                    public boolean canReadInstalledPackages() {
                        return false;
                    }

                    @Override
                    public List<String> getInstalledPackages() {
                        return null;
                    }

                    @Override
                    public boolean canUseStoragePermission() {
                        return false;
                    }

                    @Override
                    public String getMacAddress() {
                        // 返回空字符串
                        return "";
                    }

                    @Override
                    public String getAndroidId() {
                        return DeviceInfor.getAndroidId();
                    }

                    @Override
                    public Location getLocation() {
                        return null;
                    }
                }).setInitCallback(new KsInitCallback() {	//KS初始化回调
                    @Override
                    public void onSuccess() {
                        LOG.I(TAG, "setInitCallback onSuccess: " + getAppId());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG, "setInitCallback onFail: " + getAppId() + ",code:" + code + ",msg:" + msg);
                    }
                }).setStartCallback(new KsInitCallback() {
                    @Override
                    public void onSuccess() {//SDK 启动成功后回调 onSuccess
                        LOG.I(TAG, "setStartCallback onSuccess:" + "," + "getAppId:" + getAppId() + "," + "KsAdSDK.getAppId;" + KsAdSDK.getAppId());
                        // Success is reported here, once the start has succeeded.
                        reportInitSuc(getAdPlatformString());
                        if (initCallback != null) {
                            initCallback.onInitSuccess(getAdPlatformString());
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {//SDK 启动失败后回调 onFail
                        LOG.I(TAG, "setStartCallback onFail:" + "," + "getAppId:" + getAppId() + "," + "code:" + code + "," + "msg:" + msg);
                        // Clearing the flag lets a later init or init2BS run doInit again.
                        isInit = false;
                        reportInitFail(String.valueOf(code), getAdPlatformString());
                        if (initCallback != null) {
                            initCallback.onInitFailed(getAdPlatformString(), String.valueOf(code), msg);
                        }
                    }
                }).build();
    }

    public static void init(Context context) {
        init(context, false);
    }

    public static void init2BS(Context context, AdInitCallback initCallback) {
        synchronized (KsAdManagerHolder.class) {
            if (isInit) {
                return;
            }

            doInit(context, false, initCallback);
        }
    }

    /**
     * Static synchronized, so it shares the class monitor with init2BS; a retry skips the isInit
     * check and re-runs KsAdSDK.init even after a successful start.
     */
    private static synchronized void doInit(Context context, boolean isRetry, AdInitCallback initCallback) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + "," + "是否已经初始化:" + (isInit));
        }
        if (!isRetry) {
            if (isInit) {
                return;
            }
        }

        // Android 6.0 and below, missing privacy consent or a closed "KS" gate all fail with code
        // 0 and leave isInit false.
        if (!isSupportKS() || !MineRely.isAllowPrivacyAndAgreement() || !AdUtil.canInitAdSdk("KS")) {
            LOG.I(TAG, "不支持ks广告:" + getAppId());
            reportInitFail("0", getAdPlatformString());
            if (initCallback != null) {
                initCallback.onInitFailed(getAdPlatformString(), "0", "不支持ks广告或隐私协议未同意");
            }
            return;
        }

        KsAdSDK.init(context, buildConfig(context, initCallback));
        // Set before start(), so a start that fails, in start() or later, clears it in the start
        // callback.
        isInit = true;
        KsAdSDK.start();
    }

    public static boolean isSupportKS() {
        // True from Android 7.0 (API 24) up, since M is API 23.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * @return KsAdSDK.getLoadManager at a safe time
     */
    public static KsLoadManager get() {
        // When the SDK is not yet initialized, init only schedules doInit on a pool or on the main
        // thread, so the load manager is fetched without waiting for it; with no app context, an
        // exception is thrown instead.
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context == null) {
                throw new RuntimeException("KsAdSdk is not init, please check.");
            }
            init(context);
        }
        return KsAdSDK.getLoadManager();
    }

    public static String getAppId() {
        return APP_ID;
    }

    private static String getAppName(Context context) {
        // Returns a fixed package string instead of reading the label from the context.
        return "com.dj.muxiang";
    }

    public static boolean isInit() {
        return isInit;
    }

    public static void onLoadErrorKS10020() {
        // Nothing is done when the SDK already runs with this app id. Otherwise a retry is
        // throttled: with the last one at time t, a call at t + 60000 ms is skipped (60000 <
        // 120000), while one at t + 130000 ms goes ahead.
        if (TextUtils.equals(KsAdSDK.getAppId(), getAppId())) {
            return;
        }

        if (INIT_BY_10020_TIME > 0 && System.currentTimeMillis() - INIT_BY_10020_TIME < INTERVAL_TIME) {
            return;
        }
        // The timestamp is updated before the retry starts, so later 10020 errors arriving within
        // the next two minutes are skipped.
        INIT_BY_10020_TIME = System.currentTimeMillis();
        KsAdManagerHolder.init(IreaderApplication.getInstance(), true);
    }

    public static void init(final Context context, final boolean isRetry) {
        // An unsupported platform returns silently here, with no failure report.
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            return;
        }
        if (!isRetry) {
            if (isInit) {
                return;
            }
        }

        // Whether concurrent init is allowed decides between the background pool and the main
        // thread; doInit itself runs the same either way.
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doInit(context, isRetry, null);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doInit(context, isRetry, null);
                }
            });
        }
    }

    public static String getAdPlatformString() {
        return "KS";
    }
}

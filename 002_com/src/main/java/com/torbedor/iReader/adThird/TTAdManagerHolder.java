/*
 * Initializes TTAdSdk once and hands out its TTAdManager. init returns early once isInit is set,
 * and otherwise schedules doInit. doInit is synchronized and checks privacy consent, API level and
 * AdUtil approval. It then initializes the SDK with the config from buildConfig and starts it, and
 * the start callback reports success or the failure code. get() triggers init lazily when the flag
 * is still false.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.threadpool.DjThreadPool;

import java.util.Map;

/**
 * 可以用一个单例来保存TTAdManager实例，在需要初始化sdk的时候调用
 */

public class TTAdManagerHolder extends BaseSdkHolder {

    private static final String TAG = "ad_SdkInit_TTAd";

    private static final String APP_ID = "YOUR_CSJ_APP_ID";
    /**
     * Set in doInit right after start is called, whatever the start callback later reports, so
     * init and get do not try again after a failed start.
     */
    private static boolean isInit;

    /**
     * Schedules init when needed and throws if there is no app context. Because init is
     * asynchronous, getAdManager is called without waiting for doInit.
     */
    public static TTAdManager get() {
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context == null) {
                throw new RuntimeException("TTAdSdk is not init, please check.");
            }
            init(context);
        }
        return TTAdSdk.getAdManager();
    }


    /**
     * True on API 23 (M) and above.
     */
    public static boolean isSupportCSJ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The controller turns off location, phone state, Wi-Fi state, external writes and audio
     * recording, and returns empty IMEI and MAC. OAID and Android ID are returned only after
     * privacy consent and are empty otherwise.
     */
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public LocationProvider getTTLocation() {
                        return null;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getDevImei() {
                        return "";
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public String getMacAddress() {
                        return "";
                    }

                    @Override
                    public String getDevOaid() {
                        if (MineRely.isAllowPrivacyAndAgreement()) {
                            return PluginRely.getOaid();
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public String getAndroidId() {
                        if (MineRely.isAllowPrivacyAndAgreement()) {
                            return DeviceInfor.getAndroidId();
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        // Android ID use needs both privacy consent and PluginRely.isAllowAndroid.
                        if (MineRely.isAllowPrivacyAndAgreement()) {
                            return PluginRely.isAllowAndroid();
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public Map<String, Object> userPrivacyConfig() {
                        return null;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }
                })
                .debug(false)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .directDownloadNetworkType()
                .supportMultiProcess(true)
                .build();
    }

    /**
     * Uses the application label from PackageManager. If the package is not found, falls back to the
     * app_name string resource.
     */
    private static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(manager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            LOG.enableErrMonitor();
            appName = context.getResources().getString(R.string.app_name);
        }

        return appName;
    }

    /**
     * Synchronized with a recheck of isInit, so only the first of several queued runs initializes
     * the SDK.
     */
    private static synchronized void doInit(Context context) {
        if (isInit) {
            return;
        }
        // Any of the three refusals is reported as code 0 and leaves isInit false, so a later init
        // tries again.
        if (!MineRely.isAllowPrivacyAndAgreement() || !isSupportCSJ() || !AdUtil.canInitAdSdk("CSJ")) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        //初始化sdk
        TTAdSdk.init(context, buildConfig(context));

        // start must follow init. Its callback reports success, or passes the SDK error number as
        // the failure code string; for example, 4000 becomes "4000".
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LOG.I(TAG, "CSJ 初始化成功");
                reportInitSuc(getAdPlatformString());
            }

            @Override
            public void fail(int i, String s) {
                LOG.I(TAG, "CSJ 初始化失败 " + i + "," + s);
                reportInitFail(String.valueOf(i), getAdPlatformString());
            }
        });
        isInit = true;
    }

    public static void init(@NonNull final Context context) {
        // Unsynchronized fast path; doInit repeats this check under its lock before doing any
        // work.
        if (isInit) {
            return;
        }
        // isConcurrentAllowed picks the thread: true runs doInit on the pool, false posts it to the main
        // thread.
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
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
        return isInit;
    }

    /**
     * Platform key passed to AdSdkInitManager and to the success and failure reports.
     */
    public static String getAdPlatformString() {
        return "CSJ";
    }

    public static String getAppId() {
        return APP_ID;
    }
}

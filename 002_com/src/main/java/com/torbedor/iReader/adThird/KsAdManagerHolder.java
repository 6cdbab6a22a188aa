/*
 * Initializes the Kuaishou ad SDK and exposes its load manager. init checks platform support and
 * the isInit flag, then runs doInit on the pool or the main thread. doInit checks the API level,
 * privacy consent and AdUtil approval, configures the SDK through buildConfig and starts it. The
 * start callback reports success, or clears isInit and reports the failure code so that a later
 * init can retry. onLoadErrorKS10020 forces a re-init when the SDK's app id differs from this
 * holder's, at most once per two minutes.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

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
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.threadpool.DjThreadPool;

import java.util.List;

public class KsAdManagerHolder extends BaseSdkHolder {

    public static final String TAG = "ad_SdkInit_KsAd";
    private static final String APP_ID = "YOUR_KS_APP_ID";
    /**
     * Volatile because it is written from init runs on pool or main threads and from the start
     * callback, and read by callers on any thread.
     */
    private static volatile boolean isInit;
    /**
     * Time in milliseconds of the last forced re-init from onLoadErrorKS10020. A value of 0 means
     * none has happened yet.
     */
    private static volatile long INIT_BY_10020_TIME;
    /**
     * Two minutes: 1000 × 60 × 2 = 120000 ms.
     */
    private static final long INTERVAL_TIME = 1000 * 60 * 2;

    /**
     * If not yet initialized, schedules init with the app context and throws when there is none.
     * init is asynchronous, so the load manager is fetched without waiting for doInit to run.
     */
    public static KsLoadManager get() {
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context == null) {
                throw new RuntimeException("KsAdSdk is not init, please check.");
            }
            init(context);
        }
        return KsAdSDK.getLoadManager();
    }

    public static boolean isInit() {
        return isInit;
    }

    public static void init(@NonNull final Context context) {
        init(context, false);
    }

    /**
     * True only on API 24 and above, because the comparison is strictly greater than 23.
     */
    public static boolean isSupportKS() {
        return Build.VERSION.SDK_INT > 23;
    }

    /**
     * When foreceInit is true, the already-initialized check is skipped so a running SDK can be
     * set up again with this holder's app id.
     */
    private static void doInit(@NonNull Context context, boolean foreceInit) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + isInit);
        }
        if (!foreceInit && isInit) {
            return;
        }
        // All three refusals share code 0 and leave isInit false, so a later init attempts again.
        if (!isSupportKS() || !MineRely.isAllowPrivacyAndAgreement() || !(AdUtil.canInitAdSdk("KS"))) {
            LOG.I(TAG, "不支持ks广告:" + getAppId());
            reportInitFail("0", getAdPlatformString());
            return;
        }
        SdkConfig ma = buildConfig(context);
        KsAdSDK.init(context, ma);
        // Set before start(); the start callback below reports the outcome and clears it on failure.
        isInit = true;
        KsAdSDK.start();
    }

    public static void init(@NonNull final Context context, final boolean foreceInit) {
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())) {
            return;
        }
        if (!foreceInit && isInit) {
            return;
        }
        // Thread choice works as in the Baidu holder: the pool when shouldInitSdk is true, the
        // main thread otherwise.
        if (AdSdkInitManager.getInstance().shouldInitSdk(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doInit(context, foreceInit);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doInit(context, foreceInit);
                }
            });
        }
    }

    /**
     * Shows notifications with debug off and limits device data through MyControl. Only the start
     * callback reports state or changes isInit; the init callback just logs.
     */
    private static SdkConfig buildConfig(Context context) {
        return new SdkConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .showNotification(true)
                .debug(false)
                .customController(new MyControl())
                .setInitCallback(new KsInitCallback() {
                    @Override
                    public void onSuccess() {
                        LOG.I(TAG, "setInitCallback onSuccess: " + getAppId());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG, "setInitCallback onFail: " + getAppId() + ",code:" + code + ",msg:" + msg);
                    }
                })
                .setStartCallback(new KsInitCallback() {
                    @Override
                    public void onSuccess() {
                        LOG.I(TAG, "setStartCallback onSuccess:" + "," + "getAppId:" + getAppId() + "," + "KsAdSDK.getAppId;" + KsAdSDK.getAppId());
                        reportInitSuc(getAdPlatformString());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG, "setStartCallback onFail:" + "," + "getAppId:" + getAppId() + ",code:" + code + ",msg:" + msg);
                        // Clearing the flag lets the next init or get call try the whole setup
                        // again.
                        isInit = false;
                        reportInitFail(String.valueOf(code), getAdPlatformString());
                    }
                })
                .build();
    }

    private static String getAppName(Context context) {
        return "com.dj.qinxian";
    }

    /**
     * Permits installed-package reading, network state and OAID, and denies location, MAC, phone
     * state and storage. Android ID and OAID come from DeviceInfor, IMEI and MAC are empty
     * strings, and the list and location getters return null.
     */
    private static class MyControl extends KsCustomController {
        @Override
        public boolean canReadInstalledPackages() {
            return true;
        }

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
        public boolean canUsePhoneState() {
            return false;
        }

        @Override
        public boolean canUseStoragePermission() {
            return false;
        }

        @Override
        public String [] getImeis() {
            return null;
        }

        @Override
        public List<String> getInstalledPackages() {
            return null;
        }

        @Override
        public Location getLocation() {
            return null;
        }

        @Override
        public String getAndroidId() {
            return DeviceInfor.getAndroidId();
        }

        @Override
        public String getImei() {
            return "";
        }

        @Override
        public String getMacAddress() {
            return "";
        }

        @Override
        public String getOaid() {
            return DeviceInfor.getOaid();
        }
    }

    public static String getAdPlatformString() {
        return "KS";
    }

    public static void onLoadErrorKS10020() {
        // Nothing to do when the SDK already runs with this holder's app id.
        if (TextUtils.equals(KsAdSDK.getAppId(), getAppId())) {
            return;
        }
        // Example: a last retry at 1,000,000 ms and now 1,100,000 ms gives 100,000 < 120,000, so
        // the call is skipped. At 1,130,000 ms the gap is 130,000 and a forced init runs.
        if (INIT_BY_10020_TIME > 0 && System.currentTimeMillis() - INIT_BY_10020_TIME < INTERVAL_TIME) {
            return;
        }
        // The timestamp is recorded before init is scheduled, so repeated errors inside the window
        // are dropped even while the asynchronous init is still pending.
        INIT_BY_10020_TIME = System.currentTimeMillis();
        init(IreaderApplication.getInstance(), true);
    }

    public static String getAppId() {
        return APP_ID;
    }
}

/*
 * Initializes the Baidu ad SDK once per process and reports the outcome through the base holder's
 * report methods. init runs a chain of gates: device check, platform support, privacy consent and
 * AdUtil approval. It then hands doInit to the thread pool or to the main thread. doInit is
 * synchronized and builds the config, whose listener reports success or failure.
 * authBaiduReadDeviceID separately lets the SDK read the device ID once the phone-state permission
 * is held.
 */
package com.torbedor.iReader.adThird;

import android.Manifest;
import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.dj.qinxian.permission.PermissionUtils;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.threadpool.DjThreadPool;

public class BdAdManagerHolder extends BaseSdkHolder {

    private static final String TAG = "ad_SdkInit_baidu";
    private static final String APP_ID = "YOUR_BAIDU_APP_ID";

    /**
     * Set right after bdAdConfig.init() is issued. The init listener reports success or failure
     * but never changes this flag.
     */
    private static boolean isInit;
    private static boolean isAuthDeviceID;

    /**
     * Needs the phone-state permission and AdUtil approval. Once the grant is made, the flag makes
     * later calls return immediately.
     */
    public static void authBaiduReadDeviceID() {
        if (isAuthDeviceID()) {
            return;
        }
        if (!PermissionUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        if (!AdUtil.canInitAdSdk("BD")) {
            return;
        }
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        isAuthDeviceID = true;
    }

    /**
     * Synchronized and rechecking isInit, so several queued runs configure the SDK only once. The
     * AdUtil gate is checked again because this runs later than init, on another thread or posted.
     */
    private static synchronized void doInit(Context context) {
        if (isInit) {
            return;
        }
        if (!AdUtil.canInitAdSdk("BD")) {
            return;
        }
        BDAdConfig bdAdConfig = new BDAdConfig
                .Builder()
                .setAppsid(getAppId())
                .setWXAppid("YOUR_WECHAT_APP_ID").setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                    @Override
                    public void success() {
                        LOG.I(TAG, "success：" + getAppId());
                        reportInitSuc(getAdPlatformString());
                    }

                    @Override
                    public void fail() {
                        LOG.I(TAG, "fail：" + getAppId());
                        reportInitFail("-1", getAdPlatformString());
                    }
                })
                .build(context);

        bdAdConfig.init();
        isInit = true;
    }

    public static void init(final Context context) {
        // Reported codes are -1 for this device check, -1000 when the platform is unsupported, and
        // 0 for missing consent or an AdUtil refusal. An already-initialized SDK returns without
        // reporting.
        if (AdSdkInitManager.isHuaweiAndroid10()) {
            reportInitFail("-1", getAdPlatformString());
            return;
        }
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())) {
            reportInitFail("-1000", getAdPlatformString());
            return;
        }
        if (isInit()) {
            return;
        }
        if (!MineRely.isAllowPrivacyAndAgreement()) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        if (!AdUtil.canInitAdSdk("BD")) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        // When shouldInitSdk is true, doInit runs on the pool; otherwise it is posted to the main
        // thread.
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

    public static String getAdPlatformString() {
        return "BD";
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isAuthDeviceID() {
        return isAuthDeviceID;
    }

    public static String getAppId() {
        return APP_ID;
    }

}

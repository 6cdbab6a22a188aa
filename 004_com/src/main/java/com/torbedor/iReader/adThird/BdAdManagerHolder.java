/*
 * Initializes the Baidu ad SDK once per process with its app id and a WeChat app id, and reports
 * the outcome through the BaseSdkHolder report methods. init() filters out Huawei Android 10
 * devices, unsupported platforms and missing privacy consent. It then schedules doInit on a worker
 * pool or on the main thread, depending on whether concurrent init is allowed. init2BS instead
 * runs doInit on the calling thread and passes a callback. Both paths share the isInit flag, which
 * doInit sets under the class lock.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.dj.muxiang.R;
import com.dj.qinxian.permission.PermissionUtils;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

public class BdAdManagerHolder extends BaseSdkHolder {
    private static final String TAG = "ad_SdkInit_baidu";

    private static volatile boolean isInit;
    private static boolean isAuthDeviceID;

    private final static String APP_ID = "YOUR_BAIDU_APP_ID";

    /**
     * 授权读取设备 id
     */
    public static void authBaiduReadDeviceID() {
        // Grants at most once, and only after READ_PHONE_STATE is granted and the "BD" ad gate
        // allows it; a call made before the permission arrives leaves the flag false, so a later
        // call can try again.
        if (!isAuthDeviceID() && PermissionUtils.isPermissionGranted("android.permission.READ_PHONE_STATE")) {
            if (AdUtil.canInitAdSdk("BD")) {
                MobadsPermissionSettings.setPermissionReadDeviceID(true);
                isAuthDeviceID = true;
            }
        }
    }

    public static String getAdPlatformString() {
        return "BD";
    }

    private static synchronized void doInit(Context context, final AdInitCallback initCallback) {
        if (isInit) {
            return;
        }
        if (!AdUtil.canInitAdSdk("BD")) {
            return;
        }
        BDAdConfig.Builder builder = new BDAdConfig.Builder()
                .setAppsid(APP_ID)
                .setWXAppid("YOUR_WX_APP_ID")
                .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                    @Override
                    public void success() {
                        LOG.I(TAG, "success：" + APP_ID);
                        reportInitSuc(getAdPlatformString());
                        if (initCallback != null) {
                            initCallback.onInitSuccess(getAdPlatformString());
                        }
                    }

                    @Override
                    public void fail() {
                        LOG.I(TAG, "fail：" + APP_ID);
                        reportInitFail("-1", getAdPlatformString());
                        if (initCallback != null) {
                            initCallback.onInitFailed(getAdPlatformString(), "-1", "百度SDK初始化失败");
                        }
                    }
                });
        // The channel is matched as a substring of each channel resource, so a channel listed in
        // either resource turns the extra parameter off.
        if (APP.getString(R.string.tt_toufang_channel).contains(Device.getChannel())
                || APP.getString(R.string.honor_shangdian_channel).contains(Device.getChannel())) {
            builder.putExtraParam("pk_change_rc", "false");
        }
        builder.build(context).init();
        // Set as soon as init() has been called, whatever the later success or fail callback says,
        // so neither entry path runs doInit again in this process.
        isInit = true;
    }

    public static void init(final Context context) {
        // Each refusal reports its own code: -1 for Huawei Android 10, -1000 for an unsupported
        // platform, and 0 for missing consent or a closed gate.
        if (AdSdkInitManager.isHuaweiAndroid10()) {
            reportInitFail("-1", getAdPlatformString());
            return;
        }

        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            reportInitFail("-1000", getAdPlatformString());
            return;
        }
        if (isInit) {
            return;
        }
        if (MineRely.isAllowPrivacyAndAgreement() && AdUtil.canInitAdSdk("BD")) {
            if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
                DjThreadPool.execute4(new Runnable() {
                    @Override
                    public void run() {
                        doInit(context, null);
                    }
                });
            } else {
                DjThreadPool.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        doInit(context, null);
                    }
                });
            }
        } else {
            reportInitFail("0", getAdPlatformString());
        }
    }

    public static void init2BS(Context context, AdInitCallback initCallback) {
        // Locks the same class monitor as the static synchronized doInit, so the nested lock is
        // reentrant and the isInit check and the initialization happen as one step.
        synchronized (BdAdManagerHolder.class) {
            if (isInit) {
                return;
            }

            doInit(context, initCallback);
        }
    }

    public static boolean isAuthDeviceID() {
        return isAuthDeviceID;
    }

    public static boolean isInit() {
        return isInit;
    }

    public static String getAppId() {
        return APP_ID;
    }
}

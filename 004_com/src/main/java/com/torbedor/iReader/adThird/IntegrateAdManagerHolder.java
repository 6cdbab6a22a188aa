/*
 * Initializes the ByteDance ad SDK with mediation enabled, loading a mediation config from an
 * asset JSON file and limiting device data through a custom controller. init() skips devices below
 * Android O and otherwise calls doInit, which runs TTAdSdk.init and then TTAdSdk.start and marks
 * the holder as initialized. Both start outcomes tell a WelcomeActivity in front that SDK init has
 * finished, so its flow continues whether or not the start succeeded. get() returns the SDK ad
 * manager without checking the flag.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.dj.muxiang.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrateAdManagerHolder extends BaseSdkHolder {
    private static final String TAG = "ad_sdk_init->OHaYoo";
    //boolean to check duplicate init
    private static boolean sInit;

    private static TTAdConfig buildConfig(Context context) {
        // If the asset fails to parse, jsonData stays null and that null is handed to
        // setCustomLocalConfig.
        String data = Util.readStringFromAssets("site_config_5010033.txt");
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data);
        } catch (JSONException e) {
            LOG.e(e);
        }
        LOG.D(TAG, "Integrate初始化配置: " + data);
        return new TTAdConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .debug(false)
                .useMediation(true)
                .customController(getTTCustomController())
                .setMediationConfig(new MediationConfig.Builder().setCustomLocalConfig(jsonData).build())
                .build();
    }


    private static void doInit(Context context) {
        if (sInit) {
            LOG.D(TAG, "您已经初始化过了");
            return;
        }
        // init must come before start; start reports its outcome through the callback below.
        TTAdSdk.init(context, buildConfig(context));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LOG.I(TAG, "Integrate初始化成功");
                Activity currActivity = PluginRely.getCurrActivity();
                // Only a WelcomeActivity in front is notified; if another activity is current, the
                // signal is dropped.
                if (currActivity instanceof WelcomeActivity) {
                    ((WelcomeActivity) currActivity).onAdSdkInitFinished();
                }
            }

            @Override
            public void fail(int code, String msg) {
                LOG.I(TAG, "Integrate初始化失败:code=" + code + ",msg=" + msg);
                Activity currActivity = PluginRely.getCurrActivity();
                if (currActivity instanceof WelcomeActivity) {
                    ((WelcomeActivity) currActivity).onAdSdkInitFinished();
                }
            }
        });
        sInit = true;
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        // Below Android 8.0 (API 26) the SDK is never initialized, so sInit stays false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        doInit(context);
    }

    public static String getAppId() {
        // Asks AdUtil for the "CSJ" app id, passing the placeholder as the fallback value.
        return AdUtil.getSDKAppId("CSJ", "YOUR_CSJ_APP_ID");
    }

    /**
     * Returns the application label. The app_name resource from com.qq.e.R is used only when the
     * own package lookup throws.
     */
    private static String getAppName(Context context) {
        String appName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            LOG.enableErrMonitor();
            // The fallback reads app_name from the app's own resource class.
            appName = context.getResources().getString(R.string.app_name);
        }
        return appName;
    }


    private static TTCustomController getTTCustomController() {
        // Built once per controller and returned by userPrivacyConfig. It stays empty unless the
        // channel appears in the tt_toufang_channel resource, in which case install and uninstall
        // listening is switched off with "0".
        final Map<String, Object> privacyConfig = new HashMap<>();

        if (APP.getString(com.dj.muxiang.R.string.tt_toufang_channel).contains(Device.getChannel())) {
            privacyConfig.put("installUninstallListen", "0");
        }

        return new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                // Wi-Fi state, the MAC address and the installed-app list are always refused,
                // while the OAID and Android ID come from DeviceInfor.
                return false;
            }

            @Override
            public String getMacAddress() {
                return "";// 返回空字符串
            }

            @Override
            public String getDevOaid() {
                return DeviceInfor.getOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                // Android ID use follows PluginRely.isAllowIMEI, the same switch that governs
                // IMEI.
                return PluginRely.isAllowIMEI();
            }

            @Override
            public boolean alist() {
                // 是否允许程序获取已安装app_list
                return false;
            }

            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                // These overrides only delegate to the SDK defaults.
                return super.isCanUseWriteExternal();
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }

            /**
             * 可以指定要个性化推荐还是programmatic广告
             */
            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }

                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }
                };
            }

            @Override
            public Map<String, Object> userPrivacyConfig() {
                return privacyConfig;
            }
        };
    }
}

/*
 * Initializes the GLXH ad SDK (AMSdk) once. init picks a pool thread or the main thread, and the
 * synchronized doInit rechecks the static flag before doing any work. The config carries the app
 * name, the shake-to-jump and personalized-recommendation flags, and a custom controller that
 * decides which device data the SDK may read. This SDK gives no result callback, so success is
 * reported as soon as AMSdk.init returns.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;

import com.aggmoread.sdk.client.AMAdConfig;
import com.aggmoread.sdk.client.AMCustomController;
import com.aggmoread.sdk.client.AMSdk;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.LOG;

import java.util.List;

public class GlxhSdkHelper extends AdInitReporter {
    private static boolean initialized = false;
    private static final String logTag = "GLXHHelper";
    private static final String appId = "GLXH_APP_ID";

    public static boolean isAndroidVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static synchronized void doInit(final Context context) {
        if (initialized) {
            return;
        }
        // Initialization needs both Android 6.0 or newer and approval from AdUtil for "GLXH";
        // failing either goes to the unsupported branch.
        boolean isInitSupport = isAndroidVersionSupported() && AdUtil.canInitAdSdk(getAdPlatformString());
        if (isInitSupport) {
            AMAdConfig.Builder cfgBuilder = new AMAdConfig.Builder();
            cfgBuilder.setAppName(APK.getApkName(context));
            cfgBuilder.setAgreeShake(1);//允许摇一摇跳转
            cfgBuilder.setAgreePrivacyRecommend(1);//允许个性化推荐
            // The controller supplies the Android ID and OAID from DeviceInfor. It allows
            // installed-package reading and network state. It returns false for location, Android
            // ID use, MAC address, phone state and storage.
            cfgBuilder.setCustomController(new AMCustomController() {
                @Override
                public String getAndroidId() {
                    return DeviceInfor.getAndroidId();
                }

                @Override
                public String getDevOaid() {
                    return DeviceInfor.getOaid();
                }

                @Override
                public boolean canReadInstalledPackages() {
                    // Package reading is allowed, but getInstalledPackages below returns null, so
                    // the app itself hands the SDK no package list.
                    return true;
                }

                @Override
                public boolean canReadLocation() {
                    return false;
                }

                @Override
                public boolean canUseAndroidId() {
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
                public boolean canUsePhoneState() {
                    return false;
                }

                @Override
                public boolean canUseStoragePermission() {
                    return false;
                }

                @Override
                public String getIMSI() {
                    // IMSI, IMEI, MAC address and serial number come back as empty strings;
                    // installed packages and location come back as null.
                    return "";
                }

                @Override
                public String getImei() {
                    return "";
                }

                @Override
                public List<PackageInfo> getInstalledPackages() {
                    return null;
                }

                @Override
                public Location getLocation() {
                    return null;
                }

                @Override
                public String getMacAddress() {
                    return "";
                }

                @Override
                public String getSerialNumberInner() {
                    return "";
                }
            });
            AMSdk.init(context, cfgBuilder.build());
            LOG.I(logTag, "onStartSuccess:" + appId);//无法比较准确地知道初始化是否成功
            // Success is reported whenever AMSdk.init returns without throwing. If it throws, the
            // exception reaches the thread that ran doInit, and the flag stays false.
            reportInitSuc(getAdPlatformString());
            initialized = true;
        } else {
            LOG.I(logTag, "不支持光粒星辉:" + appId);
            // Unsupported devices report code "0" and leave the flag unset, so a later init call
            // checks again.
            reportInitFail("0", getAdPlatformString());
        }
    }

    public static void init(final Context context) {
        // A closed switch returns silently, with no failure report.
        if (!AdSwitches.getInstance().isSwitchOn(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        // If the switch reports the SDK as available, initialization runs on a pool thread;
        // otherwise it is posted to the main thread.
        if (AdSwitches.getInstance().isSdkAvailable(getAdPlatformString())) {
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
        return initialized;
    }

    public static String getAdPlatformString() {
        return "GLXH";
    }

    public static String getAppId() {
        return appId;
    }
}

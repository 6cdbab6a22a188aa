/*
 * Initializes the GLXH ad SDK once per process. init filters by platform support and the shared
 * flag, then schedules doInit on a pool or main thread. doInit checks the device API level and
 * AdUtil's permission, builds the SDK config with a custom controller that decides which device
 * data the SDK may read, and starts the SDK. isInit reads the same static flag, and every outcome
 * is reported through BaseSdkHolder.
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

/**
 * 光粒星辉
 */
public class GlxhHelper extends BaseSdkHolder {
    private static final String TAG = "GLXHHelper";
    /**
     * Written only inside the synchronized doInit; init and isInit read it without the lock.
     */
    private static boolean initialized;

    /**
     * Synchronized and re-checking the flag, so several queued init tasks configure and start the
     * SDK only once.
     */
    private static synchronized void doInit(Context context) {
        if (!initialized) {
            // Fails when the device is below API level 23 or AdUtil refuses this platform; the
            // flag stays false, so a later init call retries and reports failure again.
            if(!isSdkSupported() || !AdUtil.canInitAdSdk(getAdPlatformString())){
                LOG.I(TAG, "不支持光粒星辉:"+getAppId());
                reportInitFail("0", getAdPlatformString());
                return;
            }

            AMAdConfig.Builder builder = new AMAdConfig.Builder();
            builder.setAppName(APK.getApkName(context));
            // Shake interaction and personalized recommendation are both passed as agreed, using
            // the value 1.
            builder.setAgreeShake(1);
            builder.setAgreePrivacyRecommend(1);
            // Each override answers what the SDK may collect: Android ID, serial number, MAC,
            // IMEI, IMSI, location, phone state and storage are refused, with empty strings or
            // null in place of values, while the OAID and network state are allowed.
            builder.setCustomController(new AMCustomController() {

                @Override
                public boolean canUseAndroidId() {
                    return false;
                }

                @Override
                public String getAndroidId() {
                    // canUseAndroidId returns false, yet a value is still supplied here from
                    // DeviceInfor.
                    return DeviceInfor.getAndroidId();
                }

                @Override
                public String getDevOaid() {
                    return DeviceInfor.getOaid();
                }

                @Override
                public String getSerialNumberInner() {
                    return "";
                }

                @Override
                public String getMacAddress() {
                    return "";
                }

                @Override
                public Location getLocation() {
                    return null;
                }

                @Override
                public boolean canReadLocation() {
                    return false;
                }

                @Override
                public String getImei() {
                    return "";
                }

                @Override
                public boolean canUsePhoneState() {
                    return false;
                }

                @Override
                public List<PackageInfo> getInstalledPackages() {
                    return null;
                }

                @Override
                public boolean canReadInstalledPackages() {
                    return true;
                }

                @Override
                public boolean canUseStoragePermission() {
                    return false;
                }

                @Override
                public boolean canUseMacAddress() {
                    return false;
                }

                @Override
                public String getIMSI() {
                    return "";
                }

                @Override
                public boolean canUseNetworkState() {
                    return true;
                }
            });

            // The flag is set only after AMSdk.init returns and success is reported; an exception
            // from init leaves it false.
            AMSdk.init(context, builder.build());
            LOG.I(TAG, "onStartSuccess:" + getAppId());
            reportInitSuc(getAdPlatformString());
            initialized = true;
        }
    }

    /**
     * Returns early if the platform is unsupported or already initialized. isConcurrentAllowed picks a
     * pool thread (true) or a post to the main thread (false).
     */
    public static void init(final Context context) {
        if(!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())){
            return;
        }
        // A fast path only; doInit repeats this check under its lock.
        if (initialized) {
            return;
        }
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
        return initialized;
    }

    /**
     * True on API level 23 or newer; doInit rejects older devices before touching the SDK.
     */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * A fixed id that appears here only in log messages.
     */
    public static String getAppId() {
        return "1262";
    }

    /**
     * Resolves through AdPlatformCodes, and this value is the key for the support, concurrency and
     * reporting calls.
     */
    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_GLXH;
    }
}

/*
 * Initializes the QM ad SDK (AiClkAdManager) at most once. A custom control passed with the config
 * decides which device identifiers the SDK may read. init checks support and then posts doInit to
 * a worker or to the main thread as AdSdkInitManager decides. init2BS runs doInit on the caller's
 * thread. The initialized flag, set only after success, guards against repeated runs.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.IQLocation;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core.QMCustomControl;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class QmAdHelper extends BaseSdkHolder {
    private static final String LOG_TAG = "ad_sdk_init->qm";

    /**
     * Volatile lets the unlocked early returns in init and init2BS see the value written inside
     * the synchronized doInit.
     */
    private static volatile boolean initialized = false;

    private static synchronized void doInit(Context context) {
        // In debug builds each attempt logs the current thread and the flag, which shows whether
        // the posted task ran on the worker or the main thread.
        if (PluginRely.isDebuggable()) {
            LOG.I(LOG_TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() +
                    ",是否已经初始化:" + initialized);
        }
        // The re-check under the class lock keeps duplicate posted tasks or direct calls from
        // running the SDK init twice.
        if (!initialized) {
            // A refusal reports failure "0" and leaves the flag false, so a later call can try
            // again.
            if (!AdUtil.canInitAdSdk("QM")) {
                reportInitFail("0", getAdPlatformString());
                return;
            }
            // The control's answers are passed to the SDK in the config, so each value reflects
            // the state at the moment the SDK asks for it.
            AiClkAdManager.getInstance().init(new QMConfig.Builder().customControl(new QMCustomControl() {
                @Override
                public boolean isCanUsePhoneState() {
                    // Phone-state use follows the plugin's IMEI permission flag.
                    return PluginRely.isAllowIMEI();
                }

                @Override
                public boolean isCanUseAndroidId() {
                    // Android ID use follows the plugin's Android ID permission flag.
                    return PluginRely.isAllowAndroid();
                }

                @Override
                public boolean isCanUseBootId() {
                    // Boot ID use is always refused.
                    return false;
                }


                @Override
                public String getAndroidId() {
                    // The Android ID and OAID come from DeviceInfor.
                    return DeviceInfor.getAndroidId();
                }

                @Override
                public String getOaid() {
                    return DeviceInfor.getOaid();
                }

                @Override
                public String getDevImei() {
                    //获取设备的IMEI
                    return DeviceInfor.getIMEI();
                }

                @Override
                public String getDevImsi() {
                    // IMSI and MAC address are always returned as empty strings.
                    return "";
                }

                @Override
                public IQLocation getQLocation() {
                    // No location is ever supplied.
                    return null;
                }

                @Override
                public String getMacAddress() {
                    return "";
                }

                @Override
                public boolean isCanUseAppList() {
                    // App list access is refused, and the list getter below returns an empty list
                    // to match.
                    return false;
                }

                @Override
                public List<PackageInfo> getAppList() {
                    return new ArrayList<>();
                }
            }).versionName("1.0.4.2").build(context));
            reportInitSuc(getAdPlatformString());
            // Set only after the SDK init and the success report have run.
            initialized = true;
            if (PluginRely.isDebuggable()) {
                LOG.I(LOG_TAG, "QTTAdHelper init:");
            }
        }
    }

    /**
     * 检查平台支持后，按并发配置在 IO 线程或主线程初始化
     */
    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            // The code "-1000" marks rejection by the Android version check, separate from the "0"
            // used when canInitAdSdk refuses.
            reportInitFail("-1000", getAdPlatformString());
            return;
        }
        if (initialized) {
            return;
        }


        // The unlocked check above may let two quick calls both post a task; doInit's locked
        // re-check runs the init only once.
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

    /**
     * 若尚未初始化则在当前线程直接初始化
     */
    public static void init2BS(Context context) {
        // This fast path skips the lock when already initialized; otherwise doInit re-checks under
        // the class lock on the caller's thread.
        if (initialized) {
            return;
        }
        doInit(context);
    }

    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return "QM";
    }
}

/*
 * Starts the JADYunSdk once per process, with an app id and a privacy controller that limits the
 * device data the SDK may read. init first asks AdSdkInitManager whether the platform is
 * supported. It then runs doInit on a pool thread or posts it to the main thread. doInit is
 * synchronized and checks the initialized flag again, so repeated or racing init calls start the
 * SDK at most once. Success or failure is reported through BaseSdkHolder.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.jd.ad.sdk.bl.initsdk.JADInitCallback;
import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;
import com.jd.ad.sdk.dl.baseinfo.JADLocation;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * Initializes JADYunSdk once. The thread is chosen by AdSdkInitManager.isConcurrentAllowed.
 */
public class JdSdkHolder extends BaseSdkHolder {
    private static final String logTag = "ad_SdkInit_JADLog";
    /**
     * Volatile, so the value written inside doInit's lock is seen by the unlocked check in init on
     * another thread.
     */
    private static volatile boolean initialized = false;
    private static final String appId = "YOUR_JD_APP_ID";

    public static boolean isInit() {
        return initialized;
    }

    private static synchronized void doInit(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(logTag, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + (",是否已经初始化:" + initialized));
        }
        // Checked inside the lock because two init calls made before either task ran will both
        // queue doInit; the second one returns here.
        if (initialized) return;

        // A refusal reports error code "0" and leaves initialized false, so a later init call
        // tries again.
        if (!AdUtil.canInitAdSdk(JdSdkHolder.getAdPlatformString())) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        JADYunSdk.syncInit(context,
                new JADYunSdkConfig.Builder()
                        .setAppId(appId)
                        .setEnableLog(false)
                        .setPrivateController(createPrivateController())
                        .build(),
                new JADInitCallback() {
                    @Override
                    public void onInitFailure(int i, String s) {
                        LOG.I(logTag, "初始化失败 " + i + "," + s);
                        reportInitFail(String.valueOf(i), getAdPlatformString());
                    }

                    @Override
                    public void onInitSuccess() {
                        LOG.I(logTag, "初始化成功");
                        reportInitSuc(getAdPlatformString());
                    }
                }
        );
        // Set once syncInit returns, whatever the callback reported, so a failed start is not
        // retried in this process.
        initialized = true;
    }

    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            return;
        }
        // A quick early exit only; doInit repeats the check under its lock.
        if (initialized) return;
        // A true answer runs doInit on a pool thread through execute4; otherwise doInit is posted
        // to the main thread.
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                public void run() {
                    doInit(context);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    public static String getAdPlatformString() {
        return "JD";
    }

    /**
     * The SDK is refused phone-state, location and IP access. It is handed an IMEI and the OAID
     * from DeviceInfor, an empty IP and a null location.
     */
    private static JADPrivateController createPrivateController() {
        return new JADPrivateController() {
            // 是否允许获取手机状态
            public boolean isCanUsePhoneState() {
                return false;
            }

            // 设备 IMEI
            public String getImei() {
                return DeviceInfor.getOriginIMEI2();
            }

            // 设备 OAID
            @Override
            public String getOaid() {
                return DeviceInfor.getOaid();
            }

            // 是否允许获取位置信息，如 GPS
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            // 是否允许获取网络 IP 地址
            @Override
            public boolean isCanUseIP() {
                return false;
            }

            // 指定网络 IP 地址
            @Override
            public String getIP() {
                return "";
            }

            // 指定位置信息
            @Override
            public JADLocation getLocation() {
                return null;
            }
        };
    }
}

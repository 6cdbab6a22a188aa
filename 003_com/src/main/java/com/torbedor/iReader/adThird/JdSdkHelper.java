/*
 * Initializes the JD ad SDK once through JADYunSdk.syncInit. init does the switch check and picks
 * the thread, and the synchronized doInit rechecks the flag. Unlike the GDT and GLXH helpers,
 * there is no Android version check, only AdUtil.canInitAdSdk. A private controller limits which
 * device data the SDK may read, and the SDK callback reports success or its own failure code
 * through AdInitReporter.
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

public class JdSdkHelper extends AdInitReporter {
    private static final String logTag = "ad_SdkInit_JADLog";
    /**
     * volatile, so the unsynchronized check in init sees a value that doInit wrote on another
     * thread.
     */
    private static volatile boolean initialized = false;
    private static final String appId = "JD_APP_ID";

    public static void init(final Context context) {
        if (!AdSwitches.getInstance().isSwitchOn(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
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

    private static synchronized void doInit(final Context context) {
        // In debuggable builds, the running thread and the flag are logged, which shows whether
        // doInit came from the pool or the main thread.
        if (PluginRely.isDebuggable()) {
            LOG.I(logTag, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (initialized) {
            return;
        }
        boolean isInitSupport = AdUtil.canInitAdSdk(getAdPlatformString());
        if (!isInitSupport) {
            // Rejected devices report code "0" and leave the flag unset, so a later init call
            // checks again.
            reportInitFail("0", getAdPlatformString());
            return;
        }
        // The callbacks do the reporting. The flag below is set once syncInit returns, whichever
        // callback fires.
        JADYunSdk.syncInit(context,
                new JADYunSdkConfig.Builder()
                        .setAppId(appId)
                        .setEnableLog(false) //false关闭日志打印
                        .setPrivateController(buildPrivateController())
                        .build(), new JADInitCallback() {
                    @Override
                    public void onInitSuccess() {
                        LOG.I(logTag, "初始化成功");
                        reportInitSuc(getAdPlatformString());
                    }

                    @Override
                    public void onInitFailure(int code, String message) {
                        LOG.I(logTag, "初始化失败 "+code+","+message);
                        // The SDK's numeric failure code is passed on as a string, keeping it
                        // apart from the "0" used for gating.
                        reportInitFail(String.valueOf(code), getAdPlatformString());
                    }
                });
        initialized = true;
    }

    /**
     * A new controller object is built for each doInit call that reaches syncInit.
     */
    private static JADPrivateController buildPrivateController() {
        return new JADPrivateController() {
            // Phone state is refused, while getImei still returns DeviceInfor.getOriginIMEI2() and
            // getOaid returns the OAID.
            public boolean isCanUsePhoneState() {
                //是否允许获取手机状态
                return false;
            }
            public String getImei() {
                return DeviceInfor.getOriginIMEI2();
            }
            @Override
            public String getOaid() {
                return DeviceInfor.getOaid();
            }
            // IP and location access are refused, and their getters return an empty string and
            // null.
            @Override
            public boolean isCanUseIP() {
                //是否允许获取IP
                return false;
            }
            @Override
            public String getIP() {
                return "";
            }
            @Override
            public boolean isCanUseLocation() {
                //是否允许获取位置
                return false;
            }
            @Override
            public JADLocation getLocation() {
                return null;
            }
        };
    }

    public static String getAdPlatformString() {
        return "JD";
    }
}

/*
 * Initializes the AiClkAdManager SDK once per process, with a custom control that decides which
 * device identifiers the SDK may use. init rejects platforms that AdSdkInitManager.isSdkSupported
 * disallows and reports code "-1000" for them. Otherwise it runs doInit on a pool thread when
 * shouldInitSdk answers true, and on the main thread when it answers false. doInit is synchronized
 * and checks the volatile initialized flag again, so duplicate queued calls return without a
 * second start.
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

public class QmSdkHolder extends BaseSdkHolder {
    private static final String logTag = "ad_SdkInit_qtt";

    public static boolean isInit() {
        return initialized;
    }

    private static volatile boolean initialized = false;

    private static synchronized void doInit(Context context) {

        if (PluginRely.isDebuggable()) {
            LOG.I(logTag, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + (",是否已经初始化:" + initialized));
        }
        // Checked under the lock, so a second queued doInit returns here after the first has
        // finished.
        if (initialized) return;
        // A refusal reports "0" and leaves initialized false, which allows a later retry.
        if (!AdUtil.canInitAdSdk(QmSdkHolder.getAdPlatformString())) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        // Phone-state and Android ID access follow the PluginRely flags, while app-list and
        // boot-id use are disabled. The IMEI, Android ID and OAID come from DeviceInfor. IMSI and
        // MAC are returned empty, the location is null and the supplied app list is empty.
        AiClkAdManager.getInstance().init(new QMConfig.Builder().customControl(new QMCustomControl() {
            @Override
            public boolean isCanUsePhoneState() {
                return PluginRely.isAllowIMEI();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return PluginRely.isAllowAndroid();
            }

            @Override
            public boolean isCanUseAppList() {
                return false;
            }

            @Override
            public boolean isCanUseBootId() {
                return false;
            }

            @Override
            public IQLocation getQLocation() {
                return null;
            }

            @Override
            public String getDevImei() {
                return DeviceInfor.getIMEI();
            }

            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public String getDevImsi() {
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

            @Override
            public List<PackageInfo> getAppList() {
                return new ArrayList<>();
            }
        }).versionName("1.0.0.2").build(context));
        // Success is reported as soon as init returns, and the flag is set after the report.
        reportInitSuc(getAdPlatformString());
        initialized = true;
        if (PluginRely.isDebuggable()) {
            LOG.I(logTag, "QTTAdHelper init:");
        }
    }

    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())) {
            reportInitFail("-1000", getAdPlatformString());
            return;
        }
        // A quick early exit only; doInit repeats the check under its lock.
        if (initialized) return;
        if (AdSdkInitManager.getInstance().shouldInitSdk(getAdPlatformString())) {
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
        return "QM";
    }

}

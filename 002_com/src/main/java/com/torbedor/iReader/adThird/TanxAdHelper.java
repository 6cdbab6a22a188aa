/*
 * Starts the Tanx ad SDK once per process on API 23 and above, with its OAID and ID switches tied
 * to the user's privacy agreement. init checks platform support and the volatile flag. It then
 * runs doInit on the execute4 pool when shouldInitSdk is true, and on the main thread otherwise.
 * doInit holds the class lock and catches any Throwable while it builds a TanxConfig and calls
 * TanxSdk.init. TanxSdk.init's listener reports success, or the SDK error code, to BaseSdkHolder.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;
import com.alimm.tanx.ui.TanxSdk;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * 阿里 Tanx 广告SDK
 */
public class TanxAdHelper extends BaseSdkHolder {
    private static final String logTag = "ad_SdkInit_TanXSdk";
    /**
     * Volatile, so init's check outside the lock sees the write doInit makes on another thread.
     */
    private static volatile boolean initialized = false;
    private static final String appKey = "YOUR_TANX_APP_KEY";
    private static final String appId = "YOUR_TANX_APP_ID";

    private static synchronized void doInit(final Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(logTag, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        // Any Throwable, including a failed cast of the context below, is logged and swallowed.
        // The flag then stays false, so init can be called again.
        try {
            if (!initialized) {
                // API 22 and lower, or a refusal from AdUtil, reports failure code "0" without
                // setting the flag.
                if (!isSdkVersionSupported()) {
                    BaseSdkHolder.reportInitFail("0", getAdPlatformString());
                    return;
                }
                if (!AdUtil.canInitAdSdk("AL")) {
                    BaseSdkHolder.reportInitFail("0", getAdPlatformString());
                    return;
                }
                // The agreement turns on both oaidSwitch and idAllSwitch together.
                boolean ok = PrivacyDialogHelper.isUserAgreed();
                String oaid = PluginRely.getOaid();
                PluginRely.getIMEI(true);
                TanxConfig.Builder builder = new TanxConfig.Builder()
                        .appName("com.dj.qinxian")
                        .appId(getAppId())
                        .appKey(getAppKey())
                        .oaidSwitch(ok)
                        .idAllSwitch(ok)
                        .netDebug(false)
                        .debug(false);
                // TextUtils.isEmpty is true for null and for "", so the builder's own OAID is left
                // alone unless a real value was read.
                if (!TextUtils.isEmpty(oaid)) {
                    builder.oaid(oaid);
                }
                TanxConfig tanxConfig = builder.build();
                // Precondition: context must be an Application instance, because it is cast for
                // TanxSdk.init.
                TanxSdk.init((Application) context, tanxConfig, new TanxInitListener() {
                    @Override
                    public void error(int i, String s) {
                        LOG.E(logTag, "error:,code:" + i + ",msg:" + s + "id:" + appId + ",y:" + appKey);
                        BaseSdkHolder.reportInitFail(String.valueOf(i), getAdPlatformString());
                    }

                    @Override
                    public void succ() {
                        LOG.I(logTag, "succ:id:" + appId + ",y:" + appKey);
                        BaseSdkHolder.reportInitSuc(getAdPlatformString());
                    }
                });
                LOG.I(logTag, "init:id:" + getAppId() + ",y:" + getAppKey());
                // Set once TanxSdk.init returns, before either listener callback may run. A later
                // error callback reports failure but does not clear the flag.
                initialized = true;
            }
        } catch (Throwable e) {
            LOG.e("TanXSdkManagerHolder 初始化异常：", e);
        }
    }

    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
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

    public static boolean isSdkVersionSupported() {
        // Example: API 22 gives false and API 23 gives true; unlike SigmobAdHelper's check, the
        // bound itself is accepted.
        boolean isValid = Build.VERSION.SDK_INT >= 23;
        return isValid;
    }

    public static String getAdPlatformString() {
        return "AL";
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }
}

/*
 * Initializes the Tanx ad SDK once, after the platform switch, an Android version check and
 * AdUtil's permission check. init performs the unlocked checks and schedules the synchronized
 * doInit on a pool thread or on the main thread. doInit re-checks the flag under the lock, builds
 * a TanxConfig whose device-ID switches follow the user's privacy consent, and reports the outcome
 * through AdInitReporter. Any exception thrown in doInit is logged and swallowed.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;
import com.alimm.tanx.ui.TanxSdk;
import com.vellelor.iReader.ui.activity.AdSwitchConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class TanxAdHelper extends AdInitReporter {
    private final static String appId = "YOUR_TANX_APP_ID";
    private final static String appKey = "YOUR_TANX_APP_KEY";
    private static final String logTag = "ad_SdkInit_TanXSdk";
    /**
     * Volatile so the unlocked check in init sees the write made inside the synchronized doInit.
     */
    private static volatile boolean initialized = false;

    private static synchronized void doInit(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(logTag, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        try {
            if (!initialized) { //若已初始化则跳过

                // Both rejections report code "0" and return with initialized still false, so a
                // later call retries.
                if (!isSdkVersionSupported()) {
                    AdInitReporter.reportInitFail("0", getAdPlatformString());
                    return;
                } else if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
                    AdInitReporter.reportInitFail("0", getAdPlatformString());
                    return;
                }
                // One consent flag drives both the OAID and the all-ID switches, so without
                // consent both are off.
                boolean isAllowPersonalAd = AdSwitchConfig.isPrivacyAgreed();
                String oaid = PluginRely.getOaid();
                PluginRely.getIMEI(true);
                TanxConfig.Builder builder = new TanxConfig.Builder();
                builder.appName("com.dj.guaman").appId(appId).appKey(appKey)
                        .oaidSwitch(isAllowPersonalAd).idAllSwitch(isAllowPersonalAd)
                        .netDebug(false).debug(false);
                // An empty or null OAID is left out of the config rather than passed as a blank
                // value.
                if (!TextUtils.isEmpty(oaid)) {
                    builder.oaid(oaid);
                }
                TanxConfig config = builder.build();
                // The context must be an Application; any other Context makes this cast throw, the
                // catch below logs it, and initialized stays false.
                TanxSdk.init((Application) context, config, new TanxInitListener() {
                    @Override
                    public void succ() {
                        LOG.I(logTag, "succ:" + "id:" + getAppId());
                        AdInitReporter.reportInitSuc(TanxAdHelper.getAdPlatformString());
                    }

                    @Override
                    public void error(int code, String s) {
                        LOG.E(logTag, "error:" + "," + "code:" + code + ",msg:" + s + "id:" + getAppId());
                        AdInitReporter.reportInitFail(String.valueOf(code), TanxAdHelper.getAdPlatformString());
                    }
                });
                LOG.I(logTag, "init:" + "id:" + getAppId());
                // Set after TanxSdk.init returns, regardless of whether succ or error is called,
                // so an error callback does not cause a retry.
                initialized = true;
            }
        } catch (Throwable e) {
            LOG.e("TanXSdkManagerHolder 初始化异常：", e);
        }
    }

    public static boolean isSdkVersionSupported() {
        // Inclusive: API 23 passes here.
        return Build.VERSION.SDK_INT >= 23;
    }

    public static void init(Context context) {
        if (!AdSwitches.getInstance().isPlatformEnabled(TanxAdHelper.getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        if (AdSwitches.getInstance().isAsyncInit(TanxAdHelper.getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    TanxAdHelper.doInit(context);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    TanxAdHelper.doInit(context);
                }
            });
        }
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

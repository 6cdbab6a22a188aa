/*
 * Initializes the Tanx ad SDK for platform "AL" once per process. init asks AdSdkInitManager
 * whether the platform is supported and whether its setup may run on a background pool thread or
 * must be posted to the main thread. init2BS runs the same work directly on the caller's thread.
 * Both paths end in the synchronized doInit, which checks the Android version and AdUtil's
 * permission, builds a TanxConfig whose ID switches follow the user's privacy agreement, and
 * reports success or failure through the base holder's report methods. The static volatile
 * initDone flag is shared by all entry points.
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

public class TanxAdHelper extends BaseSdkHolder {


    private final static String TAG = "ad_SdkInit_TanXSdk";

    private final static String APP_KEY = "YOUR_TANX_APP_KEY";
    private final static String DEFAULT_APP_ID = "YOUR_TANX_APP_ID";
    /**
     * Read without the lock in init and init2BS as a quick exit. Being volatile makes the write
     * done inside synchronized doInit visible there, and doInit checks the flag again under the
     * lock.
     */
    private static volatile boolean initDone = false;


    /**
     * Synchronized together with the re-check of initDone, so two queued calls, such as one from
     * the pool and one from init2BS, still configure the SDK only once.
     */
    private static synchronized void doInit(final Context applicationContext) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initDone);
        }
        try {
            if (!initDone) {
                // Below Android M (API 23), failure is reported with code "0" and initDone stays
                // false, so a later call checks again.
                if (!isSdkSupported()) {
                    reportInitFail("0", getAdPlatformString());
                    return;
                }
                if (!AdUtil.canInitAdSdk("AL")) {
                    reportInitFail("0",getAdPlatformString());
                    return;
                }
                // Both ID-collection switches are turned on only when the user has agreed to the
                // privacy dialog.
                boolean debug = PrivacyDialogHelper.isUserAgreed();
                String oaid = PluginRely.getOaid();
                PluginRely.getIMEI(true);

                TanxConfig.Builder builder = new TanxConfig.Builder()
                        .appName("com.dj.muxiang")
                        .appId(getAppId())
                        .appKey(APP_KEY)
                        .oaidSwitch(debug)
                        .idAllSwitch(debug)
                        .netDebug(false).debug(false);
                // A null or empty OAID is left off the config instead of being passed as a blank
                // value.
                if (!TextUtils.isEmpty(oaid)) {
                    builder.oaid(oaid);
                }
                final TanxConfig tanxConfig = builder.build();
                // The cast needs an Application instance. Any other Context throws
                // ClassCastException, which the catch below logs while initDone stays false.
                TanxSdk.init((Application) applicationContext, tanxConfig, new TanxInitListener() {
                    @Override
                    public void error(int code, String msg) {
                        LOG.E(TAG, "error:,code:" + code + ",msg:" + msg + "id:" + getAppId() + ",y:" + getAppKey());
                        reportInitFail(String.valueOf(code),getAdPlatformString());
                    }

                    @Override
                    public void succ() {
                        LOG.I(TAG, "succ:id:" + getAppId() + ",y:" + getAppKey());
                        reportInitSuc(getAdPlatformString());
                    }
                });
                LOG.I(TAG, "init:id:" + getAppId() + ",y:" + getAppKey());
                // Set once TanxSdk.init returns without throwing. Neither callback changes it, so
                // a later error callback does not lead to another attempt from this class.
                initDone = true;
            }
        } catch (Throwable e) {
            LOG.e("TanXSdkManagerHolder 初始化异常：", e);
        }
    }


    public static String getAppId() {
        String appid = DEFAULT_APP_ID;
        appid = AdUtil.getSDKAppId(getAdPlatformString(), appid);
        return appid;
    }

    public static void init(final Context applicationContext) {
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            return;
        }
        if (initDone) {
            return;
        }
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doInit(applicationContext);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doInit(applicationContext);
                }
            });
        }

    }

    /**
     * Skips the AdSdkInitManager support check that init makes and runs doInit on the caller's
     * thread, blocking until it finishes.
     */
    public static void init2BS(Context context) {
        if(initDone){
            return;
        }
        doInit(context);
    }

    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getAdPlatformString(){
        return "AL";
    }
    public static String getAppKey() {
        return APP_KEY;
    }
}

/*
 * Initializes the GDT ad SDK at most once per process and reports the outcome. init returns early
 * when AdSdkInitManager does not support the platform or setup already ran. Otherwise it queues
 * doInit on a worker pool when concurrency is allowed, or on the main thread if not. init2BS runs
 * doInit on the caller's thread and can pass a callback. doInit holds the class lock, checks the
 * Android version and AdUtil.canInitAdSdk, applies channel-specific settings, starts the SDK
 * asynchronously and sets the shared initialized flag.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.os.Build;

import com.dj.muxiang.R;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

/** 广告 初始化 */
public class GdtAdHelper extends BaseSdkHolder {

    private static final String TAG = "ad_SdkInit_GDTHelper";
    /**
     * Volatile so the unlocked early checks in init and isInit see a value written inside the
     * synchronized doInit.
     */
    private static volatile boolean initialized;

    private static final String APP_ID = "YOUR_GDT_APP_ID";

    private static void doInit(Context context) {
        doInit(context, null);
    }

    public static void init(final Context context) {

        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            return;
        }

        if (initialized) {
            return;
        }
        // The queued task rechecks initialized under the lock, so several init calls made before
        // the first task runs still start the SDK once.
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doInit(context, null);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doInit(context, null);
                }
            });
        }

    }

    public static void init2BS(final Context context, AdInitCallback adInitCallback) {
        // Same lock as the static synchronized doInit, so the nested call re-enters it rather than
        // blocking.
        synchronized (GdtAdHelper.class) {
            if (initialized) {
                return;
            }
            doInit(context, adInitCallback);
        }
    }

    public static boolean isInit() {
        return initialized;
    }

    public static boolean isAndroidVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static synchronized void doInit(Context context, AdInitCallback adInitCallback) {
        if (initialized) {
            return;
        }

        // 仅支持 6.0 及以上系统，且需满足SDK初始化条件
        if (!isAndroidVersionSupported() || !AdUtil.canInitAdSdk(AdPlatformCodes.PLATFORM_GDT)) {
            LOG.I(TAG,"不支持广点通广告:"+getAppId());
            reportInitFail("0", getAdPlatformString());
            if(adInitCallback != null){
                adInitCallback.onInitFailed(getAdPlatformString(),"0", "不支持广点通广告或SDK初始化条件不满足");
            }
            return;
        }
        // 投放渠道包关闭转化优化信息
        if (APP.getString(R.string.tt_toufang_channel).contains(Device.getChannel())) {
            Map<String, Boolean> h = new HashMap<>();
            h.put("hieib", false);
            h.put("ribr", false);
            GlobalSetting.setConvOptimizeInfo(h);

        }

        GDTAdSdk.initWithoutStart(context, APP_ID);


        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartFailed(final Exception e) {
                LOG.I(TAG, "onStartFailed:" + getAppId() + ",e:" + e.toString());
                reportInitFail("-1", getAdPlatformString());
                if(adInitCallback != null){
                    adInitCallback.onInitFailed(getAdPlatformString(),"-1", e != null? e.getMessage() : "广点通SDK启动失败");
                }
            }

            @Override
            public void onStartSuccess() {
                LOG.I(TAG, "onStartSuccess:" + getAppId());
                reportInitSuc(getAdPlatformString());

                if(adInitCallback != null){
                    adInitCallback.onInitSuccess(getAdPlatformString());
                }
            }
        });
        // Set as soon as start has been requested, before the listener fires, so later calls
        // return early whatever the start result turns out to be.
        initialized = true;
    }

    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_GDT;
    }

    public static String getAppId() {
        return APP_ID;
    }


}

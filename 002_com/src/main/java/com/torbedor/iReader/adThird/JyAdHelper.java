/*
 * Starts the JY ad SDK (AdSdk) once per process, and hands it device identifiers only after the
 * user has agreed to the privacy dialog. init checks platform support and the shared initialized
 * flag, then passes doInit to either the execute4 pool or the main thread. doInit holds the class
 * lock, checks the flag again and asks AdUtil whether this platform may start. It then builds the
 * config and calls AdSdk.init, then AdSdk.start. The controller's gated getters read
 * isPrivacyAllowed when they are called, not when the config is built. So the answer the SDK gets
 * follows the user's current consent.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import cn.jy.ad.sdk.controller.CustomController;
import cn.jy.ad.sdk.controller.JyLocation;
import cn.jy.ad.sdk.jyapi.AdSdk;
import cn.jy.ad.sdk.model.JyConfig;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * JY 广告 SDK 初始化辅助类
 */
public class JyAdHelper extends BaseSdkHolder {

    private static final String appId = "YOUR_JY_APP_ID";
    private static final String logTag = "ad_SdkInit_ZghdLog";
    /**
     * Set by doInit once start has been requested. init reads it without the lock, so doInit
     * repeats the check while holding the lock.
     */
    private static boolean initialized = false;

    /**
     * This is the single consent check for every gated getter in the controller below.
     */
    public static boolean isPrivacyAllowed() {
        return PrivacyDialogHelper.isUserAgreed();
    }

    private static JyConfig buildConfig() {
        LOG.I(logTag, "app_id " + appId);
        // Always empty; it fills the builder's extra user data slot with no entries.
        HashMap<String, Object> extras = new HashMap<>();
        return new JyConfig.Builder()
                .appId(appId)
                .directDownloadNetworkType(4)
                .customController(new CustomController() {
                    @Override
                    public String getImei() {
                        // Returns an empty string instead of the IMEI until the user agrees;
                        // getOaid below works the same way.
                        return isPrivacyAllowed() ? DeviceInfor.getIMEI() : "";
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return isPrivacyAllowed();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return isPrivacyAllowed();
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return isPrivacyAllowed();
                    }

                    @Override
                    public List<String> getInstalledPackages() {
                        // Returns a new empty list each time, and isCanReadInstalledPackages
                        // answers false, so no installed-package list is given.
                        return new ArrayList<>();
                    }

                    @Override
                    public String getOaid() {
                        return isPrivacyAllowed() ? DeviceInfor.getOaid() : "";
                    }

                    @Override
                    public String getMacAddress() {
                        // The MAC address is never given; location is also withheld, as null from
                        // getLocation and false from isCanUseLocation.
                        return "";
                    }

                    @Override
                    public JyLocation getLocation() {
                        return null;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanReadInstalledPackages() {
                        return false;
                    }
                })
                .setExtraUserData(extras)
                .build();
    }

    /**
     * Synchronized on the class, so a pooled call and a main-thread call run one after the other.
     * The second one then returns at the flag check.
     */
    private static synchronized void doInit(final Context context) {
        if (initialized) {
            return;
        }
        // When AdUtil refuses the platform, failure is reported with code "0" and the flag stays
        // false. A later init call will try again.
        if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
            BaseSdkHolder.reportInitFail("0", getAdPlatformString());
            return;
        }

        // The config goes to AdSdk.init before start. The outcome is known only in start's
        // callback, where the SDK's int error code is turned into a string for reportInitFail.
        AdSdk.init(context, buildConfig());
        AdSdk.start(new AdSdk.Callback() {
            @Override
            public void onSuccess() {
                LOG.I(logTag, "初始化成功");
                BaseSdkHolder.reportInitSuc(getAdPlatformString());
            }

            @Override
            public void onFail(int i, String s) {
                LOG.I(logTag, "初始化失败 " + i + "," + s);
                BaseSdkHolder.reportInitFail(String.valueOf(i), getAdPlatformString());
            }
        });
        // Set as soon as start is requested, not in onSuccess, so a start that later fails is not
        // retried by a new init call.
        initialized = true;
    }

    /**
     * Returns quietly for an unsupported platform or a finished init. isConcurrentAllowed picks the
     * thread: true runs doInit on the execute4 pool, false posts it to the main thread.
     */
    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            return;
        }
        // A cheap exit outside the lock; doInit checks again once it holds the lock.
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

    public static String getAdPlatformString() {
        return "ZGHD";
    }
}

/*
 * Sets up Huawei ads for platform "HW". init() checks AdSdkInitManager support and the initialized
 * flag, then runs doInit on the pool or the main thread as shouldInitSdk decides. doInit
 * initializes HwAds and turns on HiAd logging. It then passes the user's privacy-policy consent
 * from PrivacyDialogHelper to HiAd through syncUserInfo before reporting success. syncUserInfo is
 * public, so it can also be called separately to push the current consent to HiAd.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.huawei.hms.ads.HwAds;
import com.huawei.openalliance.ad.inter.HiAd;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

public class HuaweiSdkInit extends BaseSdkHolder {
    private static final String TAG = "ad_SdkInit_huawei";
    private static final String APP_ID = "YOUR_HUAWEI_APP_ID";

    /**
     * Becomes true only at the end of doInit, after the success report.
     */
    private static boolean initialized;

    /**
     * Once the AdUtil check passes, setup runs at most once and ends in a success report; a failed
     * HwAds.init stops it, so a later call can try again.
     */
    private static void doInit(final Context context) {
        if (!initialized) {
            if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
                reportInitFail("0", getAdPlatformString());
                return;
            }
            // A failure here is logged and setup stops, so a later call can try again.
            try {
                HwAds.init(context);
            } catch (Exception e) {
                LOG.e(e);
                return;
            }
            // HiAd is configured only after HwAds.init succeeds, because a failure returns before
            // this point.
            HiAd instance = HiAd.getInstance(context);
            instance.initLog(true, 4);
            // The returned consent value is used here only for the log line below.
            boolean hasUserAgreePrivacyPolicy = syncUserInfo(context);
            LOG.I(TAG, "HwAdHelper init:" + "" + ",logEnable:" + "true" + ",enableUserInfo:" + hasUserAgreePrivacyPolicy);


            reportInitSuc(getAdPlatformString());
            initialized = true;
        }
    }

    /**
     * 初始化
     */
    public static void init(final Context context){
        // An unsupported platform returns silently, with no failure report.
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        // shouldInitSdk true runs doInit on the pool; false posts it to the main thread.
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

    public static boolean isInit() {
        return initialized;
    }

    // 将用户是否同意隐私政策同步给华为sdk
    public static boolean syncUserInfo(Context context) {
        // Consent is read on every call, so calling this again sends HiAd the current answer.
        boolean agreeState = PrivacyDialogHelper.isUserAgreed();
        HiAd instance = HiAd.getInstance(context);
        instance.enableUserInfo(agreeState);
        return agreeState;
    }

    public static String getAdPlatformString() {
        return "HW";
    }
    public static String getAppId() {
        return APP_ID;
    }
}

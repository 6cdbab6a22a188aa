/*
 * Initializes the Huawei ads SDK once per process. init skips unsupported or finished setups and
 * queues doInit on a worker pool or the main thread, as AdSdkInitManager allows; init2BS calls
 * doInit directly. doInit, under the class lock, checks AdUtil.canInitAdSdk, starts HwAds, enables
 * SDK logging, applies the user-consent switch, reports success and only then sets initialized.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.huawei.hms.ads.HwAds;
import com.huawei.openalliance.ad.inter.HiAd;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;

/** 广告初始化 */
public class HuaweiAdHelper extends BaseSdkHolder {

    private static final String TAG = "ad_SdkInit_huawei";

    private static boolean initialized;

    private static final String APP_ID = "YOUR_HUAWEI_APP_ID";

    private static synchronized void doInit(Context context){
        if (initialized){
            return;
        }
        // Refusal reports code 0 and leaves initialized false, so the platform can be retried
        // later.
        if (!AdUtil.canInitAdSdk(AdPlatformCodes.PLATFORM_HW)) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        // 初始化华为广告SDK
        try {
            // A failure here is logged and setup stops, so a later call can try again.
            HwAds.init(context);
        } catch (Exception e) {
            LOG.e(e);
            return;
        }
        HiAd.getInstance(context).initLog(true, 4);
        // Whether user info may be used follows PrivacyDialogHelper.isUserAgreed() at the time of init.
        boolean applyUserInfoSwitch = applyUserInfoSwitch(context);
        LOG.I(TAG, "HwAdHelper init:,logEnable:true,enableUserInfo:"+applyUserInfoSwitch);
        // Success is reported before the flag is set; both happen under the class lock, so no
        // second setup runs between them.
        reportInitSuc(getAdPlatformString());
        initialized = true;
    }
    public static String getAppId() {
        return AdUtil.getSDKAppId(AdPlatformCodes.PLATFORM_HW,APP_ID);
    }

    /**
     * The unlocked initialized check only avoids queuing work; doInit checks again under the lock,
     * so duplicate queued tasks do nothing.
     */
    public static void init(final Context context){
        if(!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())){
            return;
        }
        if(initialized){
            return;
        }
        if(AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())){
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
     * Runs on the calling thread under the class lock, which doInit takes, and returns at once if
     * already initialized.
     */
    public static void init2BS(final Context context){
        if(initialized){
            return;
        }
        doInit(context);
    }

    public static boolean isInit(){
        return initialized;
    }

    /**
     * 申请用户信息的开关
     */
    public static boolean applyUserInfoSwitch(Context context) {
        // Public and independent of initialized; it forwards the current consent value to HiAd and
        // returns it so doInit can log it.
        boolean isEditable = PrivacyDialogHelper.isUserAgreed();
        HiAd.getInstance(context).enableUserInfo(isEditable);
        return isEditable;
    }

    public static String getAdPlatformString(){
        return AdPlatformCodes.PLATFORM_HW;
    }

}

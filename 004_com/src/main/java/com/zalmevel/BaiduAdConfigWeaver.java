/*
 * Woven into the Baidu ad SDK's config classes. init is skipped entirely when
 * AdSdkInitManager.isHuaweiAndroid10() is true. The builder's setAppsid and setAppName compare
 * their argument with a fixed value; when it differs, they report a trace, swap in the fixed
 * value, log before and after, then continue to the original method.
 */
package com.zalmevel;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.knightboost.lancet.api.Origin;
import com.torbedor.iReader.adThird.AdSdkInitManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.sls.tech.AdPlatform;
import com.torbedor.sls.tech.CodeIdErrorTechTrace;

@Weaver
@Group(value = "BdCrashReplace")
public class BaiduAdConfigWeaver {

    private static final String TAG = "BdCrashReplace";


    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.baidu.mobads.sdk.api.BDAdConfig") // 目标插桩类
    @TargetMethod(methodName = "init")
    public void onInit() {
        boolean huaweiAndroid10 = AdSdkInitManager.isHuaweiAndroid10(); // 华为手机直接拦截百度广告sdk的初始化
        if (huaweiAndroid10) {
            // Returning before Origin.callVoid() means the original init body does not run at all.
            return;
        }
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.baidu.mobads.sdk.api.BDAdConfig$Builder") // 目标插桩类
    @TargetMethod(methodName = "setAppsid")
    public BDAdConfig.Builder interceptSetAppId(String appId) {
        LOG.E(TAG, "setAppsid - before : " + appId);
        // If reportTrace throws, the catch runs before the reassignment, so the original appId
        // stays and is what the after-log shows.
        try {
            // A null appId also differs, so it is reported and replaced as well.
            if (!TextUtils.equals("YOUR_BAIDU_APP_SID", appId)) {
                CodeIdErrorTechTrace.Companion.reportTrace("setAppsid",
                        "-1",
                        "非法初始化百度", AdPlatform.BD.getPlatformName(), appId);
                appId = "YOUR_BAIDU_APP_SID";
            }
        } catch (Throwable throwable) {
            LOG.e(throwable);
        }
        LOG.E(TAG, "setAppsid : - after " + appId);
        return (BDAdConfig.Builder) Origin.call();
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.baidu.mobads.sdk.api.BDAdConfig$Builder") // 目标插桩类
    @TargetMethod(methodName = "setAppName")
    public BDAdConfig.Builder interceptSetAppName(String appName) {
        // The new Throwable only captures the current call stack for the log, to show who called
        // setAppName; nothing is thrown.
        LOG.E(TAG, "setAppName before : " + appName + "\n" + Log.getStackTraceString(new Throwable()));
        try {
            if (!TextUtils.equals("com.dj.muxiang", appName)) {
                CodeIdErrorTechTrace.Companion.reportTrace("setAppName",
                        "-1",
                        "非法初始化百度", AdPlatform.BD.getPlatformName(), appName);
                appName = "com.dj.muxiang";
            }
        } catch (Throwable throwable) {
            LOG.e(throwable);
        }
        LOG.E(TAG, "setAppName after : " + appName);
        return (BDAdConfig.Builder) Origin.call();
    }

}

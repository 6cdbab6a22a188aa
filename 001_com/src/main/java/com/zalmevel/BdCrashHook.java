/*
 * Adds build-time guards to the Baidu ad SDK's setup through Lancet @Insert hooks. The init hook
 * runs the original only while BdAdInitGuard reports that init is not blocked. The two Builder
 * setter hooks compare the incoming value with one fixed constant. When the values differ, they
 * report a trace, assign the constant to the parameter and then continue into the original setter.
 * Each setter hook logs the value before and after its check.
 */
package com.zalmevel;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.adThird.BdAdInitGuard;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.sls.tech.AdPlatform;
import com.torbedor.sls.tech.CodeIdErrorTechTrace;

@Weaver
@Group(value = "BdCrashReplace")
public class BdCrashHook {

    private static final String LOG_TAG = "BdCrashReplace";


    /**
     * 初始化百青藤
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.baidu.mobads.sdk.api.BDAdConfig")
    @TargetMethod(methodName = "init")
    public void initBdAdConfig() {
        // When blocked, the original init body is skipped entirely, so none of BDAdConfig.init
        // runs.
        if (!BdAdInitGuard.isInitBlocked()) {
            Origin.callVoid();
        }
    }

    // 强制使用固定包名
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.baidu.mobads.sdk.api.BDAdConfig$Builder")
    @TargetMethod(methodName = "setAppName")
    public BDAdConfig.Builder guardAppName(String appName) {
        // A fresh Throwable's stack trace records which code path called setAppName, and it is
        // logged before the check.
        LOG.E(LOG_TAG, "setAppName before : " + appName + "\n" + Log.getStackTraceString(new Throwable()));
        // Any failure while comparing or reporting is caught and logged, so the original setter
        // below is still reached.
        try {
            // A null appName also counts as different, because TextUtils.equals is false for null
            // against a non-null string.
            if (!TextUtils.equals("com.dj.chamei", appName)) {
                CodeIdErrorTechTrace.Companion.reportTrace("setAppName", "-1",
                        "非法初始化百度",
                        AdPlatform.BD.getPlatformName(), appName);
                appName = "com.dj.chamei";
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        LOG.E(LOG_TAG, "setAppName after : " + appName);
        // The cast relies on the original setter returning the Builder, which keeps call chaining
        // working for the caller.
        return (BDAdConfig.Builder) Origin.call();
    }

    // 强制使用固定appsid
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.baidu.mobads.sdk.api.BDAdConfig$Builder")
    @TargetMethod(methodName = "setAppsid")
    public BDAdConfig.Builder guardAppsid(String appsid) {
        LOG.E(LOG_TAG, "setAppsid - before : " + appsid);
        try {
            // Follows the same pattern as setAppName: a null or different appsid is reported and
            // reassigned, and an equal one passes through untouched.
            if (!TextUtils.equals("YOUR_BAIDU_APP_SID", appsid)) {
                CodeIdErrorTechTrace.Companion.reportTrace("setAppsid", "-1",
                        "非法初始化百度",
                        AdPlatform.BD.getPlatformName(), appsid);
                appsid = "YOUR_BAIDU_APP_SID";
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        LOG.E(LOG_TAG, "setAppsid : - after " + appsid);
        return (BDAdConfig.Builder) Origin.call();
    }


}

/*
 * Guards Ks SDK init and replaces parts of its crash code. guardInit decides whether KsAdSDK.init
 * runs. The two @Insert hooks replace crash-utility bodies with a constant false, and the two
 * @ReplaceInvoke hooks turn static calls to crash methods into no-ops.
 */
package com.zalmevel;

import android.content.Context;
import android.text.TextUtils;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.knightboost.lancet.api.Origin;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.crash.c;
import com.kwad.sdk.crash.model.b;
import com.torbedor.iReader.adThird.KsAdManagerHolder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.sls.tech.CodeIdErrorTechTrace;

@Weaver
@Group("KSCrashReplace")
public class KsCrashWeaver {

    /**
     * Returns false without calling Origin.call() when isSupportKS() is false. A null config goes
     * straight to Origin.call().
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.api.KsAdSDK")
    @TargetMethod(methodName = "init")
    public static synchronized boolean guardInit(Context context, SdkConfig config) {
        if (!KsAdManagerHolder.isSupportKS()){
            return false;
        }
        if (config == null) {
            return (Boolean) Origin.call();
        }
        // The check compares only fixed strings, not any argument. When it is false, the original
        // init runs with no appId check.
        boolean legalBaseId = TextUtils.equals("com.dj.muxiang", "com.vellelor.iReader.dj") || TextUtils.equals("com.dj.muxiang", "com.vellelor.iReader.dj.speed");
        if (!legalBaseId){
            return (Boolean) Origin.call();
        }
        String appIdForAgreed = config.appId;
        // A config whose appId equals KsAdManagerHolder.getAppId() passes through to the original
        // init. Any other appId, including null unless the holder's id is also null, is refused
        // below.
        if (TextUtils.equals(KsAdManagerHolder.getAppId(), appIdForAgreed)){
            return (Boolean) Origin.call();
        }
        CodeIdErrorTechTrace.Companion companion = CodeIdErrorTechTrace.Companion;
        String stackTraceByAppId = companion.getStackTraceByAppId(appIdForAgreed);
        // The stack trace is captured once per appId and cached, so repeated refused inits with
        // the same appId report the first caller's stack. A null appId is cached under the empty
        // string.
        if (TextUtils.isEmpty(stackTraceByAppId)){
            stackTraceByAppId = AdUtil.getJavaStackTrace();
            companion.putStackTraceByAppId(appIdForAgreed == null ? "" : appIdForAgreed, stackTraceByAppId);
        }
        LOG.E("ad_SdkInit_KsAd", "init error:appId:" + appIdForAgreed + ",errorMsg:" + stackTraceByAppId);
        // Reports under code "10020", and false is returned without calling Origin.call().
        companion.reportTrace("init_sdk", "10020", stackTraceByAppId, KsAdManagerHolder.getAdPlatformString(), appIdForAgreed);
        return false;
    }

    /**
     * Replaces each call site of the static com.kwad.sdk.crash.b.a with this empty body, so the
     * call has no effect.
     */
    @ReplaceInvoke(isStatic = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.crash.b")
    @TargetMethod(methodName = "a")
    public static void skipCrashReport(c crashParams) {
        //Noop
    }

    /**
     * Always returns false and never calls Origin.call().
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.crash.utils.g")
    @TargetMethod(methodName = "b")
    public static boolean skipCrashCheck(b crashModel) {
        return false;
    }

    /**
     * Like skipCrashCheck, this returns false without calling Origin.call().
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.crash.utils.g")
    @TargetMethod(methodName = "a")
    public static boolean skipCrashUpload(b crashModel) {
        return false;
    }

    /**
     * Call sites of the static HR are replaced by this empty method, so HR itself is never reached
     * from woven code.
     */
    @ReplaceInvoke(isStatic = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.crash.b")
    @TargetMethod(methodName = "HR")
    public static void replaceCrashHandler() {
        //Noop
    }


}

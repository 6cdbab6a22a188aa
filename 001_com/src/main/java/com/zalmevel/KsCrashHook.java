/*
 * Wraps Kuaishou ad SDK entry points with Lancet hooks. The synchronized static init hook returns
 * false without running the original when KsAdManagerHolder reports Kuaishou is unsupported. It
 * passes straight through when config is null or onUpStream is false. Otherwise it lets init run
 * only when config.appId equals KsAdManagerHolder.getAppId(). The other four hooks make the SDK
 * crash utilities g.a and g.b return false, and turn calls to b.a and b.HR in woven code into
 * empty methods.
 */
package com.zalmevel;

import android.content.Context;
import android.text.TextUtils;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.crash.c;
import com.kwad.sdk.crash.model.b;
import com.torbedor.iReader.adThird.KsAdManagerHolder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.sls.tech.CodeIdErrorTechTrace;

/**
 * 快手广告sdk崩溃防护插桩逻辑
 */
@Weaver
@Group(value = "KSCrashReplace")
public class KsCrashHook {
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.api.KsAdSDK")
    @TargetMethod(methodName = "init")
    public synchronized static boolean initKsAdSdk(Context context, SdkConfig config){
        // This check comes before everything else, so an unsupported build never reaches the
        // original init, even with a null config.
        if (!KsAdManagerHolder.isSupportKS()) {
            return false;
        }
        if (config == null) {
            return  (Boolean) Origin.call();
        }
        // Both comparisons use fixed strings, so onUpStream is the same on every call and decides
        // for the whole build whether the appId check applies.
        boolean onUpStream = TextUtils.equals("com.dj.chamei", "com.vellelor.iReader.dj")
                || TextUtils.equals("com.dj.chamei", "com.vellelor.iReader.dj.speed");
        if (!onUpStream) {
            return  (Boolean) Origin.call();
        } else {
            String codeId = config.appId;
            // TextUtils.equals treats two nulls as equal, so a null appId matches a null holder
            // appId and init proceeds.
            if (TextUtils.equals(KsAdManagerHolder.getAppId(), codeId)) {
                return  (Boolean) Origin.call();
            } else {
                // Stack text is cached per appId. The first mismatch for an appId captures and
                // stores the current Java stack, and later mismatches reuse the stored text.
                String errorMsg  = CodeIdErrorTechTrace.Companion.getStackTraceByAppId(codeId);
                if (TextUtils.isEmpty(errorMsg)){
                    errorMsg = AdUtil.getJavaStackTrace();
                    // A null appId is stored under an empty key.
                    CodeIdErrorTechTrace.Companion.putStackTraceByAppId(codeId == null ? "" : codeId, errorMsg);
                }
                LOG.E("ad_SdkInit_KsAd", "init error:" + "appId:" + codeId + ",errorMsg:" + errorMsg);
                // The trace is reported on every mismatch, even when the stack text came from the
                // cache.
                CodeIdErrorTechTrace.Companion.reportTrace("init_sdk", "10020", errorMsg, KsAdManagerHolder.getAdPlatformString(), codeId);
                // Because the original is not called, the SDK stays uninitialized for a wrong
                // appId.
                return  false;
            }
        }
    }

    /**
     * Replaces the body of g.a so it returns false for any argument without running the original.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.crash.utils.g")
    @TargetMethod(methodName = "a")
    public static boolean skipCrashHandling(b bVar) {
        return false;
    }

    /**
     * Each call to b.a in woven code is redirected to this empty method, so the cVar argument is
     * ignored.
     */
    @ReplaceInvoke(isStatic = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.crash.b")
    @TargetMethod(methodName = "a")
    public static void dropCrashInfo(c cVar){
        //跳过原调用
    }

    /**
     * Replaces the body of g.b the same way, so it returns false regardless of the argument.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.crash.utils.g")
    @TargetMethod(methodName = "b")
    public static boolean skipCrashUpload(b bVar) {
        return false;
    }

    /**
     * Calls to b.HR in woven code become no-ops.
     */
    @ReplaceInvoke(isStatic = true)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.crash.b")
    @TargetMethod(methodName = "HR")
    public static void suppressCrashHandler(){
        //跳过原调用
    }
}

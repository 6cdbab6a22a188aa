/*
 * Gates the Meishu SDK's LogUtil debug and info calls on AdSdk.adConfig(). Each of the three hooks
 * checks it on every call and forwards to the original only once a config exists.
 */
package com.zalmevel;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.knightboost.lancet.api.Origin;
import com.meishu.sdk.core.AdSdk;

@Weaver
@Group(value = "MsProxy")
public class MeishuLogProxy {

    /**
     * While AdSdk.adConfig() is null, the hooked log call does nothing. Once a config exists, it
     * continues through Origin.callVoid().
     */
    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.meishu.sdk.core.utils.LogUtil") // 目标插桩类
    @TargetMethod(methodName = "d") // 目标方法
    public static void logDebug(String tag, String text) {
        if (AdSdk.adConfig() != null) {
            Origin.callVoid();
        }
    }

    /**
     * Applies the same null-config guard as logDebug to the two-argument i.
     */
    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.meishu.sdk.core.utils.LogUtil") // 目标插桩类
    @TargetMethod(methodName = "i") // 目标方法
    public static void logInfo(String tag, String text) {
        if (AdSdk.adConfig() != null) {
            Origin.callVoid();
        }
    }

    /**
     * Targets the three-argument overload of i. The Throwable is not examined here and reaches the
     * original only through Origin.callVoid().
     */
    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.meishu.sdk.core.utils.LogUtil") // 目标插桩类
    @TargetMethod(methodName = "i") // 目标方法
    public static void logInfoWithThrowable(String tag, String text, Throwable e) {
        if (AdSdk.adConfig() != null) {
            Origin.callVoid();
        }
    }
}

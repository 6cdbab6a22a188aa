/*
 * Wraps onRewardVerify in the Ks reward class so that any Throwable it throws, Errors included, is
 * logged and swallowed rather than reaching the SDK's caller.
 */
package com.zalmevel;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.knightboost.lancet.api.Origin;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

/**
 * 捕获 onRewardVerify 原方法抛出的异常
 */
@Weaver
@Group(value = "NoExistApiHook")
public class KsRewardVerifyProxy {

    /**
     * mayCreateSuper is false here, unlike the other Ks hooks, so no method is added when the
     * target class lacks onRewardVerify.
     */
    @Insert(mayCreateSuper = false)
    @TargetClass(scope = Scope.SELF, value = "com.kwad.components.ad.reward.e.h") // 目标插桩类
    @TargetMethod(methodName = "onRewardVerify") // 目标方法
    public void onRewardVerify(Map map) {
        try {
            Origin.callVoid();
        } catch (Throwable throwable) {
            LOG.e(throwable);
        }
    }
}

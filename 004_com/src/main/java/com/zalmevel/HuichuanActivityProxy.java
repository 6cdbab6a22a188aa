/*
 * Wraps finish() of the Huichuan base activity so that any Throwable it throws, Errors included,
 * is logged and swallowed and finish returns normally.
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

@Weaver
@Group(value = "HCProxy")
public class HuichuanActivityProxy {

    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.noah.adn.huichuan.view.HCBaseActivity") // 目标插桩类
    @TargetMethod(methodName = "finish") // 目标方法
    public void onActivityFinish() {
        // Nothing runs after the catch, so a finish that failed partway is left as it stands.
        try {
            Origin.callVoid();
        } catch (Throwable throwable) {
            LOG.e(throwable);
        }
    }

}

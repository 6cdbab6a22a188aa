/*
 * Lancet Insert hooks on two methods of a bundled SDK. Each hook forwards to the original through
 * Origin.callVoid and adds nothing else. mayCreateSuper=false means no method is generated when
 * the target class lacks one.
 */
package com.dj.guaman.gMgNMgMg;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
@Group("kwadThreadOpt")
public class KwadThreadOptWeaver {

    @Insert(mayCreateSuper = false)
    @TargetClass(value = "com.kwad.sdk.l", scope = Scope.SELF)
    @TargetMethod(methodName = "zT")
    public static void onKwadZtInit() {
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = false)
    @TargetClass(value = "com.kwad.sdk.core.threads.GlobalThreadPools", scope = Scope.SELF)
    @TargetMethod(methodName = "q")
    public static void onGlobalPoolStart(String poolName, int corePoolSize) {
        Origin.callVoid();
    }
}

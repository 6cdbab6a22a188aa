/*
 * Wraps the OneTrack method a(Context) so that an Exception it throws is logged and swallowed and
 * the caller continues.
 */
package com.zalmevel;

import android.content.Context;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.knightboost.lancet.api.Origin;
import com.torbedor.iReader.tools.LOG;

@Weaver
@Group(value = "MIProxy")
public class XiaomiTrackProxy {

    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.xiaomi.onetrack.OneTrack") // 目标插桩类
    @TargetMethod(methodName = "a") // 目标方法
    public static void onTrackInit(Context context) {
        // Only Exception is caught, so an Error from the original still propagates, unlike the
        // Throwable catch in the Huichuan and reward hooks.
        try {
            Origin.callVoid();
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}

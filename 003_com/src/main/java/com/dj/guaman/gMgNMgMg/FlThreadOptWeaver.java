/*
 * Wraps two methods of an ad SDK, named in the annotations, with Lancet Insert hooks, so each
 * original runs inside a try block that catches Error. The first hook logs the time the original
 * returns, and returns zero when the original throws an Error. The second hook reports a
 * thread-creation failure and asks the shared executor helper to let core threads time out.
 */
package com.dj.guaman.gMgNMgMg;

import android.content.Context;
import android.util.Log;

import com.dj.guaman.gMgNMggN.ThreadTags;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.plugin.PluginRely;

@Weaver
@Group("FlThreadOpt")
public class FlThreadOptWeaver {

    @Insert(mayCreateSuper = false)
    @TargetClass(value = "com.maplehaze.adsdk.comm.p0", scope = Scope.SELF)
    @TargetMethod(methodName = "c")
    public static long getSpTime(Context context) {
        long spTime = 0;
        try {
            // Origin.call runs the woven original, and its Object result is cast to Long and
            // unboxed to long.
            spTime = (Long) Origin.call();
        } catch (Error e) {
            Log.e("FlThreadOpt", "insertC==" + e.toString());
        }
        Log.e("FlThreadOpt", "insertC.spTime:" + spTime + ",currentTimeMillis:" + System.currentTimeMillis());
        return spTime;
    }

    /**
     * 原方法创建线程失败时上报，并尝试允许核心线程超时
     */
    @Insert(mayCreateSuper = false)
    @TargetClass(value = "com.maplehaze.adsdk.comm.e0", scope = Scope.SELF)
    @TargetMethod(methodName = "e")
    public void onCreateThread() {
        try {

            Origin.callVoid();
        } catch (Error e) {
            PluginRely.reportCustomErr("枫岚创建线程失败", "thread_create_error" );

            ThreadOptimizeWeaver.allowCoreTimeout(ThreadTags.currentTag());
        }
    }
}

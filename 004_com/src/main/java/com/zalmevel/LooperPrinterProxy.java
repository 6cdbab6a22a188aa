/*
 * Turns each woven call to Looper.setMessageLogging into a no-op, so no Printer gets installed.
 */
package com.zalmevel;

import android.os.Looper;
import android.util.Printer;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

/**
 * 屏蔽 Looper.setMessageLogging 的调用
 */
@Weaver
@Group(value = "looperPrinterProxy")
public class LooperPrinterProxy {

    /**
     * With isStatic false, the instance call looper.setMessageLogging(printer) maps to this static
     * method, with the receiver as the first argument.
     */
    @ReplaceInvoke(isStatic = false)
    @TargetClass(scope = Scope.SELF, value = "android.os.Looper") // 目标插桩类
    @TargetMethod(methodName = "setMessageLogging")
    public static void blockMessageLogging(Looper looper, Printer printer) {
    }
}

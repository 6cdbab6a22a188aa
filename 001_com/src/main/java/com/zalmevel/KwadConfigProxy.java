/*
 * Overrides one Kuaishou SDK config flag depending on which class asks for it. findCallerClass
 * scans the top of the current thread's stack for two known SDK classes. guardConfigFlag, inserted
 * into e.Fw, returns false without running the original when coreCallerClass is found. Every other
 * caller gets the original result, which is logged when the caller is fullScreenProxyClass. If
 * anything in the hook throws, the original is called as a fallback.
 */
package com.zalmevel;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.tools.LOG;

@Weaver
@Group(value = "KwadConfigEProxy")
public class KwadConfigProxy {
    public static final String TAG = "KwadConfigEProxy";
    
    private static final String coreCallerClass = "com.kwad.components.core.e.d.c";
    
    private static final String fullScreenProxyClass = "com.kwad.components.ad.fullscreen.KsFullScreenVideoActivityProxy";

    public static String findCallerClass() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Only the first eight frames are examined, and the frames of this lookup count toward
            // them. The first of the two classes met wins.
            for (int i = 0; i < Math.min(stackTrace.length, 8); i++) {
                String className = stackTrace[i].getClassName();
                if (coreCallerClass.equals(className)) {
                    return coreCallerClass;
                }
                if (fullScreenProxyClass.equals(className)) {
                    return fullScreenProxyClass;
                }
            }
        } catch (Exception ignored) {
        }
        // Also returned when reading the stack throws.
        return "unknown";
    }

    
    
    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.kwad.sdk.core.config.e")
    @TargetMethod(methodName = "Fw")
    public static boolean guardConfigFlag() {

        try {
            String callerClass = findCallerClass();
            
            // This is checked before Origin.call, so for this caller the original Fw body never
            // runs.
            if (coreCallerClass.equals(callerClass)) {
                LOG.E(TAG, "KwadConfigEProxy: 拦截目标调用者 " + coreCallerClass + " -> 返回false");
                return false;
            }
            
            boolean originalResult = (Boolean) Origin.call();
            
            if (fullScreenProxyClass.equals(callerClass)) {
                LOG.E(TAG, "KwadConfigEProxy: 正常调用者 " + fullScreenProxyClass + " -> 返回" + originalResult);
            } else if (!"unknown".equals(callerClass)) {
                LOG.E(TAG, "KwadConfigEProxy: 未预期调用者 " + callerClass + " -> 返回" + originalResult);
            }
            
            return originalResult;
        } catch (Exception e) {
            LOG.E(TAG, "KwadConfigEProxy: Hook异常", e);
            // Falls back to the original result, but an exception thrown by the original here is
            // not caught.
            return (Boolean) Origin.call();
        }
    }
}

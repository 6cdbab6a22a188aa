package com.zalmevel;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.knightboost.lancet.api.Origin;
import com.torbedor.iReader.tools.LOG;

/**
 * 捕获 FeedVideoManager.startPlay 抛出的异常
 */
@Weaver
@Group(value = "AliTanxProxy")
public class AliTanxFeedHook {

    /**
     * Exceptions from Origin.callVoid() are logged and swallowed, so startPlay returns
     * normally. Errors are not caught and still propagate.
     */
    @Insert
    @TargetClass(scope = Scope.SELF, value = "com.alimm.tanx.core.ad.ad.feed.FeedVideoManager") // 目标插桩类
    @TargetMethod(methodName = "startPlay") // 目标方法
    public void onStartPlay(boolean isNet) {
        try {
            Origin.callVoid();
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}

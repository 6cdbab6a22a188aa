/*
 * Starts the ad SDK once per process through a lazily created singleton. A caller may pass a
 * controller to setCustomController before init; otherwise a DefaultCustomController is used. The
 * static initialized flag makes later init calls skip BeiZis.init.
 */
package com.dj.muxiang.beizi;

import android.content.Context;

import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.tapsdk.tapad.core.a_2;

public final class BeiZiInitManager {


    private static final String TAG = "BeiZiInitManager";
    private BeiZiCustomController customController;
    private static volatile boolean initialized = false;

    private static class InstanceHolder {
        private static final BeiZiInitManager INSTANCE = new BeiZiInitManager();
    }

    public static BeiZiInitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initSdk(Context context, String appId, BeiZiCustomController customController) {
        // Runs on every init call because it comes before the guard, so repeat calls still reach
        // it.
        a_2.b().a(context, appId);
        if (initialized) {
            return;
        }
        BeiZis.init(context.getApplicationContext(), appId, customController);
        initialized = true;
    }

    public void setCustomController(BeiZiCustomController customController) {
        this.customController = customController;
    }

    /**
     * 初始化 SDK
     *
     * @param context 上下文对象
     * @param appId   贝兹广告 appKey
     */
    public void init(Context context, String appId) {
        // The controller is read at call time, but only the first init reaches BeiZis.init, so a
        // controller set after that has no effect on the SDK.
        initSdk(context, appId, customController != null ? customController : new DefaultCustomController());
    }


}

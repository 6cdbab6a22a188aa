/*
 * Builds an anonymous controller that returns the given OAID and always reports it usable, then
 * passes it to the init manager singleton; the final parameter is what the anonymous class
 * captures.
 */
package com.dj.guaman.gMgNMgNM;

import com.beizi.fusion.BeiZiCustomController;
import com.dj.muxiang.beizi.BeiZiInitManager;

/**
 * oaid自定义处理
 */
public final class OaidInit {

    /**
     * oaid初始化
     */
    public static void setOaid(final String oaid) {
        BeiZiCustomController customController = new BeiZiCustomController() {
            @Override
            public String getDevOaid() {
                return oaid;
            }

            @Override
            public boolean isCanUseOaid() {
                return true;
            }
        };
        BeiZiInitManager.getInstance().setCustomController(customController);
    }
}

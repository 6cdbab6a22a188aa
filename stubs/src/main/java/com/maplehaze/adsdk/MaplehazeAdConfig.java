/*
 * Stand-in for the Maplehaze (FL) ad SDK: start options.
 */
package com.maplehaze.adsdk;

import java.util.List;

public class MaplehazeAdConfig {
    private String appId;
    private String oaid;
    private List<AppData> appList;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Ignored here; the SDK uses it for debug logging.
     */
    public void setDebug(boolean debug) {
    }

    public void setAppList(List<AppData> appList) {
        this.appList = appList;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}

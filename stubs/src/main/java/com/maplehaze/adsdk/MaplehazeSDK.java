/*
 * Stand-in for the Maplehaze (FL) ad SDK: the start keeps the config.
 */
package com.maplehaze.adsdk;

import android.content.Context;

import com.torbedor.stub.sdk.SdkInitLog;

public class MaplehazeSDK {
    private static final MaplehazeSDK sInstance = new MaplehazeSDK();
    private MaplehazeAdConfig config;

    public static MaplehazeSDK getInstance() {
        return sInstance;
    }

    public void init(Context context, MaplehazeAdConfig config) {
        this.config = config;
        SdkInitLog.record("FL");
    }
}

/*
 * Stand-in for the Ocean Engine conversion SDK (BDConvert): start options.
 */
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
    boolean autoSendLaunchEvent;

    public boolean isAutoSendLaunchEvent() {
        return autoSendLaunchEvent;
    }

    public void setAutoSendLaunchEvent(boolean auto) {
        autoSendLaunchEvent = auto;
    }

    public void setEnableLog(boolean enable) {
    }

    public void setEnableIPFetch(boolean enable) {
    }
}

/*
 * Holds the key names, SDK name, version and render type strings used to configure the ad SDK.
 */
package com.dj.muxiang.beizi;

public class BeiZiConfig {
    /**
     * 贝兹广告key
     */
    public static final String APP_ID = "app_id";
    public static final String SLOT_ID = "slot_id";
    public static final String SDK_NAME = "beizi";


    /**
     * 贝兹广告版本号
     */
    public static final String SDK_VERSION = "1.1.0";
    public static final String RENDER_TYPE = "render";
}

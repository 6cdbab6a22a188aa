/*
 * Shared reporting for the SDK holder subclasses. Each helper builds a flat string map describing
 * an init result and passes it to reportEvent. reportEvent forwards it as an ad event tagged with
 * the "pluginwebdiff_djad" plugin name and that plugin's version.
 */
package com.torbedor.iReader.adThird;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

public class BaseSdkHolder {
    private static final String TAG = "BaseSdkHolder";

    private static void reportEvent(Map<String, String> map) {
        // An empty map is dropped; it is logged only in debuggable builds.
        if (Util.isEmpty(map)) {
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, "map is empty");
            }
            return;
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, JSON.toJSONString(map));
            }
            PluginRely.adShowEvent2(map, "pluginwebdiff_djad", PluginManager.getPluginVersion("pluginwebdiff_djad") + "");
        }
    }

    public static void reportInitSuc(String platform) {
        Map<String, String> map = new HashMap<>();
        map.put("action_type", "sdk_suc");
        map.put("ad_source", platform);
        // standby1 tells the outcomes apart: "1" here and "0" in reportInitFail, while both use
        // action_type "sdk_suc".
        map.put("standby1", "1");
        reportEvent(map);
    }

    public static void reportInitFail(String errorCode, String platform) {
        Map<String, String> map = new HashMap<>();
        map.put("action_type", "sdk_suc");
        map.put("ad_source", platform);
        map.put("standby1", "0");
        // The holders pass "0" when AdUtil refuses the platform, "-1000" when QmSdkHolder finds it
        // unsupported, or the SDK's own failure code as text.
        map.put("standby2", errorCode);
        reportEvent(map);
    }

}

package com.torbedor.iReader.plugin;

import org.json.JSONObject;

/**
 * The installed plugins (the ad module "pluginwebdiff_djad", the book store, the dictionaries...).
 * This app ships without them and has no plugin server to fetch them from, so none is installed:
 * each reports version 0.
 */
public class PluginManager {

    /** The installed version of the plugin, 0 when it is not installed. */
    public static double getPluginVersion(String pluginId) {
        return 0;
    }

    /** The installed plugins and their versions, {"id": version, ...}. */
    public static JSONObject getDefaultPluginJson() {
        return new JSONObject();
    }
}

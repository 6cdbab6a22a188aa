package com.torbedor.iReader.plugin;

import com.torbedor.iReader.app.PATH;

/** Where a plugin is installed, and its newest version. */
public class PluginUtil {

    /** The plugin's folder, ending with "/". */
    public static String getPlugDir(String pluginId) {
        return PATH.getInsidePluginPath() + pluginId + "/";
    }

    /**
     * The newest version of the plugin this app knows: the installed one, as no plugin server
     * offers newer ones (PluginManager).
     */
    public static double getPluginNewestVersion(String pluginId) {
        return PluginManager.getPluginVersion(pluginId);
    }
}

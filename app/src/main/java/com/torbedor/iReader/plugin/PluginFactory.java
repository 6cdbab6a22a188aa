package com.torbedor.iReader.plugin;

/** The plugin of an id: the dictionaries ("plugin_dict2" the new one, "plugin_dict" the old one). */
public class PluginFactory {

    public static Object createPlugin(String pluginId) {
        if ("plugin_dict2".equals(pluginId)) {
            return new PluginLoader(pluginId);
        }
        if ("plugin_dict".equals(pluginId)) {
            return new PluginCallback(pluginId);
        }
        return null;
    }
}

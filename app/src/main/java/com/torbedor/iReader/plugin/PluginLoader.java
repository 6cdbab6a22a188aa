package com.torbedor.iReader.plugin;

import com.torbedor.iReader.dict.DictWrapper;

/**
 * The new dictionary plugin ("plugin_dict2"): load makes its word list the dictionary's; while it
 * is loaded the reader looks words up in it and its web search goes to Youdao.
 */
public class PluginLoader extends PluginCallback {

    private boolean mLoaded;

    public PluginLoader(String pluginId) {
        super(pluginId);
    }

    public void load() {
        if (isInstall(0, true)) {
            DictWrapper.initDict(PluginUtil.getPlugDir(mPluginId), true);
            mLoaded = true;
        }
    }

    /** The dictionary while the plugin is loaded, else null. */
    public Class<DictWrapper> getDictInstance() {
        return mLoaded ? DictWrapper.class : null;
    }

    public static String buildYoudaoSearchUrl(String word) {
        return DictWrapper.generateYoudaoSearchUrl(word);
    }
}

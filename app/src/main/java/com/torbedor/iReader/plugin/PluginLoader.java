package com.torbedor.iReader.plugin;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;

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

    /** Installed at a version older than the newest one the server offers. */
    public boolean isOutdated(double newestVersion) {
        return isInstall(0, false) && PluginManager.getPluginVersion(mPluginId) < newestVersion;
    }

    /** The dictionary while the plugin is loaded, else null. */
    public PluginRely.IDict getDictInstance() {
        return mLoaded ? DICT : null;
    }

    /** The plugin's word list, loaded into the dictionary; its meanings are Youdao's. */
    private static final PluginRely.IDict DICT = new PluginRely.IDict() {
        @Override
        public String translateSupportBy() {
            return APP.getString(R.string.dict_by_youdao);
        }

        @Override
        public void translateWord(String word, TranslateWordListener listener) {
            DictWrapper.translateWord(word, listener);
        }
    };

    public static String buildYoudaoSearchUrl(String word) {
        return DictWrapper.generateYoudaoSearchUrl(word);
    }
}

package com.torbedor.iReader.plugin;

import com.torbedor.iReader.tools.FILE;

/** An installed plugin of an id (the old dictionary): whether it is there at a version. */
public class PluginCallback {

    protected final String mPluginId;

    public PluginCallback(String pluginId) {
        mPluginId = pluginId;
    }

    /** Installed (its plugin.meta in its folder) at the version or later; verify: the meta must be there. */
    public boolean isInstall(double version, boolean verify) {
        boolean hasMeta = FILE.isExist(PluginUtil.getPlugDir(mPluginId) + "plugin.meta");
        if (verify && !hasMeta) {
            return false;
        }
        return hasMeta && PluginManager.getPluginVersion(mPluginId) >= version;
    }
}

package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The plugin page that stands in for one of the app's pages (named by its address or by the
 * page class's tag), when a plugin provides one. No plugin is installed in this app
 * (PluginManager), so the app's own pages stay.
 */
public class PluginWebLauncher {

    public static BaseFragment createPluginFragment(String url, Bundle arguments) {
        return DynamicPageLauncher.createFragment(url, arguments);
    }

    /** The address under which a plugin would provide the page of this class. */
    public static String toPluginTag(String className) {
        return DynamicPageLauncher.getPageUrlForClass(className);
    }
}

package com.torbedor.iReader.plugin;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;

/**
 * Plug-in helpers: where a plugin is installed and its newest version. The book list search marks
 * here a list the user's book is in.
 */
public class PluginUtil {

    private static final String KEY_BOOKLIST_ADDED = "booklist_added_";

    /** Remembers that the book list listId holds the book asked about. */
    public static void setBooklistAdded(String listId) {
        SPHelper.getInstance().setBoolean(KEY_BOOKLIST_ADDED + listId, true);
    }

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

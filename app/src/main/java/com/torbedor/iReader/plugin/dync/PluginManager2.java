package com.torbedor.iReader.plugin.dync;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the plugin a page needs (its info, download and install) and tells the load screen
 * through the action_plugin_* broadcasts, keyed by "pluginId". This app has no plugin to install
 * and no plugin server (PluginManager): a plugin that is not installed is answered, on the main
 * thread, with the info broadcast "noPlugin".
 */
public class PluginManager2 {
    private static final PluginManager2 INSTANCE = new PluginManager2();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The plugins whose load is under way: a second request for one waits for its answer. */
    private final Set<String> loading = new HashSet<>();

    public static PluginManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized void loadPlugin(final String pluginId, double version, boolean silent) {
        if (pluginId == null || PluginManager.getPluginVersion(pluginId) > 0 || !loading.add(pluginId)) {
            return;
        }
        handler.post(() -> {
            synchronized (PluginManager2.this) {
                loading.remove(pluginId);
            }
            Intent intent = new Intent(ActionManager.ACTION_PLUGIN_INFO);
            intent.putExtra("pluginId", pluginId);
            intent.putExtra("actionSuccess", false);
            intent.putExtra("noPlugin", true);
            ActionManager.sendBroadcast(intent);
        });
    }

    /** The percent of the plugin downloaded: 100 once installed, else 0 (nothing is downloaded). */
    public int getLoadProgress(String pluginId) {
        return PluginManager.getPluginVersion(pluginId) > 0 ? 100 : 0;
    }

    /** The installed plugin's page could not be made: it is loaded anew on the next request. */
    public synchronized void onLaunchFailed(String pluginId) {
        loading.remove(pluginId);
    }
}

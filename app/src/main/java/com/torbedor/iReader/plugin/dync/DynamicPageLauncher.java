package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.activity.LoadPluginActivity;
import com.torbedor.iReader.ui.presenter.LoadPluginPresenter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Opens the pages that the code names by address:
 * <ul>
 * <li>"plugin://&lt;plugin id&gt;/&lt;page&gt;": a page of a plugin, which opens only while that
 * plugin is installed; none is in this app (PluginManager), so the plugin load screen
 * (LoadPluginActivity) asks for it and shows what it gets;</li>
 * <li>"page://main/&lt;Activity&gt;": one of the app's own activities, by its class name;</li>
 * <li>a web address: the page, in the app's own web screen (ActivityOnline);</li>
 * <li>any other address: the app that takes it.</li>
 * </ul>
 */
public class DynamicPageLauncher {

    public static final String PLUGIN_SCHEME = "plugin://";
    public static final String PAGE_SCHEME = "page://main/";

    /** "plugin://&lt;id&gt;", to which a page name is appended after a "/". */
    public static String getPluginPath(String pluginId) {
        return PLUGIN_SCHEME + pluginId;
    }

    public static String buildPluginPath(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String getPluginPrefix(String pluginId) {
        return getPluginPath(pluginId);
    }

    public static String getPluginPagePrefix(String pluginId) {
        return getPluginPath(pluginId);
    }

    /** The address of the app's own page of the given class. */
    public static String getPageUrlForClass(String className) {
        return PAGE_SCHEME + className.substring(className.lastIndexOf('.') + 1);
    }

    public static String resolveFragmentName(String className) {
        return getPageUrlForClass(className);
    }

    /**
     * The page of an installed plugin that the address opens, or null: plugin pages load from the
     * plugins' own packages, and none is installed (PluginManager).
     */
    public static PluginTarget createTarget(String url, Bundle arguments) {
        return null;
    }

    /**
     * The plugin page that replaces the page of the address, or null when the caller keeps its own
     * page. Plugin pages load from the plugins' own packages, which this app does not have.
     */
    public static BaseFragment createFragment(String url, Bundle arguments) {
        return null;
    }

    public static void openPage(Activity activity, String url, Bundle arguments, int requestCode, boolean animate) {
        openPage(true, activity, url, arguments, requestCode, animate);
    }

    /** Opens the page of the address; false when there is none to open. */
    public static boolean openPage(boolean inner, Activity activity, String url, Bundle arguments, int requestCode,
                                   boolean animate) {
        if (activity == null || url == null || url.length() == 0) {
            return false;
        }
        Intent intent;
        if (url.startsWith(PLUGIN_SCHEME)) {
            // the plugin is not installed (PluginManager): its load screen, in a screen of its own
            // (the opener may be a trampoline that closes at once); a web address the caller gives
            // as "url" is its fallback
            intent = new Intent(activity, LoadPluginActivity.class);
            intent.putExtra(LoadPluginPresenter.KEY_PLUGIN_ID, url.substring(PLUGIN_SCHEME.length()).split("/")[0]);
        } else if (url.startsWith(PAGE_SCHEME)) {
            ComponentName component = findActivity(activity, url.substring(PAGE_SCHEME.length()));
            if (component == null) {
                return startPageFragment(activity, url.substring(PAGE_SCHEME.length()), arguments);
            }
            intent = new Intent().setComponent(component);
        } else if (url.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, ActivityOnline.class).putExtra(LoadPluginPresenter.KEY_URL, url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        if (!animate) {
            activity.overridePendingTransition(0, 0);
        }
        return true;
    }

    /** The app's pages that are fragments, shown over the current screen. */
    private static final String[] PAGE_FRAGMENTS = {"com.torbedor.iReader.batch.ui.DownloadDetailFragment",
            "com.torbedor.iReader.cloud3.ui.CloudFragment"};

    /** Shows the app's fragment page of the given simple name over the activity; false when none. */
    static boolean startPageFragment(Activity activity, String simpleName, Bundle arguments) {
        if (!(activity instanceof ActivityBase)) {
            return false;
        }
        for (String name : PAGE_FRAGMENTS) {
            if (name.endsWith("." + simpleName)) {
                BaseFragment fragment = (BaseFragment) Fragment.instantiate(activity, name, arguments);
                ((ActivityBase) activity).getCoverFragmentManager().startFragment(fragment);
                return true;
            }
        }
        return false;
    }

    /** The app's activity whose class has the given simple name, or null. */
    static ComponentName findActivity(Activity activity, String simpleName) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo a : info.activities) {
                    if (a.name.endsWith("." + simpleName)) {
                        return new ComponentName(activity.getPackageName(), a.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        return null;
    }

    public static void openUrl(Activity activity, String url, Bundle arguments, int requestCode, boolean animate) {
        openPage(true, activity, url, arguments, requestCode, animate);
    }

    public static void startOnlinePage(boolean inner, Activity activity, String url, Bundle arguments, int requestCode,
                                       boolean animate) {
        openPage(inner, activity, url, arguments, requestCode, animate);
    }

    public static void startPage(Activity activity, String url, Bundle arguments) {
        openPage(true, activity, url, arguments, -1, true);
    }

    public static void startPage(Activity activity, String url, Bundle arguments, int requestCode, boolean animate) {
        openPage(true, activity, url, arguments, requestCode, animate);
    }

    public static void startPluginPage(Activity activity, String url, Bundle arguments, int requestCode) {
        openPage(true, activity, url, arguments, requestCode, true);
    }

    public static void launch(Activity activity, String url, Bundle arguments) {
        openPage(true, activity, url, arguments, -1, true);
    }

    public static void launch(boolean inner, Activity activity, String url, Bundle arguments, int requestCode,
                              boolean animate) {
        openPage(inner, activity, url, arguments, requestCode, animate);
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;

/**
 * Brings the main screen up on a bottom tab named as the tabs' configuration names them
 * ("bookstore", "shortplayer", "welfare", "bookshelf", "mine"); the pages over the tabs close.
 * An unknown name brings the main screen up on the tab it shows.
 */
public class MainTabNavigator {
    /** The extra of the main screen that names the tab to show. */
    public static final String KEY_TAB = "main_tab";

    public static void openTab(Activity activity, String tab) {
        openTab(activity, tab, null);
    }

    /** extras go to the main screen with the tab's name (e.g. the welfare page's token). */
    public static void openTab(Activity activity, String tab, Bundle extras) {
        Context context = activity != null ? activity : IreaderApplication.getInstance();
        Intent intent = new Intent(context, ActivityBookShelf.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(KEY_TAB, tab);
        intent.putExtra("fromActivityWeb", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The tab type (MainTabConfig.TAB_TYPE_*) of a tab name, -1 for a name no tab has. */
    public static int getTabType(String tab) {
        if (tab == null) {
            return -1;
        }
        switch (tab) {
            case "bookstore":
                return MainTabConfig.TAB_TYPE_BOOKSTORE;
            case "shortplayer":
                return MainTabConfig.TAB_TYPE_SHORT_PLAY;
            case "welfare":
                return MainTabConfig.TAB_TYPE_WELFARE;
            case "bookshelf":
                return MainTabConfig.TAB_TYPE_BOOKSHELF;
            case "mine":
                return MainTabConfig.TAB_TYPE_MINE;
            default:
                return -1;
        }
    }
}

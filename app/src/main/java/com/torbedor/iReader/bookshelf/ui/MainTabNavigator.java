package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;

import java.util.List;

/**
 * Brings the main screen up on a bottom tab, named as the tabs' configuration names them
 * ("bookstore", "shortplayer", "welfare", "bookshelf", "mine") or by its place; the pages over the
 * tabs close. A name no tab has brings the main screen up on the tab it shows.
 */
public class MainTabNavigator {
    /** The extra of the main screen that holds the place of the tab to show. */
    public static final String KEY_TAB_INDEX = "main_tab_index";

    public static void openTab(Activity activity, String tab) {
        openTab(activity, tab, null);
    }

    /** extras go to the main screen with the tab (e.g. the welfare page's token). */
    public static void openTab(Activity activity, String tab, Bundle extras) {
        openTab(activity, getTabIndex(tab), extras);
    }

    public static void openTab(Activity activity, int index, Bundle extras) {
        Context context = activity != null ? activity : IreaderApplication.getInstance();
        Intent intent = new Intent(context, ActivityBookShelf.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(KEY_TAB_INDEX, index);
        intent.putExtra("fromActivityWeb", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The place among the bottom tabs of the tab of that name, -1 for a name no tab has. */
    public static int getTabIndex(String tab) {
        int type = getTabType(tab);
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getBottomTabs();
        for (int i = 0; type != -1 && i < tabs.size(); i++) {
            if (tabs.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }

    private static int getTabType(String tab) {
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

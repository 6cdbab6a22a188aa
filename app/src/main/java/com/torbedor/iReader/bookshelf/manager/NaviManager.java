package com.torbedor.iReader.bookshelf.manager;

import java.util.List;

/**
 * The bottom tabs as the navigation knows them: an old tab index (the tab's type in the five-tab
 * order book store, short play, welfare, bookshelf, mine) by name, a name by its index in the
 * current tabs, and the book-store channel a navigation config opens first (none here).
 */
public class NaviManager {
    public static final NaviManager INSTANCE = new NaviManager();

    /** The name of the tab an old index meant, or null when the current tabs lack it. */
    public String getNaviByOldIndex(int oldIndex) {
        for (MainTabConfig.BookStoreBottomTab tab : MainTabConfig.getBottomTabs()) {
            if (tab.type == oldIndex) {
                return tab.tabName;
            }
        }
        return null;
    }

    /** The index of the named tab in the current tabs, or -1. */
    public int getIndexByTabName(String tabName) {
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getBottomTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tabName.equals(tabName)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the tab shown first is the book store. */
    public boolean defaultBarIsStore() {
        return MainTabConfig.getBottomTabs().get(MainTabConfig.DEFAULT_TAB_INDEX).type == MainTabConfig.TAB_TYPE_BOOKSTORE;
    }

    /** The book-store channel a navigation config names; "" without one. */
    public String getChannelKey() {
        return "";
    }
}

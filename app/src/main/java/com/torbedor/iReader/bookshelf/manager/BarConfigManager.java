package com.torbedor.iReader.bookshelf.manager;

import java.util.List;

/**
 * The server's bottom-bar config, while one is held. Nothing in this app hands one in, so the tabs
 * come from MainTabConfig.getBottomTabs().
 */
public class BarConfigManager {
    public static final BarConfigManager INSTANCE = new BarConfigManager();

    private List<BarConfigBean> globalBarList;

    public boolean isGlobalConfigValid() {
        return globalBarList != null && !globalBarList.isEmpty();
    }

    public List<BarConfigBean> getGlobalBarList() {
        return globalBarList;
    }
}

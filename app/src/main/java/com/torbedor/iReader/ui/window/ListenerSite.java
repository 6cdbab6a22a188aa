package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/** Told which item of a menu's site list was picked (the read menu's share listeners). */
public interface ListenerSite {
    void onSite(MenuItem item);
}

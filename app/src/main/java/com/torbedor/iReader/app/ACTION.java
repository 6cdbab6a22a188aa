package com.torbedor.iReader.app;

import android.content.IntentFilter;

/**
 * Broadcast actions.
 */
public class ACTION {
    /** A filter for all the given actions. */
    public static IntentFilter getIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }
}

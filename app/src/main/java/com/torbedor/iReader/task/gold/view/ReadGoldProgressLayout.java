package com.torbedor.iReader.task.gold.view;

import android.content.Context;

/**
 * The reading page's coin ring (the "bt1" style): the ring of the timed task and the coins the
 * user took, which the server's count resets.
 */
public class ReadGoldProgressLayout extends GoldProgressLayout2 {

    public ReadGoldProgressLayout(Context context) {
        super(context);
    }

    /** The coins the user has taken, as the server counts them. */
    public void resetUserGetCoinCount(int count) {
        GoldProgressLayout2.hasPendingPage = count;
        refresh();
    }

    /** Shows the kept coin count again. */
    public void refresh() {
        updateLoginStatus(true);
    }
}

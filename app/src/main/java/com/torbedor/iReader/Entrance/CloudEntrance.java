package com.torbedor.iReader.Entrance;

import android.app.Activity;

import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;

/**
 * Opens the cloud bookshelf, where a login from the cloud entry leads: the shelf of the main screen.
 */
public class CloudEntrance {
    private static final String SHELF = "com.torbedor.iReader.bookshelf.ui.ActivityBookShelf";

    public static void launch(Activity activity) {
        if (activity != null) {
            DynamicPageLauncher.openPage(activity, DynamicPageLauncher.getPageUrlForClass(SHELF), null, -1, true);
        }
    }
}

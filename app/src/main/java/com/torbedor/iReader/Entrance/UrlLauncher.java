package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;

/**
 * Opens an address the server hands out (a web page, or an app page) over the current screen.
 */
public class UrlLauncher {
    public static void open(String url) {
        Activity activity = APP.getCurrActivity();
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        DynamicPageLauncher.openPage(activity, url, null, -1, true);
    }
}

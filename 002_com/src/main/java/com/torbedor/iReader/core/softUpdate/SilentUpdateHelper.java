/*
 * Static store for the silent-update config and the checks that decide when the silent dialog may
 * appear. fetchConfig asks the ad proxy for the title, message and reading-time bounds, and sets
 * enabled from whether any reply came back. isTimeToShow requires that no dialog was recorded
 * today, that ten minutes have passed since the application attached, and that today's reading
 * time falls in range. canShowSilentUpdate separately rules out the reader and cartoon screens,
 * and the bookshelf while its welfare tab is selected.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sign.SignUtil;
import com.torbedor.iReader.tools.Util;

public class SilentUpdateHelper {
    private static final String SILENT_TIME_KEY = "SoftUpdateSilentTime";
    /**
     * Stays false until fetchConfig receives a response from the proxy.
     */
    private static boolean enabled = false;
    private static String title = "";
    private static String message = "";
    private static int maxRead = 0;
    private static int minRead = 0;

    public static boolean canShowSilentUpdate() {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return false;
        } else if (activity instanceof Activity_BookBrowser_TXT) {
            return false;
        } else if (activity instanceof Activity_BookBrowser_HTML) {
            return false;
        } else if (activity instanceof ActivityCartoon) {
            return false;
        } else if (activity instanceof ActivityBookShelf) {
            return !MainTabConfig.isWelfareTabSelected();
        }
        return true;
    }

    public static String getTitle() {
        return title;
    }

    public static void refreshConfig() {
        fetchConfig();
    }

    private static void fetchConfig() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "enable_silent_update");
            Bundle response = adProxy.transact(bundle, null);
            if (response != null) {
                // The config text carries a literal backslash followed by n, which is turned into
                // a real line break for the dialog.
                message = response.getString("msg", "").replace("\\n", "\n");
                title = response.getString("title", "");
                minRead = response.getInt("minRead", 0);
                maxRead = response.getInt("maxRead", 0);
            }
            // A reply without some keys still enables the feature and falls back to empty strings
            // and zero bounds.
            enabled = response != null;
        } else {
            enabled = false;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String getMessage() {
        return message;
    }

    public static long getLastSilentTime() {
        return SPHelperTemp.getInstance().getLong(SILENT_TIME_KEY, 0L);
    }

    public static void triggerSilentDialog() {
        SoftUpdateManager.startCheckUpdate(true);
    }

    // Not shown yet today and at least ten minutes since the application started
    public static boolean isTimeToShow() {
        long args = System.currentTimeMillis() - IreaderApplication.APPLICATION_ATTACH_TIME;
        // 600000 ms is ten minutes measured from the application attach time.
        if (!isVersionMatched() && args >= 600000) {
            return isReadingTimeInRange();
        }
        return false;
    }

    // True when the last silent-update dialog was shown today
    public static boolean isVersionMatched() {
        // Compares day stamps only; with no stored time the default of 0 is formatted, which does
        // not equal today.
        return SignUtil.getTodayDate().equalsIgnoreCase(SignUtil.formatDayStamp(getLastSilentTime()));
    }

    public static void recordSilentTime() {
        SPHelperTemp.getInstance().setLong(SILENT_TIME_KEY, System.currentTimeMillis());
    }

    public static void setTitle(String title) {
        SilentUpdateHelper.title = title;
    }

    public static void setMessage(String message) {
        SilentUpdateHelper.message = message;
    }

    // Bounds of 0 or less are treated as unlimited
    public static boolean isReadingTimeInRange() {
        // Today's reading time divided by 60; with minRead 30 a value of 1500 gives 25 and fails
        // the lower bound.
        long readingMinutes = Util.getTodayReadingTimeByReadType("read") / 60;
        if (minRead > 0 && readingMinutes < minRead) {
            return false;
        } else if (maxRead > 0 && readingMinutes > maxRead) {
            return false;
        }
        return true;
    }

}

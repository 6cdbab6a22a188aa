package com.torbedor.iReader.app.ui;

import android.app.Activity;

/** Tints the status bar of an activity. */
public class SystemBarTintManager {

    private final Activity mActivity;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarTintColor(int color) {
        mActivity.getWindow().setStatusBarColor(color);
    }
}

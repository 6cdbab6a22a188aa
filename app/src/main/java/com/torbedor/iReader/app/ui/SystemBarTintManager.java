package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.graphics.Color;

/** Tints the status bar of an activity. */
public class SystemBarTintManager {

    private final Activity mActivity;
    private int mTintColor;
    private boolean mTintEnabled = true;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
        mTintColor = activity.getWindow().getStatusBarColor();
    }

    public void setStatusBarTintColor(int color) {
        mTintColor = color;
        if (mTintEnabled) {
            mActivity.getWindow().setStatusBarColor(color);
        }
    }

    /** Off, the status bar shows what lies under it; on, it takes the tint again. */
    public void setStatusBarTintEnabled(boolean enabled) {
        mTintEnabled = enabled;
        mActivity.getWindow().setStatusBarColor(enabled ? mTintColor : Color.TRANSPARENT);
    }
}

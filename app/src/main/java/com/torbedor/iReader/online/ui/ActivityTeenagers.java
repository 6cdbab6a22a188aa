package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Teenager mode: while it is on, the app keeps its pushes to itself (the read-recall notification
 * is not shown). The mode is kept in the settings under KEY_TEENAGERS_MODE.
 */
public class ActivityTeenagers {
    public static final String KEY_TEENAGERS_MODE = "teenagers_mode";

    public static boolean isTeenagersMode() {
        return SPHelper.getInstance().getBoolean(KEY_TEENAGERS_MODE, false);
    }
}

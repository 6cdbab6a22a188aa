/*
 * Holds the texts of core jobs, each read once from the string resources through APP.getString
 * when the class is first loaded. They stay in the language in force at that moment even if the
 * locale changes later. Loading needs the application instance that APP reads the resources from.
 */
package com.torbedor.iReader.app;

import com.dj.qinxian.R;

/**
 * Texts of the app's core jobs (opening, backup and restore), read from the resources once.
 */
public class CoreResources {
    /**
     * All eleven fields are set up together, so using any one of them reads every string.
     */
    public static final String STR_OPENING_TIP = APP.getString(R.string.opening_tip);
    public static final String STR_DEALING_TIP = APP.getString(R.string.dealing_tip);
    public static final String STR_ONLINE_BACK_UP = APP.getString(R.string.core_online_back_up);
    public static final String STR_ONLINE_BACK_RESTORE = APP.getString(R.string.core_online_back_restore);
    public static final String STR_WAITING_BACKUP = APP.getString(R.string.core_waiting_backup);
    public static final String STR_WAITING_RESTORE = APP.getString(R.string.core_waiting_restore);
    public static final String STR_BACKUP_DATA = APP.getString(R.string.core_backup_data);
    public static final String STR_BACKUP_SUCCESS = APP.getString(R.string.core_backup_success);
    public static final String STR_BACKUP_ERROR = APP.getString(R.string.core_backup_error);
    public static final String STR_RESTORE_SUCCESS = APP.getString(R.string.core_restore_success);
    public static final String STR_RESTORE_ERROR = APP.getString(R.string.core_restore_error);
}

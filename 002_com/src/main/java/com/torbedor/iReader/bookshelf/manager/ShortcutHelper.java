/*
 * Checks for and creates a home-screen shortcut that launches the app. isShortcutExists looks up
 * the app label in the launcher favorites provider. addShortcut broadcasts an install request once
 * and records in SPHelper that it did so. getInstance lazily creates a single instance that holds
 * no state.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.Util;

/** 
 * 添加快捷方式
 */
public final class ShortcutHelper {
    private static ShortcutHelper instance;
    
    private ShortcutHelper() {
        
    }
    
    public static ShortcutHelper getInstance() {
        if (instance == null){
            instance = new ShortcutHelper();
        }
        return instance;
    }

    /** 判断是否存在快捷方式 */
    public boolean isShortcutExists(final Context context) {
        // If the label lookup fails, the exception is swallowed and title stays null for the query
        // below.
        String title = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            title = pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
        }
        final String AUTHORITY = "content://com.android.launcher2.settings/favorites?notify=true";
        final Uri CONTENT_URI = Uri.parse(AUTHORITY);
        Cursor c = null;
        try {
            final ContentResolver cr = context.getContentResolver();
            c = cr.query(CONTENT_URI, null, "title=?", new String[]{title}, null);
            // A null cursor or zero matching rows both give false. The finally block closes the
            // cursor on every path, including a throw from query.
            return c != null && c.getCount() > 0;
        } finally {
            Util.close(c);
        }
    }

    public void addShortcut(final Context context) {
        // Once the flag is set this returns at once, so the broadcast goes out at most once per
        // stored preferences.
        if (SPHelper.getInstance().getBoolean("HasAddShorCut", false))
            return;

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(
                R.string.app_name));
        shortcut.putExtra("duplicate", false); // 不允许重复创建
        // The launch intent targets this fixed activity class name within the app's own package.
        // MAIN and LAUNCHER make it open like the app icon.
        ComponentName cn = new ComponentName(context.getPackageName(),
                "com.vellelor.iReader.ui.activity.WelcomeActivity");

        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(cn);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // NEW_TASK with RESET_TASK_IF_NEEDED starts the app in its own task, or brings an existing
        // task to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                context, com.dj.qinxian.R.mipmap.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(shortcut);
        // The flag is written right after sending, whether or not the launcher actually added the
        // shortcut.
        SPHelper.getInstance().setBoolean("HasAddShorCut", true); // 记录已创建
    }
}

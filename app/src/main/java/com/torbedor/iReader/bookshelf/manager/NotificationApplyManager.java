package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;

import org.json.JSONObject;

/**
 * Asks a user whose notifications are off to turn them on, at the places the start config names
 * (scene 2: leaving a book): at most once a day a scene. A yes opens the system's
 * notification settings; a no lets the caller go on.
 */
public class NotificationApplyManager {

    public static final NotificationApplyManager INSTANCE = new NotificationApplyManager();

    static final String KEY_SWITCH = "notification_apply_switch";
    static final String KEY_SCENE_DAY = "notification_apply_day_";

    /** The start config's "notificationApplySwitch" (1 on) is kept; a cached body keeps the kept one. */
    public void init(JSONObject body, boolean fromNet) {
        if (fromNet && body != null && body.has("notificationApplySwitch")) {
            SPHelper.getInstance().setBoolean(KEY_SWITCH, body.optInt("notificationApplySwitch") == 1);
        }
    }

    public boolean canShowDialog(int scene, int bookId) {
        if (!SPHelper.getInstance().getBoolean(KEY_SWITCH, false)
                || NotificationRemindManager.isNotificationEnabled(APP.getAppContext())) {
            return false;
        }
        String today = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        return !today.equals(SPHelper.getInstance().getString(KEY_SCENE_DAY + scene, ""));
    }

    public void tryShowDialog(int scene, final Activity activity, final PluginRely.IPluginOnNotificationApplyDialogListener listener) {
        SPHelper.getInstance().setString(KEY_SCENE_DAY + scene, DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()));
        APP.showDialog("开启通知", "开启通知，及时收到书籍更新和福利提醒", (eventId, data) -> {
            if (eventId == 11) {
                NotificationRemindManager.gotoSet(activity);
            } else if (listener != null) {
                listener.onCancel();
            }
        }, null);
    }
}

package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.iReader.BookTrack;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.NotificationSetUtil;

import org.json.JSONObject;

/**
 * The app's services as the "mine" page and its plugins reach them: analytics, login, privacy
 * state, reward-video state.
 */
public class MineRely {

    /** A plugin request's outcome. */
    public interface IRequestListener {
    }

    private static boolean sPlayRewardVideo;

    /** Sends an analytics event, its page fields filled from the current page. */
    public static void sensorsTrack(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    /** Sends an analytics event with the page fields the caller set. */
    public static void sensorsTrackNoReplace(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    /** Uploads the reading time not yet sent, at once. */
    public static void uploadTasks() {
        TaskMgr.getInstance().uploadTasks();
    }

    /** Remembers the recommendation a book was opened from, for its reading-time events. */
    public static void updateBookTrack(String bookId, String requestId, String recInfo) {
        BookTrack.read(bookId).update(requestId, recInfo);
    }

    /** Whether the user accepted the privacy policy and the user agreement. */
    public static boolean isAllowPrivacyAndAgreement() {
        return SPHelper.getInstance().getBoolean("user_agree_privacy_dialog", false);
    }

    /** Whether this is one of the app's secondary packages (the "speed" one), where sharing is off. */
    public static boolean isMultiPackage() {
        return MultiPackageUtil.isSpeed();
    }

    public static boolean isNotificationEnabled(Activity activity) {
        return NotificationSetUtil.isNotificationEnabled(activity);
    }

    /** Opens the system's notification settings of this app. */
    public static void gotoNotificationSet(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    /** Marks that a reward video was asked for, so the return from it is not taken as a new start. */
    public static void setPlayRewardVideo(boolean play) {
        sPlayRewardVideo = play;
    }
}

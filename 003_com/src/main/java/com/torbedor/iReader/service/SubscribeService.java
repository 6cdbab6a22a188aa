/*
 * Configures AudioNotificationServiceBase for subscriptions by returning fixed values from its
 * hooks: SubscribeDetailActivity as the content activity, subscription play and exit actions, the
 * show, clear and update action constants and notification ID 1. Both tag hooks return empty
 * strings and both extra-key hooks return null.
 */
package com.torbedor.iReader.service;

import com.torbedor.iReader.ui.activity.SubscribeDetailActivity;

public class SubscribeService extends AudioNotificationServiceBase {

    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.subscribe.shownotification";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.subscribe.clearnotification";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.subscribe.updatenotification";

    /**
     * Differs from NotificationForegroundService's ID, so the two never name the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public Class getContentActivityClass() {
        return SubscribeDetailActivity.class;
    }

    @Override
    public String getPlayerTag() {
        return "";
    }

    @Override
    public String getPlayAction() {
        return "com.torbedor.iReader.subscribe.media.play";
    }

    @Override
    public String getPauseTag() {
        return "";
    }

    @Override
    public String getExitAction() {
        return "com.torbedor.iReader.subscribe.media.exit";
    }

    @Override
    public String getExtraKey() {
        return null;
    }

    @Override
    public String getExtraValueKey() {
        return null;
    }

    @Override
    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    public String getShowAction() {
        return ACTION_SHOW_NOTIFICATION;
    }

    @Override
    public String getClearAction() {
        return ACTION_CLEAR_NOTIFICATION;
    }

    @Override
    public String getUpdateAction() {
        return ACTION_UPDATE_NOTIFICATION;
    }
}

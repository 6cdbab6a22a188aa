package com.torbedor.iReader.service;

import android.app.NotificationManager;
import android.content.Context;

import com.torbedor.iReader.thirdplatform.push.PushChannel;
import com.torbedor.iReader.thirdplatform.push.PushManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the queued local reminders (NotificationQueue): on each refresh, the oldest waiting item
 * of every group becomes that group's notification; a group removed from the queue loses its
 * notification, and an emptied queue (clear) removes them all.
 */
public class NoticeManager {
    /** Notification ids of the reminders: this base plus the group. */
    public static final int NOTICE_ID_BASE = 7002000;

    private final Context context;
    private NotificationManager notificationManager;
    private final Set<Integer> shownGroups = new HashSet<>();

    public NoticeManager(Context context) {
        this.context = context;
    }

    public void init(NotificationManager manager) {
        notificationManager = manager;
    }

    /** The service has started: what is already queued is shown at the next refresh. */
    public void start() {
        NotificationQueue.getInstance().setCurrentId(NOTICE_ID_BASE);
    }

    public void refresh() {
        NotificationQueue queue = NotificationQueue.getInstance();
        if (queue.getGroups().isEmpty()) {
            queue.cancelNotifications(context);
            shownGroups.clear();
            return;
        }
        List<Integer> groups = new ArrayList<>(queue.getGroups().keySet());
        for (Integer shown : new ArrayList<>(shownGroups)) {
            if (!groups.contains(shown)) {
                PushManager.getInstance().cancelNotification(NOTICE_ID_BASE + shown);
                shownGroups.remove(shown);
            }
        }
        for (int group : groups) {
            NotificationItem item = queue.pollItem(group);
            if (item != null) {
                PushManager.getInstance().showNotification(NOTICE_ID_BASE + group, PushChannel.TYPE_REMINDER,
                        item.title, item.content, item.url);
                shownGroups.add(group);
            }
        }
    }
}

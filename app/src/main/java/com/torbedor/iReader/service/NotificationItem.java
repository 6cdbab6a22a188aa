package com.torbedor.iReader.service;

import java.io.Serializable;

/**
 * One local reminder, handed to NotificationService in the add broadcast (extra "Serializable",
 * its group in "Action").
 */
public class NotificationItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String content;
    /** Opened when the reminder is tapped; empty opens the app. */
    public String url;

    public NotificationItem(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }
}

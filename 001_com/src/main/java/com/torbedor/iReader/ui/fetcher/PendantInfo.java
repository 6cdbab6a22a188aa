/*
 * Holds a pendant's display flags, text, image, coin count and time window, filled and read
 * through setters and getters. The integer flags are compared against STATE_ON, so only a value of
 * exactly 1 reads as true. isActive checks the start and end window against server time, and
 * getKeySegment cuts a fixed slice out of the key.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.tools.Util;

public class PendantInfo {

    /**
     * type, priority and coinCount are stored as given; enabled, visible and autoShow hold
     * STATE_OFF or STATE_ON values.
     */
    private int type;
    private int priority;
    private int enabled;
    private int visible;
    private int autoShow;
    private int coinCount;

    private String url;
    private String title;
    private String label;
    private String desc;
    private String imageUrl;
    private String actionText;
    private String key;

    private long startTime;
    private long endTime;

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setAutoShow(int autoShow) {
        this.autoShow = autoShow;
    }

    public String getLabel() {
        return label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUrl(String mUrl) {
        this.url = mUrl;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getActionText() {
        return actionText;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Any value other than STATE_ON counts as disabled, including the unset default of 0.
     */
    public boolean isEnabled() {
        return enabled == STATE_ON;
    }

    public int getEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible == STATE_ON;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the eight characters at indexes 12 through 19. The key needs at least 21 characters;
     * a null, empty or shorter key yields null.
     */
    public String getKeySegment() {
        if (TextUtils.isEmpty(key) || key.length() <= 20) {
            return null;
        }

        return key.substring(12, 20);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns true only when autoShow is exactly 1; ShowPendantRunnable uses this to choose the
     * image-loading path.
     */
    public boolean isAutoShow() {
        return autoShow == STATE_ON;
    }

    /**
     * Both bounds are exclusive, so the pendant is inactive exactly at startTime and at endTime.
     * With both times left at 0 it is never active.
     */
    public boolean isActive() {
        long currentTime = Util.getServerTime();
        return startTime < currentTime && currentTime < endTime;
    }
}

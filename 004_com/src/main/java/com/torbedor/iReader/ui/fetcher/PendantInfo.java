/*
 * Holds one pendant's settings, filled in through setters, and derives a few checks from them.
 * These checks are whether it may be closed, whether the pendant or a dialog is to be transformed,
 * whether the server clock lies inside its display window, and a fixed slice of its source id. The
 * flag fields are ints tested against 1, so any other value, including the default 0, reads as
 * off.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.tools.Util;

public class PendantInfo {
    private String sourceId;
    private int priority;
    private String iconUrl;   //挂件图标
    private String imageUrl;
    private String linkUrl;
    private String jumpUrl; //挂件的跳转链接
    private String extraUrl;
    private String title;   //挂件的标题
    /**
     * Has no named constant, but isClosable tests it against 1 in the same way.
     */
    private int closable;   //是否可关闭 1:可关闭  非1 不可关闭
    private int displayType;
    private long startTime;
    private long endTime;
    private int delay;
    private int transformFlag;//挂件是否需要转换 1:需要
    private int dialogToPendantFlag;//弹窗是否转换为挂件 1:需要
    /**
     * isTransform and isDialogToPendant test their flags against this value.
     */
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;


    public long getEndTime() {
        return endTime;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTransformFlag(int transformFlag) {
        this.transformFlag = transformFlag;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 取sourceId中下标[12, 20)的部分，长度不超过20时返回null
     */
    public String getSourceIdSegment() {
        // Example: a 25-character id returns the characters at indexes 12 to 19. An id that is
        // exactly 20 characters, null or empty returns null.
        if (!TextUtils.isEmpty(sourceId) && sourceId.length() > 20) {
            return sourceId.substring(12, 20);
        }
        return null;
    }

    public int getTransformFlag() {
        return transformFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getPriority() {
        return priority;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public int getDelay() {
        return delay;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDialogToPendant() {
        return dialogToPendantFlag == FLAG_ON;
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * 判断当前时间是否在挂件的有效展示期内
     */
    public boolean isWithinValidPeriod() {
        // Compares against server time, not the device clock. Both bounds are exclusive, so a time
        // equal to startTime or endTime is outside the window. If endTime was never set it stays
        // 0, and the check fails for any positive current time.
        long currentTime = Util.getServerTime();
        return startTime < currentTime && currentTime < endTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setDialogToPendantFlag(int dialogToPendantFlag) {
        this.dialogToPendantFlag = dialogToPendantFlag;
    }

    public boolean isTransform() {
        return transformFlag == FLAG_ON;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setClosable(int closable) {
        this.closable = closable;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Only exactly 1 counts as closable; 0 and any other value do not.
     */
    public boolean isClosable() {
        return closable == 1;
    }
}

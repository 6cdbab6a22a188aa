/*
 * Plain data holder for one floating entry, filled from the float configuration response or built
 * as the challenge entry, with a few derived checks used when choosing what to show.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.tools.Util;

public class FloatItem {
    private int id;
    private int adId;//广告id
    private String adName;//广告名称
    private int windowType;//窗口类型
    private String popImage;//弹窗图片
    private String jumpUrl;//跳转地址

    // 瓜分金币挑战赛,type为1的只有jumpUrl和displayName有值
    private int type;
    /**
     * Store items come from the float configuration response; the shelf type marks the synthetic
     * challenge item.
     */
    public static final int TYPE_STORE = 0;
    public static final int TYPE_SHELF = 1;

    //显示的名字
    private String displayName;
    //封面图
    private String picUrl;
    private long startTime;
    private long endTime;
    //活动唯一常量
    private String uniqueValue;
    private int popToFloating;
    private String showLocation; // 展示位置

    /**
     * FloatAdManager exempts showType 0 from the once-per-day hiding check.
     */
    private int showType; // 展示方式

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setUniqueValue(String uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPopImage(String popImage) {
        this.popImage = popImage;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setPopToFloating(int popToFloating) {
        this.popToFloating = popToFloating;
    }

    public int getId() {
        return id;
    }

    public int getAdId() {
        return adId;
    }

    public String getAdName() {
        return adName;
    }

    public String getPopImage() {
        return popImage;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only the value 1 counts as true; any other number is false.
     */
    public boolean isPopToFloating() {
        return popToFloating == 1;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getShowType() {
        return showType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Both bounds are exclusive: with start 100 and end 200, server time 100 or 200 gives false
     * and 150 gives true.
     */
    public boolean isInPeriod() {
        long now = Util.getServerTime();
        return this.startTime < now && now < this.endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getWindowType() {
        return windowType;
    }

    /**
     * Only windowType 1 counts as a floating window.
     */
    public boolean isWindowFloat() {
        return windowType == 1;
    }

    public boolean isTypeShelf() {
        return type == TYPE_SHELF;
    }

    /**
     * Returns the eight characters at indices 12 through 19, only when the value is longer than 20
     * characters; e.g. a 21-character value yields its 13th to 20th characters, while 20 or fewer,
     * null or empty yield null.
     */
    public String getShortUniqueValue() {
        if (!TextUtils.isEmpty(uniqueValue)) {
            if (uniqueValue.length() > 20) {
                return uniqueValue.substring(12, 20);
            }
        }
        return null;
    }

    public String getShowLocation() {
        return showLocation;
    }
}

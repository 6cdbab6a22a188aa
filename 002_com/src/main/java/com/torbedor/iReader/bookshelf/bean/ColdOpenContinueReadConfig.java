/*
 * Popup settings read from JSON by fastjson: each @JSONField binds an int to its JSON key, and two
 * helpers turn the flag and style codes into booleans.
 */
package com.torbedor.iReader.bookshelf.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ColdOpenContinueReadConfig {
    public static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_SECOND = 2;

    /**
     * 弹窗样式，4 为自定义样式
     */
    @JSONField(name = "popupWindowStyle")
    public int popupWindowStyle;
    /**
     * 阅读时长
     */
    @JSONField(name = "readDuration")
    public int readDuration;
    /**
     * 展示时长
     */
    @JSONField(name = "showDuration")
    public int showDuration;
    /**
     * 展示概率
     */
    @JSONField(name = "showChance")
    public int showChance;
    /**
     * 上次阅读时间开关   1：使用
     */
    @JSONField(name = "lastBookReadTimeFlag")
    public int lastBookReadTimeFlag;

    /**
     * 展示次数限制
     */
    @JSONField(name = "showTimesLimit")
    public int showTimesLimit;

    /**
     * Only the value 1 turns this on; a key absent from the JSON leaves the int at 0, which reads
     * as off.
     */
    public boolean isLastBookReadTime() {
        return lastBookReadTimeFlag == 1;
    }

    /**
     * Only style code 4 counts as custom; any other code, including the default 0, does not.
     */
    public boolean isCustomPopupStyle() {
        return popupWindowStyle == 4;
    }

    /**
     * The style is printed under the label popupStyle, not under its JSON key popupWindowStyle.
     */
    @Override
    public String toString() {
        return "ColdOpenContinueReadConfig{" +
                "popupStyle=" + popupWindowStyle +
                ", readDuration=" + readDuration +
                ", showDuration=" + showDuration +
                ", showChance=" + showChance +
                ", lastBookReadTimeFlag=" + lastBookReadTimeFlag +
                ", showTimesLimit=" + showTimesLimit +
                '}';
    }
}

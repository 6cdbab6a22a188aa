/*
 * Holds one record that fastjson maps from JSON whose keys match the field names one for one. The
 * fields are public and are also exposed through getters and setters. No method derives or checks
 * anything, so values pass through exactly as read. The class also defines string and int
 * constants and a toString that lists every field for logging.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class RetainUserBean {

    @JSONField(name = "showLocation")
    public String showLocation;

    /**
     * startTime and endTime are plain longs with no unit or ordering enforced here, and a missing
     * key leaves each at 0.
     */
    @JSONField(name = "startTime")
    public long startTime;

    @JSONField(name = "endTime")
    public long endTime;

    /**
     * id, like every int field except internetType, is 0 when its key is absent from the JSON.
     */
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "showType")
    public int showType;
    /**
     * This is the only field with a non-zero default, so a record whose JSON omits internetType
     * still reports 1.
     */
    @JSONField(name = "internetType")
    public int internetType = 1;
    @JSONField(name = "jumpUrl")
    public String jumpUrl;
    @JSONField(name = "displayName")
    public String displayName;

    @JSONField(name = "picUrl")
    public String picUrl;

    @JSONField(name = "popType")
    public int popType;

    /**
     * desc has neither a getter nor a setter, so it is reachable only through the public field and
     * toString.
     */
    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "uniqueValue")
    public String uniqueValue;

    @JSONField(name = "encStr")
    public String encStr;

    @JSONField(name = "bookId")
    public int bookId;

    @JSONField(name = "actionType")
    public int actionType;

    @JSONField(name = "bookName")
    public String bookName;

    @JSONField(name = "showStr")
    public String showStr;

    /**
     * windowType has a getter but no setter, so it is filled only through the public field.
     */
    @JSONField(name = "windowType")
    public int windowType;

    /**
     * Stays null, not an empty list, when the key is missing. getPics returns this same list
     * object, so changes made through it change this bean.
     */
    @JSONField(name = "pics")
    public ArrayList<String> pics;

    @JSONField(name = "rankType")
    public String rankType;

    @JSONField(name = "rewardType")
    public int rewardType;

    @JSONField(name = "rewardNum")
    public int rewardNum;


    /**
     * Each setter and getter only copies a value or a reference; none of them validates, trims or
     * converts.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setShowStr(String showStr) {
        this.showStr = showStr;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInternetType(int internetType) {
        this.internetType = internetType;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEncStr(String encStr) {
        this.encStr = encStr;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getEncStr() {
        return encStr;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getInternetType() {
        return internetType;
    }

    public int getBookId() {
        return bookId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUniqueValue(String uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public String getShowStr() {
        return showStr;
    }

    public String getRankType() {
        return rankType;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public int getShowType() {
        return showType;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public int getWindowType() {
        return windowType;
    }

    public int getActionType() {
        return actionType;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public int getPopType() {
        return popType;
    }

    /**
     * Two string constants and four int constants. The ints take the values 0 to 3, and TYPE_NONE
     * equals 0, the same as an int field left unset.
     */
    public static final String WEEK = "week";
    public static final String MONTH = "month";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_NONE = 0;

    /**
     * Prints every field, including desc and windowType. It shows encStr, bookId, actionType and
     * bookName under the labels mEncStr, mBookId, mActionType and mBookName, so log searches must
     * use those labels. pics prints through the list's own toString, for example [a, b], or as
     * null.
     */
    @Override
    public String toString() {
        return "RetainUserBean{" +
                "showLocation='" + showLocation + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", id=" + id +
                ", showType=" + showType +
                ", internetType=" + internetType +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", displayName='" + displayName + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", popType=" + popType +
                ", desc='" + desc + '\'' +
                ", uniqueValue='" + uniqueValue + '\'' +
                ", mEncStr='" + encStr + '\'' +
                ", mBookId=" + bookId +
                ", mActionType=" + actionType +
                ", mBookName='" + bookName + '\'' +
                ", showStr='" + showStr + '\'' +
                ", windowType=" + windowType +
                ", pics=" + pics +
                ", rankType='" + rankType + '\'' +
                ", rewardType=" + rewardType +
                ", rewardNum=" + rewardNum +
                '}';
    }
}

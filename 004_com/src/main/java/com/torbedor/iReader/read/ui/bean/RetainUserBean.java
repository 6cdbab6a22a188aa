/*
 * Describes one operation-slot item filled from JSON by fastjson, whose annotations tie each JSON
 * key to a public field; it covers popups and floating windows and where and when they are shown.
 * Numeric codes such as popType, windowType, showType and internetType pick the kind of content
 * and window. The TYPE_ constants name the values 0 to 3 for the window kinds, and rankType holds
 * a week or month string matching the UNIT_ constants. The fields are public and most also have a
 * getter, a setter or both, so direct access and the accessors read and write the same state.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class RetainUserBean {

    /**
     * Value of rankType for a weekly ranking.
     */
    public static final String UNIT_WEEK = "week";
    /**
     * Value of rankType for a monthly ranking.
     */
    public static final String UNIT_MONTH = "month";
    /*敬请期待窗口类型*/
    public static final int TYPE_ZERO = 0;
    /*普通弹窗类型*/
    public static final int TYPE_ONE = 1;
    /*固定浮窗类型*/
    public static final int TYPE_TWO = 2;
    /*滚动浮窗类型*/
    public static final int TYPE_THREE = 3;

    /*展示类型（1 / 千字，章间，结束页）*/
    @JSONField(name = "showType")
    public int showType;
    /*经营位配置id*/
    @JSONField(name = "id")
    public int itemId;
    /*快端弹窗标识，1是大陆，2是港澳台*/
    @JSONField(name = "internetType")
    public int internetType = TYPE_ONE;
    /*跳转链接*/
    @JSONField(name = "jumpUrl")
    public String jumpUrl;

    /*弹窗显示的标题*/
    @JSONField(name = "displayName")
    public String displayName;
    /*展示的图片*/
    @JSONField(name = "picUrl")
    public String picUrl;
    /*展示内容类型 0:敬请期待 1: 普通文本 2: 广告(泛用浮窗(固定内容))  3: 广告(泛用浮窗(滚动内容))  4: 排行榜  5:  打赏榜*/
    @JSONField(name = "popType")
    public int popType;
    /*描述信息*/
    @JSONField(name = "desc")
    public String desc;
    /* 唯一标识*/
    @JSONField(name = "uniqueValue")
    public String uniqueValue;

    /*交互字符串*/
    @JSONField(name = "encStr")
    public String encStr;

    /*滚动文本的书籍ID*/
    @JSONField(name = "bookId")
    public int bookId;

    /*动作类型*/
    @JSONField(name = "actionType")
    public int actionType;

    /*滚动文本的书籍名称*/
    @JSONField(name = "bookName")
    public String bookName;

    /*展示的浮点文本信息*/
    @JSONField(name = "showStr")
    public String showStr;

    /*浮层展示类型 1：固定浮窗 2：定时滚动*/
    @JSONField(name = "windowType")
    public int windowType;

    /*定时滚动类型下滚动的图片展示类型*/
    @JSONField(name = "pics")
    public ArrayList<String> pics;

    /*最新时间，周、月榜 week、month*/
    @JSONField(name = "rankType")
    public String rankType;

    /*榜单/打赏展示类型，1日/周/月榜、2打赏榜（临时）*/
    @JSONField(name = "rewardType")
    public int rewardType;

    /*打赏榜：打赏数或价格*/
    @JSONField(name = "rewardNum")
    public int rewardNum;

    /*活动展示起始时间*/
    @JSONField(name = "startTime")
    public long startTime;

    /*活动展示关闭时间*/
    @JSONField(name = "endTime")
    public long endTime;

    /*活动展示位置 BOOKSHELF（书架），BOOKSTORE（书城），BOOKDETAIL（书籍详情），
    READING（阅读器），BOOKREAD（开始阅读），BOOKCOMPLETE（书籍完结），选填*/
    @JSONField(name = "showLocation")
    public String showLocation;

    /**
     * Leaves every field at its default except internetType, which its initializer sets to
     * TYPE_ONE (1), so an item whose JSON lacks that key still reads as 1.
     */
    public RetainUserBean() {
    }

    public int getActionType() {
        return actionType;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setUniqueValue(String uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setShowStr(String showStr) {
        this.showStr = showStr;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    /**
     * Stores the given list itself; later changes the caller makes to that list show up in this
     * bean, and null is accepted.
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Overwrites the default of TYPE_ONE; any int is accepted without a range check.
     */
    public void setInternetType(int internetType) {
        this.internetType = internetType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEncStr(String encStr) {
        this.encStr = encStr;
    }

    public int getItemId() {
        return itemId;
    }

    public String getRankType() {
        return rankType;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public int getPopType() {
        return popType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * Returns the stored list, not a copy, so edits through it change this bean; it is null unless
     * JSON or setPics filled it.
     */
    public ArrayList<String> getPics() {
        return pics;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Returns 1 unless JSON or the setter has changed the value.
     */
    public int getInternetType() {
        return internetType;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookId() {
        return bookId;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * windowType has a getter but no setter, so outside JSON parsing it changes only through the
     * public field; desc has neither accessor.
     */
    public int getWindowType() {
        return windowType;
    }

    public String getShowStr() {
        return showStr;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public int getShowType() {
        return showType;
    }

    public String getEncStr() {
        return encStr;
    }

    public int getRewardType() {
        return rewardType;
    }

    /**
     * Lists every field in one string for logging; some labels differ from the field names, for
     * example itemId prints as id and encStr as mEncStr.
     */
    @Override
    public String toString() {
        return "RetainUserBean{" +
                "showLocation='" + showLocation + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", id=" + itemId +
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

/*
 * Describes one popup configuration parsed with fastjson. Every JSONField key matches its field
 * name, except retainId, which maps from "id". Most fields have both a setter and a getter. desc
 * has neither, and windowType has only a getter, so both are reached through parsing or direct
 * public access. internetType starts at 1 while the other ints start at 0, and strings and the
 * pics list start null. The static constants sit beside the data, and nothing in this class
 * compares fields against them.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class RetainUserBean {
    /**
     * Period strings that no field or method of this class uses.
     */
    public static final String PERIOD_WEEK = "week";
    public static final String PERIOD_MONTH = "month";
    /**
     * TYPE_NONE, TYPE_ONE and TYPE_TWO are 0, 1 and 2, and TYPE_COUNT equals how many of them
     * there are.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_COUNT = 3;
    /**
     * 弹窗位置
     */
    @JSONField(name = "showLocation")
    public String showLocation;
    /**
     * 开始时间
     */
    @JSONField(name = "startTime")
    public long startTime;
    /**
     * 结束时间
     */
    @JSONField(name = "endTime")
    public long endTime;
    /**
     * 弹窗唯一id
     */
    @JSONField(name = "id")
    public int retainId;

    /**
     * 弹窗类型
     */
    @JSONField(name = "showType")
    public int showType;
    /**
     * 互联网类型
     */
    @JSONField(name = "internetType")
    public int internetType = 1;
    /**
     * 跳转链接
     */
    @JSONField(name = "jumpUrl")
    public String jumpUrl;
    /**
     * 活动名称
     */
    @JSONField(name = "displayName")
    public String displayName;

    /**
     * 封面图地址
     */
    @JSONField(name = "picUrl")
    public String picUrl;

    /**
     * 弹窗通路
     */
    @JSONField(name = "popType")
    public int popType;


    //活动描述
    @JSONField(name = "desc")
    public String desc;

    /**
     * uniqueValue and encStr are carried as opaque strings with no checks here.
     */
    @JSONField(name = "uniqueValue")
    public String uniqueValue;

    @JSONField(name = "encStr")
    public String encStr;

    /**
     * bookId and actionType default to 0 when no value is set, and bookName defaults to null.
     */
    @JSONField(name = "bookId")
    public int bookId;
    @JSONField(name = "actionType")
    public int actionType;
    @JSONField(name = "bookName")
    public String bookName;
    //展示的文案
    @JSONField(name = "showStr")
    public String showStr;

    //窗口类别
    @JSONField(name = "windowType")
    public int windowType;

    //封面图列表
    @JSONField(name = "pics")
    public ArrayList<String> pics;
    //榜单类型
    @JSONField(name = "rankType")
    public String rankType;
    //奖励类型
    @JSONField(name = "rewardType")
    public int rewardType;

    //奖励数额
    @JSONField(name = "rewardNum")
    public int rewardNum;


    public void setEncStr(String encStr) {
        this.encStr = encStr;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUniqueValue(String uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * bean.
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public void setShowStr(String showStr) {
        this.showStr = showStr;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setRewardNum(int rewardNum) {
        this.rewardNum = rewardNum;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }

    public void setInternetType(int internetType) {
        this.internetType = internetType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Writes retainId, and the method name follows the JSON key id rather than the field name.
     */
    public void setId(int id) {
        this.retainId = id;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * There is no matching setter, so windowType changes only through parsing or direct field
     * writes.
     */
    public int getWindowType() {
        return windowType;
    }

    public int getBookId() {
        return bookId;
    }

    /**
     * Returns 1 unless parsing or setInternetType supplied another value.
     */
    public int getInternetType() {
        return internetType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * Reads retainId, the value parsed from the id key.
     */
    public int getId() {
        return retainId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEncStr() {
        return encStr;
    }

    public String getBookName() {
        return bookName;
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that change it change this bean.
     */
    public ArrayList<String> getPics() {
        return pics;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getShowType() {
        return showType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public int getPopType() {
        return popType;
    }

    public int getRewardNum() {
        return rewardNum;
    }

    public String getShowStr() {
        return showStr;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getRankType() {
        return rankType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    @Override
    public String toString() {
        // The labels differ from some field names: retainId prints as id, and encStr, bookId,
        // actionType and bookName carry an m prefix, which matters when searching logs.
        return "RetainUserBean{" +
                "showLocation='" + showLocation + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", id=" + retainId +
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

/*
 * Holds one message row, or one group header row, as filled by MessageParser, plus flags kept on
 * the client side. Most fields are private with plain getters and setters, while type is also
 * public. The nested MsgExt and PicItem hold the optional ext details. getStyleName returns the
 * style string, which parseGroups fixes to msg_group and parseMessageList reads from the reply.
 */
package com.torbedor.iReader.message.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description 消息实体
 */
public class MsgItemData extends BaseHolderBean {
    /**
     * Public, and also set through setType; parseGroups stores the group_type value here.
     */
    public String                type;
    /**
     * off_more 关闭更多通知类型
     */
    public static final String TYPE_OFF_MORE = "off_more";
    private String               id;
    private String               title;
    /**
     * titleFormat, contentFormat and bannerUrl are set only through their setters; MessageParser
     * fills none of them.
     */
    private String               titleFormat;
    private String               icon;
    private String               url;
    /**
     * For group rows, parseGroups puts the header's title here and puts group_name in title.
     */
    private String               content;
    private String               contentFormat;
    private String               source;

    // 0: 未读; 1: 已读
    private int                  isRead;

    private String               publishTime;
    /**
     * Null when the reply item had no ext object.
     */
    private MsgExt               ext;
    private String               style;
    private String               resourceId;
    private String               bannerUrl;

    //是否被选中
    private boolean              isSelected;
    /**
     * 是否已经曝光过
     */
    private boolean              hasExposed;

    /**
     * Optional details from an item's ext. Strings default to "", isAuthor to false and chaptersId
     * to 0, and both lists are null when absent.
     */
    public static class MsgExt implements Serializable {
        public String            bookName;
        public String            bookId;
        public ArrayList<String> avatarList;
        public ArrayList<PicItem> picList;
        public String            avatar;
        public String            picUrl;
        public String            suffix;
        public String            prefix;
        public String            source;
        public String            nick;
        public String            authorName;
        public String            bannerUrl;
        public boolean           isAuthor;
        public String type;
        public String itemId;
        public String commentType;
        public int chaptersId;
        public String sentenceId;

    }

    /**
     * One entry of picList: an icon and a url, each "" when missing.
     */
    public static class PicItem {
        public String icon;
        public String url;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getContentFormat() {
        return contentFormat;
    }

    public String getTitleFormat() {
        return titleFormat;
    }

    /**
     * The holder's style name is simply the raw style string.
     */
    @Override
    public String getStyleName() {
        return style;
    }

    /**
     * isSelected and hasExposed are flags kept on the client side; MessageParser never sets them,
     * so they start false.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public MsgExt getExt() {
        return ext;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Returns "" instead of null, so callers need no null check; null and "" both yield "".
     */
    public String getResourceId() {
        return TextUtils.isEmpty(resourceId)?"":resourceId;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 0 means unread and 1 means read; parseGroups derives this value from the timestamp.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setExt(MsgExt ext) {
        this.ext = ext;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setContentFormat(String contentFormat) {
        this.contentFormat = contentFormat;
    }

    public void setTitleFormat(String titleFormat) {
        this.titleFormat = titleFormat;
    }

    public boolean isHasExposed() {
        return hasExposed;
    }

    public void setHasExposed(boolean hasExposed) {
        this.hasExposed = hasExposed;
    }
}

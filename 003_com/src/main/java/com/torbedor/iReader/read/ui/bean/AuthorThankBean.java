/*
 * Carries values that fastjson maps from snake_case JSON keys onto public fields, with no logic of
 * its own.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * No defaults are set, so a missing key leaves a boolean false and a string null.
 */
public class AuthorThankBean {
    /**
     * 是否展示
     */
    @JSONField(name = "is_show")
    public boolean show;
    /**
     * 作者头像
     */
    @JSONField(name = "author_avatar")
    public String authorAvatar;
    /**
     * 作者名字
     */
    @JSONField(name = "author_name")
    public String authorName;
    /**
     * 链接
     */
    @JSONField(name = "url")
    public String url;
    /**
     * 感谢信文案
     */
    @JSONField(name = "author_thank_content")
    public String authorThankContent;
    /**
     * 是否是目标书籍
     */
    @JSONField(name = "is_target_book")
    public boolean isTargetBook;
    /**
     * 感谢信链接
     */
    @JSONField(name = "author_thank_url")
    public String authorThankUrl;
    /**
     * 是否展示感谢信
     */
    @JSONField(name = "is_show_author_thank")
    public boolean showAuthorThank;
}

package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 作者感言
 */
public class AuthorThankInfo {

    // 是否显示入口
    @JSONField(name = "is_show")
    public boolean isShow;

    // 点击跳转URL
    @JSONField(name = "url")
    public String url;

    // 点击跳转文案【书籍结束页】点击跳转文案
    @JSONField(name = "author_thank_url")
    public String authorThankUrl;

    // 是否是目标书籍
    @JSONField(name = "is_target_book")
    public boolean isTargetBook;

    // 作者名称
    @JSONField(name = "author_name")
    public String authorName;

    // 作者感言文案【弹窗】信息内容
    @JSONField(name = "author_thank_content")
    public String authorThankContent;

    // 是否展示作者感言
    @JSONField(name = "is_show_author_thank")
    public boolean isShowAuthorThank;

    // 作者头像
    @JSONField(name = "author_avatar")
    public String authorAvatar;
}

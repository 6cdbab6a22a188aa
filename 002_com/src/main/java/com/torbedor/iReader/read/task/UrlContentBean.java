/*
 * Fastjson model pairing a url string with a content string from JSON.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

public class UrlContentBean {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "content")
    public String content;
}

/*
 * Plain JSON-mapped holder pairing a content string with an action URL.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

public class RedEnvelopeAction {
    @JSONField(name = "content")
    public String content;

    @JSONField(name = "url")
    public String actionUrl;

}

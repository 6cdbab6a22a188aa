/*
 * Plain data holder that fastjson fills from the keys named in each JSONField; toString prints
 * sectionName under the label title for logging.
 */
package com.dj.qinxian.recommend;

import com.alibaba.fastjson.annotation.JSONField;

public class ShelfConfig {
    @JSONField(name = "expireTime")
    public long expireTime;

    @JSONField(name = "sectionName")
    public String sectionName; // 标题

    @JSONField(name = "requestId")
    public String requestId; // 请求id

    @Override
    public String toString() {
        return "ShelfConfig{" +
                "expireTime=" + expireTime +
                ", title='" + sectionName + '\'' +
                ", requestId='" + requestId + '\'' +
                '}';
    }
}

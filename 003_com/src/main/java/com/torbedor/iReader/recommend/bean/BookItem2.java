/*
 * Holds one recommended book as parsed by fastjson. Each annotation maps a JSON key, such as
 * word_count or reading_count, to a field, and every value stays a String, counts and rating
 * included.
 */
package com.torbedor.iReader.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class BookItem2 {
    @JSONField(name = "word_count")
    public String wordCount;
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "desc")
    public String description;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "tag")
    public String tag;
    @JSONField(name = "reading_count")
    public String readingCount;
    @JSONField(name = "rating")
    public String rating;
}

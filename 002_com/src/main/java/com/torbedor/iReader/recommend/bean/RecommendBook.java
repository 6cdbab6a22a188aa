/*
 * Holds one recommended book parsed by fastjson. Each public field is bound to the JSON key named
 * in its annotation, and every value, counts and rating included, is kept as a string.
 */
package com.torbedor.iReader.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class RecommendBook {

    @JSONField(name = "name")
    public String name;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "word_count")
    public String wordCount;
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "tag")
    public String tag;
    @JSONField(name = "rating")
    public String rating;
    @JSONField(name = "reading_count")
    public String readingCount;


}

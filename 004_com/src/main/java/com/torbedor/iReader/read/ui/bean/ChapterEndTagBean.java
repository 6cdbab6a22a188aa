/*
 * Models five lists of Tag and one DeepConfig, each set and read through plain accessors, with
 * fastjson annotations on the nested Tag. Tag adds a TagType and a detailed id that fastjson
 * leaves out when it serializes a Tag, so they exist only on the in-memory object and are absent
 * from JSON it writes. DeepConfig is a flat holder of two strings and three ints.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ChapterEndTagBean {
    /**
     * Every list starts null and stays null until its setter runs; setters store and getters
     * return the same list reference, so callers share that instance.
     */
    private List<Tag> tagInfo;
    private List<Tag> hotTags;
    private List<Tag> books;
    private List<Tag> extraTags;
    private List<Tag> topTags;
    private DeepConfig deepConfig;

    public List<Tag> getTopTags() {
        return topTags;
    }

    public void setTopTags(List<Tag> topTags) {
        this.topTags = topTags;
    }

    public void setTagInfo(List<Tag> tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setDeepConfig(DeepConfig deepConfig){
        this.deepConfig = deepConfig;
    }

    public void setExtraTags(List<Tag> extraTags) {
        this.extraTags = extraTags;
    }

    public void setHotTags(List<Tag> hotTags) {
        this.hotTags = hotTags;
    }

    public void setBooks(List<Tag> books) {
        this.books = books;
    }

    public List<Tag> getTagInfo() {
        return tagInfo;
    }

    public List<Tag> getHotTags() {
        return hotTags;
    }

    public DeepConfig getDeepConfig(){
        return deepConfig;
    }

    public List<Tag> getBooks() {
        return books;
    }

    public List<Tag> getExtraTags() {
        return extraTags;
    }

    /**
     * Prints only tagInfo, hotTags and books; extraTags, topTags and deepConfig are left out.
     */
    @Override
    public String toString() {
        return "ChapterEndTagBean{" +
                "tagInfo=" + tagInfo +
                ", hotTag=" + hotTags +
                ", books=" + books +
                '}';
    }

    /**
     * Kinds a Tag can be marked with; the value is set directly on the Tag and is not written out
     * by fastjson.
     */
    public enum TagType {
        gold, ad, tag, book, rank
    }

    public static class Tag {
        private String url;
        private String name;
        private String id;
        /**
         * serialize = false makes fastjson skip this field when writing a Tag to JSON, so after a
         * JSON round trip it must be set again through setTagType.
         */
        @JSONField(serialize = false)
        private TagType tagType;
        /**
         * Also skipped when fastjson serializes a Tag, unlike id, name, url and showUserType,
         * which are written.
         */
        @JSONField(serialize = false)
        private String detailedId;
        private String showUserType;

        public String getDetailedId() {
            return detailedId;
        }

        public void setDetailedId(String detailedId) {
            this.detailedId = detailedId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTagType(TagType tagType) {
            this.tagType = tagType;
        }
        public void setShowUserType(String showUserType) {
            this.showUserType = showUserType;
        }
        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public String getShowUserType(){
            return showUserType;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public TagType getTagType() {
            return tagType;
        }

        /**
         * Includes detailedId but not tagType.
         */
        @Override
        public String toString() {
            return "Tag{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", detailedId='" + detailedId + '\'' +
                    ", showUserType='" + showUserType + '\'' +
                    '}';
        }
    }

    /**
     * Fields get no defaults beyond Java's, so values never set read as 0 for the ints and null
     * for the strings.
     */
    public static class DeepConfig {
        private int flag;
        private String url;
        private String name;
        private int deepTime;
        private int totalTime;

        public int getDeepTime(){
            return deepTime;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDeepTime(int deepTime) {
            this.deepTime = deepTime;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public String getName() {
            return name;
        }

        public int getFlag() {
            return flag;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            // Quotes the int fields the same way as the strings, e.g. flag='0'.
            return "deepConfig{" +
                    "flag='" + flag + '\'' +
                    ", totalTime='" + totalTime + '\'' +
                    ", deepTime='" + deepTime + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}

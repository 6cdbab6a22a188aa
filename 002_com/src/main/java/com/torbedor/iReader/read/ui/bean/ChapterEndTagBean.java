/*
 * Groups chapter-end data: five lists of Tag entries and one DeepConfig, all reached through plain
 * getters and setters. Tag marks detailedId and type with @JSONField(serialize = false), so
 * fastjson keeps those two out of the JSON it writes, while code can still set them. Nothing is
 * initialised, so every list and the config stay null until a setter or the JSON reader fills
 * them.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ChapterEndTagBean {
    private List<Tag> tagInfo;
    private List<Tag> activeTags;
    private List<Tag> hotTag;
    private List<Tag> extraTags;
    private List<Tag> books;
    /**
     * deepConfig is a single object rather than a list, and it is null when nothing has set it.
     */
    private DeepConfig deepConfig;

    public List<Tag> getBooks() {
        return books;
    }

    public void setBooks(List<Tag> books) {
        this.books = books;
    }

    public void setDeepConfig(DeepConfig deepConfig) {
        this.deepConfig = deepConfig;
    }

    public void setExtraTags(List<Tag> extraTags) {
        this.extraTags = extraTags;
    }

    public List<Tag> getHotTag() {
        return hotTag;
    }

    public List<Tag> getTagInfo() {
        return tagInfo;
    }

    public List<Tag> getActiveTags() {
        return activeTags;
    }

    public DeepConfig getDeepConfig() {
        return deepConfig;
    }

    public List<Tag> getExtraTags() {
        return extraTags;
    }

    public void setActiveTags(List<Tag> activeTags) {
        this.activeTags = activeTags;
    }

    public void setTagInfo(List<Tag> tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setHotTag(List<Tag> hotTag) {
        this.hotTag = hotTag;
    }

    @Override
    public String toString() {
        // Prints only tagInfo, hotTag and books; activeTags, extraTags and deepConfig are left out
        // of the text.
        return "ChapterEndTagBean{" +
                "tagInfo=" + tagInfo +
                ", hotTag=" + hotTag +
                ", books=" + books +
                '}';
    }

    /**
     * A plain holder of a flag, two int time values, a name and a url. Its toString wraps the int
     * fields in quotes as well, for example flag='1'.
     */
    public static class DeepConfig {
        private int flag;
        private int totalTime;
        private int deepTime;
        private String name;
        private String url;

        public int getFlag() {
            return flag;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public void setDeepTime(int deepTime) {
            this.deepTime = deepTime;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public int getDeepTime() {
            return deepTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "deepConfig{" +
                    "flag='" + flag + '\'' +
                    ", totalTime='" + totalTime + '\'' +
                    ", deepTime='" + deepTime + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class Tag {
        private String name;
        private String url;
        private String id;
        private String showUserType;
        /**
         * This is excluded only from serialization: fastjson still fills detailedId when reading
         * JSON, but leaves it out when writing.
         */
        @JSONField(serialize = false)
        private String detailedId;
        /**
         * The type is likewise never written to JSON. toString also omits it, so two tags that
         * differ only in type print the same.
         */
        @JSONField(serialize = false)
        private TagType type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDetailedId(String detailedId) {
            this.detailedId = detailedId;
        }

        public String getShowUserType() {
            return showUserType;
        }

        public String getUrl() {
            return url;
        }

        public TagType getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDetailedId() {
            return detailedId;
        }

        public void setType(TagType type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShowUserType(String showUserType) {
            this.showUserType = showUserType;
        }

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
     * The constant names are lowercase, so name() returns text such as "book" and valueOf needs
     * that exact spelling.
     */
    public enum TagType {
        gold, ad, tag, book, rank;
    }
}

/*
 * Holds the recommendations shown at a chapter's end. They come as five lists of ChapterTag (tag
 * info, sub tags, hot tags, books and rank tags) plus one DeepReadConfig. The getters return the
 * same list instances the setters stored, so changes a caller makes to a list show up in the bean.
 * ChapterTag uses fastjson's JSONField to keep detailedId and tagType out of serialized JSON.
 * TagType names the five kinds a tag can take.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * All five lists and deepConfig stay null until they are set. Callers must handle null as well as
 * empty lists.
 */
public class ChapterEndTagBean {
    private List<ChapterTag> tagInfo;
    private List<ChapterTag> subTags;
    private List<ChapterTag> hotTag;
    private List<ChapterTag> books;
    private List<ChapterTag> rankTags;
    private DeepReadConfig deepConfig;

    public DeepReadConfig getDeepConfig() {
        return deepConfig;
    }

    public List<ChapterTag> getSubTags() {
        return subTags;
    }

    public List<ChapterTag> getTagInfo() {
        return tagInfo;
    }

    public void setRankTags(List<ChapterTag> rankTags) {
        this.rankTags = rankTags;
    }

    public List<ChapterTag> getHotTag() {
        return hotTag;
    }

    public void setDeepConfig(DeepReadConfig deepConfig) {
        this.deepConfig = deepConfig;
    }

    public void setHotTag(List<ChapterTag> hotTag) {
        this.hotTag = hotTag;
    }

    public void setBooks(List<ChapterTag> books) {
        this.books = books;
    }

    public List<ChapterTag> getBooks() {
        return books;
    }

    public void setTagInfo(List<ChapterTag> tagInfo) {
        this.tagInfo = tagInfo;
    }

    public List<ChapterTag> getRankTags() {
        return rankTags;
    }

    public void setSubTags(List<ChapterTag> subTags) {
        this.subTags = subTags;
    }

    /**
     * Prints only tagInfo, hotTag and books. subTags, rankTags and deepConfig do not appear in the
     * output.
     */
    @Override
    public String toString() {
        return "ChapterEndTagBean{" +
                "tagInfo=" + tagInfo +
                ", hotTag=" + hotTag +
                ", books=" + books +
                '}';
    }

    /**
     * One recommended entry. id, name, showUserType and url take part in JSON both ways, while
     * detailedId and tagType are excluded when writing.
     */
    public static class ChapterTag {
        private String id;
        private String name;
        private String showUserType;
        private String url;

        /**
         * serialize = false makes fastjson omit this field when writing JSON. deserialize keeps
         * its default of true, so the field can still be filled when parsing.
         */
        @JSONField(serialize = false)
        private String detailedId;
        @JSONField(serialize = false)
        private TagType tagType; //类型

        public String getName() {
            return name;
        }

        public TagType getTagType() {
            return tagType;
        }

        public String getUrl() {
            return url;
        }

        public void setDetailedId(String detailedId) {
            this.detailedId = detailedId;
        }

        public String getShowUserType() {
            return showUserType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShowUserType(String showUserType) {
            this.showUserType = showUserType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDetailedId() {
            return detailedId;
        }

        public void setTagType(TagType tagType) {
            this.tagType = tagType;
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
     * Settings for the deep-read entry. flag, totalTime and deepTime are ints that default to 0
     * when absent, and name and url default to null.
     */
    public static class DeepReadConfig {
        private int flag;
        private int totalTime;
        private int deepTime;

        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setDeepTime(int deepTime) {
            this.deepTime = deepTime;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getTotalTime() {
            return totalTime;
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

        public int getFlag() {
            return flag;
        }

        public int getDeepTime() {
            return deepTime;
        }

        /**
         * The ints are also wrapped in quotes, so a default config prints flag='0'.
         */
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

    /**
     * The constants are lowercase, and these exact names are what name() returns and what
     * Enum.valueOf expects.
     */
    public enum TagType {
        gold, ad, tag, book, rank
    }
}

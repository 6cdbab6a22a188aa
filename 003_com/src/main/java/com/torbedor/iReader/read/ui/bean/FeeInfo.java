/*
 * Holds fee and user details for the reading page, plus a static cache of chapter-end
 * configuration shared by every instance. putChapterEndConf stores a value both on the instance
 * and in that static map under a key. The static getCachedValue and removeCachedValue read and
 * drop entries without needing an instance. Page label and category go through the optional
 * PageContent and fall back to an empty string.
 */
package com.torbedor.iReader.read.ui.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读页的一些与收费和个人相关的信息
 */
public class FeeInfo {
    /**
     * 该书是否为asset
     */
    public boolean isAsset;
    /**
     * 该书是否为免费
     */
    public boolean isFree;
    public int feeUnit;
    /**
     * 收费状态（1：已收费）
     */
    private int payState;
    /**
     * 页底的标签
     */
    public PageContent pageContent;
    /**
     * 性别
     */
    public String sex;

    /**
     * 章末推荐缓存
     */
    private String chapterEndConf;

    /**
     * A single map for the life of the class, shared by all instances. An entry stays until
     * removeCachedValue is called with its key, and a missing key reads as null.
     */
    public static Map<String, String> cache = new HashMap<>();

    public FeeInfo() {

    }

    public static String getCachedValue(String key) {
        return cache.get(key);
    }

    public static void removeCachedValue(String key) {
        cache.remove(key);
    }

    public String getSex() {
        return sex;
    }

    public boolean isAsset() {
        return isAsset;
    }

    /**
     * Only a payState of exactly 1 counts as paid. The default 0 and any other value count as
     * unpaid.
     */
    public boolean isPaid() {
        return payState == 1;
    }

    /**
     * Returns "" only when pageContent is null. A PageContent with no label still returns null.
     */
    public String getPageLabel() {
        return (pageContent != null) ? pageContent.getLabel() : "";
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    /**
     * The instance field keeps the last value whatever its key, while the map keeps one value per
     * key. A repeated key replaces the earlier entry.
     */
    public void putChapterEndConf(String key, String value) {
        this.chapterEndConf = value;
        cache.put(key, value);
    }

    public String getPageCategory() {
        return (pageContent != null) ? pageContent.getCategory() : "";
    }

    /**
     * payState does not appear in the output.
     */
    @Override
    public String toString() {
        return "FeeInfo{" +
                "mIsAsset=" + isAsset +
                ", mIsFree=" + isFree +
                ", mFeeUnit=" + feeUnit +
                ", mPageContent=" + pageContent +
                ", mSex='" + sex + '\'' +
                ", mChapterEndConf='" + chapterEndConf + '\'' +
                '}';
    }

    /**
     * Category and label shown at the bottom of the page. Both are public and can be null.
     */
    public static class PageContent {
        /**
         * 类别
         */
        public String category;
        /**
         * 标签
         */
        public String label;

        public PageContent() {

        }

        public String getLabel() {
            return label;
        }

        public String getCategory() {
            return category;
        }

        @Override
        public String toString() {
            return "PageContent{" +
                    "mCategory='" + category + '\'' +
                    ", mLabel='" + label + '\'' +
                    '}';
        }

        public PageContent(String category, String label) {
            this.category = category;
            this.label = label;
        }
    }
}

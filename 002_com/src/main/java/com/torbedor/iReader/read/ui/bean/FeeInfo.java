/*
 * Pairs a class-wide static cache, mapping a key to a fee configuration string, with per-instance
 * pay data: asset and free flags, fee unit, book sex, pay type and page content. putCachedValue
 * writes to both the instance and the shared map. getCachedValue and removeCachedValue touch only
 * the map. The nested PageContent supplies category and label, and the page getters fall back to
 * "" when it is absent.
 */
package com.torbedor.iReader.read.ui.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 付费信息
 */
public class FeeInfo {
    /**
     * Shared by every FeeInfo instance, and an entry stays until removeCachedValue is called with
     * the same key.
     */
    public static Map<String, String> feeCache = new HashMap<String, String>();

    public boolean isAsset;
    public boolean isFree;
    public int feeUnit;
    public PageContent pageContent;
    //书籍性别
    public String sex;
    //付费类型
    private int payType;


    /**
     * Set only by putCachedValue and read only by toString.
     */
    private String chapterEndConf;


    public static String getCachedValue(String bookName) {
        return feeCache.get(bookName);
    }

    public static void removeCachedValue(String path) {
        feeCache.remove(path);
    }

    /**
     * Returns "" when pageContent is null, but still returns null when a PageContent exists with a
     * null category.
     */
    public String getPageCategory() {
        if (pageContent != null) {
            return pageContent.getCategory();
        }
        return "";
    }

    /**
     * Updates the instance and the shared map together, and a later call with the same key
     * overwrites the shared entry.
     */
    public void putCachedValue(String bookName, String feeInfo) {
        this.chapterEndConf = feeInfo;
        feeCache.put(bookName, feeInfo);
    }

    public void setPayType(int Type) {
        this.payType = Type;
    }

    /**
     * Only payType 1 counts, so the default 0 and any other value give false.
     */
    public boolean isPayPerChapter() {
        return payType == 1;
    }

    public String getPageLabel() {
        if (pageContent != null) {
            return pageContent.getLabel();
        }
        return "";
    }

    public boolean isAsset() {
        return isAsset;
    }

    public String getSex() {
        return sex;
    }

    @Override
    public String toString() {
        // payType is left out of this output.
        return "FeeInfo{" +
                "mIsAsset=" + isAsset +
                ", mIsFree=" + isFree +
                ", mFeeUnit=" + feeUnit +
                ", mPageContent=" + pageContent +
                ", mSex='" + sex + '\'' +
                ", mChapterEndConf='" + chapterEndConf + '\'' +
                '}';
    }

    public static class PageContent {
        public String category;
        public String label;

        public PageContent() {
        }

        public PageContent(String category, String label) {
            this.category = category;
            this.label = label;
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
    }
}

/*
 * Carries per-chapter fee data (sex, free and asset flags, fee unit, page content labels) and also
 * keeps a static map from a chapter article key to its chapter end configuration string. Setting
 * the end configuration on any instance writes it both to that instance and to the shared map.
 * Later code can then read it by key through getValue without the instance, and drop it with
 * removeValue. Free status is held as an int and read as a boolean.
 */
package com.torbedor.iReader.read.ui.bean;

import java.util.HashMap;
import java.util.Map;

public class FeeInfo {

    public String sex;
    public boolean free;
    public boolean asset;
    public PageContent pageContent;
    public int feeUnit;
    private String chapterEndConf;
    private int freeFlag;

    /**
     * Static, so every FeeInfo instance and caller shares this one map; an entry stays until
     * removeValue is called with its key.
     */
    public static Map<String, String> valueStore = new HashMap<>();

    public static void removeValue(String key) {
        valueStore.remove(key);
    }

    public static String getValue(String key) {
        return valueStore.get(key);
    }

    /**
     * Only the exact value 1 reads as true; 0, 2 or -1 all read as false.
     */
    public boolean isFreeFlag() {
        return freeFlag == 1;
    }

    public void setFreeFlag(int freeFlag) {
        this.freeFlag = freeFlag;
    }

    /**
     * A repeated key replaces the earlier string in the shared map, and HashMap also accepts a
     * null key or value here.
     */
    public void setChapterEndConf(String chapterArticleKey,String chapterEndConf) {
        this.chapterEndConf = chapterEndConf;
        valueStore.put(chapterArticleKey, chapterEndConf);
    }

    public boolean isAsset() {
        return asset;
    }



    /**
     * Gives an empty string instead of null when no page content is attached, though an attached
     * PageContent can still return a null label.
     */
    public String getPageContentLabel() {
        return pageContent != null ? pageContent.getLabel() : "";
    }


    public String getPageContentCategory() {
        return pageContent != null ? pageContent.getCategory() : "";
    }

    public String getSex() {
        return sex;
    }


    @Override
    public String toString() {
        return "FeeInfo{" +
                "mIsAsset=" + asset +
                ", mIsFree=" + free +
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

        public String getCategory() {
            return category;
        }

        public String getLabel() {
            return label;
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

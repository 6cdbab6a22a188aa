/*
 * A mutable holder of nine string fields about the reader and the current page: sex, a favourite
 * book and its name, the page title, content id, category and label, the author name, and a serial
 * status. The constructor fills the first six. The other three get values only through their
 * setters. Every field can be read back through a getter, and toString prints all nine, with unset
 * ones appearing as null.
 */
package com.torbedor.iReader.read.ui.bean;

public class AdExtraData {
    //性别
    private String sex;
    // 收藏书信息
    private String favBook;
    //页面标题
    private String pageTitle;
    //页面内容id
    private String pageContentId;
    //页面内容分类
    private String pageContentCategory;
    //页面内容标签
    private String pageContentLabel;
    //书名
    private String favBookName;
    //作者名字
    private String authorName;
    //0：未完结（连载）1：完结
    private String novelSerialStatus;


    public AdExtraData() {
    }

    /**
     * Leaves favBookName, authorName and novelSerialStatus null, so callers that need them must
     * call their setters after construction.
     */
    public AdExtraData(String sex, String favBook, String pageTitle, String pageContentId, String pageContentCategory, String pageContentLabel) {
        this.sex = sex;
        this.favBook = favBook;
        this.pageTitle = pageTitle;
        this.pageContentId = pageContentId;
        this.pageContentCategory = pageContentCategory;
        this.pageContentLabel = pageContentLabel;
    }

    public String getFavBook() {
        return favBook;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getSex() {
        return sex;
    }

    public String getPageContentLabel() {
        return pageContentLabel;
    }

    /**
     * Returns null until setNovelSerialStatus has run, and afterwards either "0" or "1".
     */
    public String getNovelSerialStatus() {
        return novelSerialStatus;
    }

    public String getPageContentId() {
        return pageContentId;
    }

    public String getPageContentCategory() {
        return pageContentCategory;
    }

    public String getFavBookName() {
        return favBookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setFavBook(String favBook) {
        this.favBook = favBook;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setPageContentLabel(String pageContentLabel) {
        this.pageContentLabel = pageContentLabel;
    }

    public void setFavBookName(String favBookName) {
        this.favBookName = favBookName;
    }

    public void setPageContentCategory(String pageContentCategory) {
        this.pageContentCategory = pageContentCategory;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPageContentId(String pageContentId) {
        this.pageContentId = pageContentId;
    }

    /**
     * Takes a boolean but stores the 0/1 string form the field uses, so setNovelSerialStatus(true)
     * makes getNovelSerialStatus() return "1", and false makes it return "0".
     */
    public void setNovelSerialStatus(boolean isEnd) {
        if (isEnd) {
            this.novelSerialStatus = "1";
        } else {
            this.novelSerialStatus = "0";
        }

    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    @Override
    public String toString() {
        // String concatenation turns unset fields into the text null inside the quotes, for
        // example sex='null'.
        return "AdExtraData{" +
                "sex='" + sex + '\'' +
                ", favBook='" + favBook + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                ", pageContentId='" + pageContentId + '\'' +
                ", pageContentCategory='" + pageContentCategory + '\'' +
                ", pageContentLabel='" + pageContentLabel + '\'' +
                ", favBookName='" + favBookName + '\'' +
                ", authorName='" + authorName + '\'' +
                ", novelSerialStatus='" + novelSerialStatus + '\'' +
                '}';
    }

}

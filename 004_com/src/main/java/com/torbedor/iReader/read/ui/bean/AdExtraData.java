/*
 * Holds page and reader details as strings, filled through the setters or the six-argument
 * constructor and read back through matching getters, and toString prints every field. The serial
 * status is the only value not stored as given: its setter turns a boolean into a string flag, so
 * getNovelSerialStatus returns "1", "0" or null, never a boolean.
 */
package com.torbedor.iReader.read.ui.bean;

public class AdExtraData {
    private String sex;
    private String favBook;
    private String pageTitle;
    private String pageContentId;
    private String pageContentCategory;
    private String pageContentLabel;
    private String favBookName;
    private String authorName;
    /**
     * Null until setNovelSerialStatus is called; after that it is only ever "1" or "0".
     */
    private String novelSerialStatus;

    public String getAuthorName() {
        return authorName;
    }

    public String getPageContentLabel() {
        return pageContentLabel;
    }

    /**
     * Maps true to "1" and false to "0", so setNovelSerialStatus(true) makes getNovelSerialStatus
     * return "1".
     */
    public void setNovelSerialStatus(boolean s){
        novelSerialStatus = s ? "1" : "0";
    }

    public void setPageContentCategory(String pageContentCategory) {
        this.pageContentCategory = pageContentCategory;
    }

    public void setFavBookName(String favBookName) {
        this.favBookName = favBookName;
    }

    public String getSex() {
        return sex;
    }

    public void setFavBook(String favBook) {
        this.favBook = favBook;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageContentId() {
        return pageContentId;
    }

    public String getNovelSerialStatus(){
        return novelSerialStatus;
    }

    public String getFavBookName() {
        return favBookName;
    }

    public String getFavBook() {
        return favBook;
    }

    public void setPageContentLabel(String pageContentLabel) {
        this.pageContentLabel = pageContentLabel;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPageContentCategory() {
        return pageContentCategory;
    }

    public void setPageContentId(String pageContentId) {
        this.pageContentId = pageContentId;
    }

    @Override
    public String toString() {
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

    /**
     * Sets the six page and reader fields; favBookName, authorName and novelSerialStatus stay null
     * until their setters run.
     */
    public AdExtraData(String sex, String favBook, String pageTitle, String pageContentId, String pageContentCategory, String pageContentLabel) {
        this.sex = sex;
        this.favBook = favBook;
        this.pageTitle = pageTitle;
        this.pageContentId = pageContentId;
        this.pageContentCategory = pageContentCategory;
        this.pageContentLabel = pageContentLabel;
    }

    /**
     * Leaves every field null, so each getter returns null until its setter is called.
     */
    public AdExtraData() {
    }
}

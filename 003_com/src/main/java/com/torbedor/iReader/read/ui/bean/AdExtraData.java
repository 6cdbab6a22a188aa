/*
 * Holds nine string values about a reader and the page being shown. Six of them can be set through
 * the constructor, and every one can be set or read through its own setter and getter. Nothing is
 * validated. The only conversion is in the serial-status setter, which turns a boolean into a
 * string flag.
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
     * Kept as a string flag rather than a boolean. It stays null until setNovelSerialStatus runs,
     * so a read before that returns null, not "0".
     */
    private String novelSerialStatus;

    /**
     * Leaves all nine fields null, so each one has to be filled through its setter.
     */
    public AdExtraData() {
    }

    /**
     * Fills only six fields. favBookName, authorName and novelSerialStatus stay null until their
     * setters are called, so code reading them right after this constructor gets null.
     */
    public AdExtraData(String sex, String favBook, String pageTitle, String pageContentId, String pageContentCategory, String pageContentLabel) {
        this.sex = sex;
        this.favBook = favBook;
        this.pageTitle = pageTitle;
        this.pageContentId = pageContentId;
        this.pageContentCategory = pageContentCategory;
        this.pageContentLabel = pageContentLabel;
    }

    public String getFavBookName() {
        return favBookName;
    }

    public String getPageContentCategory() {
        return pageContentCategory;
    }

    public String getPageContentLabel() {
        return pageContentLabel;
    }

    public String getPageContentId() {
        return pageContentId;
    }

    public String getNovelSerialStatus() {

        return novelSerialStatus;
    }

    public String getSex() {
        return sex;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getFavBook() {
        return favBook;
    }

    public void setFavBookName(String favBookName) {
        this.favBookName = favBookName;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * Maps the boolean onto the string flag: true stores "1" and false stores "0". After one call,
     * getNovelSerialStatus returns one of those two strings and never null again.
     */
    public void setNovelSerialStatus(boolean completed) {
        if (completed){
            this.novelSerialStatus = "1";
        }else {
            this.novelSerialStatus = "0";
        }
    }

    public void setPageContentId(String pageContentId) {
        this.pageContentId = pageContentId;
    }

    public void setPageContentLabel(String pageContentLabel) {
        this.pageContentLabel = pageContentLabel;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setPageContentCategory(String pageContentCategory) {
        this.pageContentCategory = pageContentCategory;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setFavBook(String favBook) {
        this.favBook = favBook;
    }

    /**
     * Prints all nine fields in declaration order. A null field shows as the word null inside
     * quotes, for example sex='null', which an empty string would not.
     */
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
}

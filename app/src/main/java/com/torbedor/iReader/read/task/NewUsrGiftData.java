/*
 * Holds the new-user cash gift the server offers as a mutable bean with one plain getter and
 * setter per field. NewUserGiftDialog reads the two cash amounts for its text and the jump URL for
 * its receive button. A field never set keeps the Java default: null, 0, 0.0 or false. toString
 * prints every field except bookStoreIsShow.
 */
package com.torbedor.iReader.read.task;

/**
 * The new-user cash gift the server offers: where it shows, its cash amounts, where it leads and
 * after which chapter.
 */
public class NewUsrGiftData {
    private String showPosition;
    /**
     * NewUserGiftDialog drops a trailing ".0" from a whole amount, so 5.0 shows as "5" while 5.5
     * stays "5.5"; monthMaxCash is shown the same way.
     */
    private double maxCash;
    private double monthMaxCash;
    /**
     * The dialog's receive button dismisses the dialog, then hands this value to UrlLauncher.open.
     */
    private String jumpUrl;
    private int chapterNum;
    private boolean bookStoreIsShow;
    private boolean show;

    public String getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(String showPosition) {
        this.showPosition = showPosition;
    }

    public double getMaxCash() {
        return maxCash;
    }

    public void setMaxCash(double maxCash) {
        this.maxCash = maxCash;
    }

    public double getMonthMaxCash() {
        return monthMaxCash;
    }

    public void setMonthMaxCash(double monthMaxCash) {
        this.monthMaxCash = monthMaxCash;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public boolean isBookStoreIsShow() {
        return bookStoreIsShow;
    }

    public void setBookStoreIsShow(boolean bookStoreIsShow) {
        this.bookStoreIsShow = bookStoreIsShow;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public String toString() {
        // String fields are printed inside single quotes, so an unset one prints as 'null'.
        return "NewUsrGiftData{showPosition='" + showPosition + "', maxCash=" + maxCash + ", monthMaxCash=" + monthMaxCash
                + ", jumpUrl='" + jumpUrl + "', chapterNum=" + chapterNum + ", show=" + show + "}";
    }
}

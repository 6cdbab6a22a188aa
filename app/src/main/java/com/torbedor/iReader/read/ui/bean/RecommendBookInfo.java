package com.torbedor.iReader.read.ui.bean;

/** One recommended book: its store id, name, cover, link, rating and the coins reading it earns. */
public class RecommendBookInfo {
    private String id;
    private String bookName;
    private String picUrl;
    private String url;
    private float bookRating;
    private int coinNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The store id as a number (0 when it is not one). */
    public int getBookId() {
        try {
            return id == null ? 0 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getBookRating() {
        return bookRating;
    }

    public void setBookRating(float bookRating) {
        this.bookRating = bookRating;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }
}

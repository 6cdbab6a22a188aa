/*
 * Reads one recommended book from a backend JSON object; each field accepts either of two key
 * names.
 */
package com.torbedor.iReader.read.chapter;

import org.json.JSONObject;

/** A book recommended at a chapter's end: the first book of the backend's recommendation list. */
public class ChapterRecommendBean {

    public int bookId;
    public String bookName;
    public String author;
    public String picUrl;
    public String description;

    /**
     * Each field tries its first key and then the alternate one: {"id":12,"name":"X"} gives bookId
     * 12 and bookName "X". A null object gives an empty bean with bookId 0.
     */
    public static ChapterRecommendBean parse(JSONObject book) {
        ChapterRecommendBean bean = new ChapterRecommendBean();
        if (book != null) {
            bean.bookId = book.optInt("bookId", book.optInt("id"));
            bean.bookName = book.optString("bookName", book.optString("name"));
            bean.author = book.optString("author");
            bean.picUrl = book.optString("picUrl", book.optString("pic"));
            bean.description = book.optString("description", book.optString("desc"));
        }
        return bean;
    }

    /**
     * A missing name comes back from optString as "", so it fails this check, as does a null
     * input.
     */
    public boolean getHasBook() {
        return bookId > 0 && bookName != null && !bookName.isEmpty();
    }
}

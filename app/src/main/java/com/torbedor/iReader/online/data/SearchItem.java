package com.torbedor.iReader.online.data;

/** One hit of a store search: a book of the store or a published book. */
public class SearchItem {
    public int bookId;
    public String bookName;
    public String author;
    public String picUrl;
    public String description;
}

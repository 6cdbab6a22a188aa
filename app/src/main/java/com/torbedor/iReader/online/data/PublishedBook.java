package com.torbedor.iReader.online.data;

/** A published (paper) book found by search (data_type 2). */
public class PublishedBook extends SearchItem {
    public String isbn;
    public String publisher;
    public String score;
}

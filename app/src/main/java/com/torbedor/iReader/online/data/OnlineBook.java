package com.torbedor.iReader.online.data;

/** A store book found by search (data_type 0). */
public class OnlineBook extends SearchItem {
    /** The name of the book's file. */
    public String fileName;
    public String[] tags;
}

/*
 * Wraps a list of subscribed books; getBooks hands back the list itself, so callers fill and
 * change it in place.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of subscribed books.
 */
public class SubscribeBookList {
    private final List<SubscribeBookItem> books = new ArrayList<>();

    public List<SubscribeBookItem> getBooks() {
        return books;
    }

    public int getSize() {
        return books.size();
    }
}

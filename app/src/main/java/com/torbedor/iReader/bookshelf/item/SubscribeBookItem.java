package com.torbedor.iReader.bookshelf.item;

/**
 * A book whose chapter updates the user subscribed to; status 1 = subscribed.
 */
public class SubscribeBookItem {
    public int bookId;
    public int status;

    public int getBookId() {
        return bookId;
    }
}

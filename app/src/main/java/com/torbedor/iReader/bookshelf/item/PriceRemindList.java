package com.torbedor.iReader.bookshelf.item;

import java.util.List;

/**
 * The server's price-drop answer: the books and its message.
 */
public class PriceRemindList {
    public List<PriceRemindBook> bookLists;
    public String msg;
}

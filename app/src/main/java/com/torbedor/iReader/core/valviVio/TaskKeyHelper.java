package com.torbedor.iReader.core.valviVio;

/** The keys under which a book's order and auto-order tasks stand in the download queue. */
public class TaskKeyHelper {

    public static String getOrderKey(String bookId) {
        return "order_" + bookId;
    }

    public static String getAutoOrderKey(String bookId) {
        return "auto_order_" + bookId;
    }
}

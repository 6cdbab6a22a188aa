package com.torbedor.iReader.read.ui;

import java.util.HashMap;
import java.util.Map;

/** The unread notices of a book, shown as a red dot on the read menu's "more" item while above zero. */
class RedPointCounter {
    private static final Map<String, Integer> COUNTS = new HashMap<>();

    static synchronized int getCount(String bookId) {
        Integer count = COUNTS.get(bookId);
        return count == null ? 0 : count;
    }
}

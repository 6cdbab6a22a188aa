package com.torbedor.iReader.read.ui;

import java.util.HashMap;
import java.util.Map;

/** Values kept for the open book's reading session only; cleared when the book is closed. */
public class ReadSessionCache {

    private static final Map<String, Object> sValues = new HashMap<>();



    public static synchronized void clear() {
        sValues.clear();
    }
}

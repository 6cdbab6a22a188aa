package com.torbedor.iReader.read.ui;

import java.util.HashMap;
import java.util.Map;

/** The reading screen's state that outlives one view (flags by name); cleared on the book's close. */
public class ReaderStateHolder {

    private static final ReaderStateHolder INSTANCE = new ReaderStateHolder();
    private final Map<String, Boolean> mFlags = new HashMap<>();

    public static ReaderStateHolder getInstance() {
        return INSTANCE;
    }



    public synchronized void clear() {
        mFlags.clear();
    }
}

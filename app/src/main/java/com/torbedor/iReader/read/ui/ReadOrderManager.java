package com.torbedor.iReader.read.ui;

import android.util.SparseBooleanArray;

/** Whether the reader buys the next chapters of a book on its own (auto-order), as set while reading. */
public class ReadOrderManager {
    private static volatile ReadOrderManager sInstance;
    private final SparseBooleanArray states = new SparseBooleanArray();

    public static ReadOrderManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadOrderManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadOrderManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setOrderState(int bookId, boolean autoOrder) {
        states.put(bookId, autoOrder);
    }

    /** Whether the state of the book was set. */
    public synchronized boolean contains(int bookId) {
        return states.indexOfKey(bookId) >= 0;
    }

    public synchronized boolean isAutoOrder(int bookId) {
        return states.get(bookId, false);
    }
}

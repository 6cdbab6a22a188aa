/*
 * Loads a book's highlights from DBAdapter's old-highlight query, by the book's mID, into a list,
 * and hands them out one at a time by id.
 */
package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

/**
 * 管理旧库数据
 */
public class OldHighLightHolder {
    private ArrayList<BookHighLight> highLights;
    private BookItem                 bookItem;

    public OldHighLightHolder(BookItem bookItem) {
        this.bookItem = bookItem;
        loadHighLights();
    }

    public void loadHighLights() {
        highLights = DBAdapter.getInstance().queryOldHighLightList(bookItem.mID);
    }

    /**
     * 取出并从列表里移除
     */
    public BookHighLight takeById(long id) {
        if (highLights == null) return null;
        // Linear scan; only the first highlight with the id is removed, and returning right after
        // the remove means no shifted element is skipped.
        for (int i = 0; i < highLights.size(); i++) {
            BookHighLight highLight = highLights.get(i);
            if (highLight.id == id) {
                highLights.remove(i);
                return highLight;
            }
        }
        return null;
    }

}

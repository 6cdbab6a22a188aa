package com.torbedor.iReader.idea.bean;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

/** The highlights and notes of one paragraph of a chapter, as HighLightIndex keeps them. */
public class IdeaItem2 {
    private final ArrayList<BookHighLight> highLights = new ArrayList<>();

    public void add(BookHighLight highLight) {
        highLights.add(highLight);
    }

    public void delete(BookHighLight highLight) {
        delete(highLight.id);
    }

    public void delete(long id) {
        for (int i = highLights.size() - 1; i >= 0; i--) {
            if (highLights.get(i).id == id) {
                highLights.remove(i);
            }
        }
    }

    public BookHighLight findById(long id) {
        for (BookHighLight h : highLights) {
            if (h.id == id) {
                return h;
            }
        }
        return null;
    }

    public BookHighLight findByUnique(BookItem bookItem, String unique) {
        for (BookHighLight h : highLights) {
            if (unique != null && unique.equals(h.unique) && (bookItem == null || h.bookId == bookItem.mID)) {
                return h;
            }
        }
        return null;
    }

    /** The highlighted text of the paragraph (the first highlight's). */
    public String getText() {
        return highLights.isEmpty() ? null : highLights.get(0).summary;
    }

    /** How many of the paragraph's highlights carry a note. */
    public int getCount() {
        int count = 0;
        for (BookHighLight h : highLights) {
            if (!TextUtils.isEmpty(h.remark)) {
                count++;
            }
        }
        return count;
    }

    /** How many highlights the paragraph has. */
    public int getSize() {
        return highLights.size();
    }

    public ArrayList<BookHighLight> getHighLights() {
        return highLights;
    }
}

/*
 * Keeps a book's highlights in memory in a two-level map, chapter id then paragraph id, with each
 * leaf an IdeaItem2 that holds the highlights of one paragraph. The constructor loads the map from
 * DBAdapter for the book's mID. After that, add, delete and the find methods work on this
 * in-memory copy, and clear drops it until load or add runs again. Lookups by chapter and
 * paragraph touch one bucket, while lookups and deletes by id scan every paragraph.
 */
package com.torbedor.iReader.idea.bean;

import android.annotation.SuppressLint;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.HashMap;

/**
 * 按章节、段落索引的本地标注
 */
public class HighLightIndex {

    /**
     * Null after clear and before any data; every method checks it before use, and add creates it
     * on demand.
     */
    private HashMap<Integer, HashMap<Double, IdeaItem2>> /*章节 - 段落*/ highLightsByChapter;
    private BookItem                                                 bookItem;


    public HighLightIndex(BookItem bookItem) {
        this.bookItem = bookItem;
        load();
    }

    public IdeaItem2 getParagraph(int chapter, Double paragraph) {
        if (null == highLightsByChapter) {
            return null;
        }
        HashMap<Double, IdeaItem2> paragraphs = highLightsByChapter.get(chapter);
        if (paragraphs == null) {
            return null;
        }
        // The paragraph argument is unboxed here, so it must not be null.
        return paragraphs.get(paragraph.doubleValue());
    }

    public void clear() {
        highLightsByChapter = null;
    }

    public void load() {
        highLightsByChapter = DBAdapter.getInstance().queryHighLightMap(bookItem.mID);
    }

    private boolean isIdeaValid(BookHighLight highLight) {
        // Highlights without an idea, or whose idea has chapter id 0, are never indexed or deleted
        // by object.
        return highLight != null && highLight.mIdea != null && highLight.mIdea.chapterId != 0;
    }

    @SuppressLint("UseSparseArrays")
    public void add(BookHighLight highLight) {
        if (!isIdeaValid(highLight)) {
            return;
        }
        // Removes this id from every paragraph first, so a highlight whose chapter or paragraph
        // changed does not stay indexed under its old key.
        delete(highLight.id);
        if (highLightsByChapter == null) {
            highLightsByChapter = new HashMap<>();
        }
        HashMap<Double, IdeaItem2> paragraphs = highLightsByChapter.get(highLight.mIdea.chapterId);
        if (paragraphs == null) {
            paragraphs = new HashMap<>();
            highLightsByChapter.put(highLight.mIdea.chapterId, paragraphs);
        }
        IdeaItem2 paragraph = paragraphs.get(highLight.mIdea.paragraphId);
        if (paragraph == null) {
            paragraphs.put(highLight.mIdea.paragraphId, paragraph = new IdeaItem2());
        }
        paragraph.add(highLight);
    }

    public void delete(BookHighLight highLight) {
        if (!isIdeaValid(highLight)) {
            return;
        }
        if (highLightsByChapter == null) return;
        HashMap<Double, IdeaItem2> paragraphs = highLightsByChapter.get(highLight.mIdea.chapterId);
        if (paragraphs == null) return;
        IdeaItem2 paragraph = paragraphs.get(highLight.mIdea.paragraphId);
        if (paragraph == null) return;
        paragraph.delete(highLight);
    }

    public void delete(long serverId) {
        if (highLightsByChapter == null) return;
        // Scans all chapters and paragraphs; emptied buckets stay in the maps.
        for (HashMap<Double, IdeaItem2> paragraphs : highLightsByChapter.values()) {
            if (paragraphs == null) continue;
            for (IdeaItem2 paragraph : paragraphs.values()) {
                if (paragraph == null) continue;
                paragraph.delete(serverId);
            }
        }
    }

    public BookHighLight findById(long serverId) {
        if (highLightsByChapter == null) return null;
        for (HashMap<Double, IdeaItem2> paragraphs : highLightsByChapter.values()) {
            if (paragraphs == null) continue;
            for (IdeaItem2 paragraph : paragraphs.values()) {
                if (paragraph == null) continue;
                BookHighLight item = paragraph.findById(serverId);
                // Returns the first match in HashMap iteration order.
                if (item != null) return item;
            }
        }
        return null;
    }

    public BookHighLight findHighLight(int chapterId, Double paragraphId, String unique) {
        if (highLightsByChapter == null) return null;
        HashMap<Double, IdeaItem2> paragraphs = highLightsByChapter.get(chapterId);
        if (paragraphs == null) return null;
        IdeaItem2 paragraph = paragraphs.get(paragraphId);
        if (paragraph == null) return null;
        // Only the one paragraph bucket is searched; matching by the unique string is left to
        // IdeaItem2, which also gets this book.
        return paragraph.findByUnique(bookItem, unique);
    }


}

package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.HighLightIndex;
import com.torbedor.iReader.idea.bean.IdeaBeanBase;
import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The ideas of a book's paragraphs: which paragraphs of a chapter carry notes, the notes at a
 * paragraph, and the count changes of public notes waiting to be sent.
 */
public class IdeaSyncManager {

    /** Public notes added (+1) or removed (-1) per chapter, until they are sent. */
    public static class Store {
        private final HashMap<Integer, Integer> pending = new HashMap<>();

        public synchronized void markUploadPending(int chapterId, int groupId, boolean isAdd) {
            Integer n = pending.get(chapterId);
            pending.put(chapterId, (n == null ? 0 : n) + (isAdd ? 1 : -1));
        }

        public synchronized int getPending(int chapterId) {
            Integer n = pending.get(chapterId);
            return n == null ? 0 : n;
        }

        synchronized void clear() {
            pending.clear();
        }
    }

    private final BookItem bookItem;
    private final TreeSet<String> ideaUniques;
    private final Store store = new Store();
    private HighLightIndex highLightIndex;
    private boolean syncing = true;

    public IdeaSyncManager(BookItem bookItem, TreeSet<String> ideaUniques) {
        this.bookItem = bookItem;
        this.ideaUniques = ideaUniques;
    }

    public void bindHighLightIndex(HighLightIndex index) {
        highLightIndex = index;
    }

    public Store getStore() {
        return store;
    }

    public void setSyncing(boolean enable) {
        syncing = enable;
    }

    /** The pending changes are taken as sent. */
    public void flushPending() {
        if (syncing) {
            store.clear();
        }
    }

    /** The paragraphs of the chapter that carry highlights, for the callback. */
    public void requestIds(int chapterId, IdeaManager.IdIdeaCallback callback) {
        if (callback == null) {
            return;
        }
        new IdeaNetworkSync(bookItem).fetchIdeas(store, chapterId, false, callback, true);
    }

    /** The notes at the paragraph, the current highlight's first. */
    public ArrayList<IdeaBeanBase> findIdeasAt(int chapterId, double percent, BookHighLight current) {
        ArrayList<IdeaBeanBase> ideas = new ArrayList<>();
        IdeaItem2 item = highLightIndex == null ? null : highLightIndex.getParagraph(chapterId, percent);
        if (current != null && !TextUtils.isEmpty(current.remark)) {
            ideas.add(current);
        }
        if (item != null) {
            for (BookHighLight h : item.getHighLights()) {
                if (!TextUtils.isEmpty(h.remark) && (current == null || h.id != current.id)) {
                    ideas.add(h);
                }
            }
        }
        return ideas;
    }

    public int countIdeasAt(int chapterId, double percent, BookHighLight current) {
        return findIdeasAt(chapterId, percent, current).size();
    }

    /** Puts the highlight in its paragraph and hands the paragraph's notes on. */
    public void addHighLight(int chapterId, double paragraph, BookHighLight highLight, int pos, int len, String text,
                             IdeaManager.IdeaListCallback callback) {
        if (highLightIndex != null) {
            highLightIndex.add(highLight);
        }
        if (highLight.unique != null) {
            ideaUniques.add(highLight.unique);
        }
        if (callback != null) {
            callback.onIdeasLoaded(true, findIdeasAt(chapterId, paragraph, highLight), chapterId, pos + len, false);
        }
    }

    public void destroy() {
        store.clear();
        highLightIndex = null;
    }
}

package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.dj.qinxian.db2.NoteDao;
import com.dj.qinxian.db2.ServerIdeaNumDao;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.HighLightIndex;
import com.torbedor.iReader.idea.bean.HighLightPosition;
import com.torbedor.iReader.idea.bean.IdeaBeanBase;
import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ideas of a book's paragraphs: the user's own notes at a paragraph (from the highlight index),
 * how many public notes other readers left there (as the idea server last told, kept in idea.db),
 * and the paragraphs whose public notes changed and wait to be sent.
 */
public class IdeaSyncManager {

    /** The server's counts of the book's chapters and the paragraphs marked for sending. */
    public static class Store {
        private final int bookId;
        /** chapter -> paragraph -> other readers' public notes. */
        private final ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> counts = new ConcurrentHashMap<>();

        Store(int bookId) {
            this.bookId = bookId;
        }

        /** The paragraph's public notes changed (added or removed): its chapter is sent at the next sync. */
        public void markUploadPending(int chapterId, int groupId, boolean isAdd) {
            ParagraphIdeaBean mark = new ParagraphIdeaBean();
            mark.bookId = bookId;
            mark.chapterId = chapterId;
            mark.paragraphId = groupId;
            NoteDao.getInstance().insert(mark);
        }

        /** The chapters whose notes wait to be sent. */
        public ArrayList<Integer> getPendingChapters() {
            return NoteDao.getInstance().queryChapters(bookId);
        }

        public void clearPending(ArrayList<Integer> chapters) {
            for (Integer chapter : chapters) {
                ParagraphIdeaBean mark = new ParagraphIdeaBean();
                mark.bookId = bookId;
                mark.chapterId = chapter;
                NoteDao.getInstance().delete(mark);
            }
        }

        public boolean isLoaded(int chapterId) {
            return counts.containsKey(chapterId);
        }

        /** Takes the chapters' counts kept in idea.db; returns the chapters that had some. */
        public ArrayList<Integer> load(Integer... chapters) {
            ArrayList<Integer> loaded = new ArrayList<>();
            ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> map = ServerIdeaNumDao.getInstance().query(bookId, false, chapters);
            if (map != null) {
                counts.putAll(map);
                loaded.addAll(map.keySet());
            }
            return loaded;
        }

        /** The server's answer for the chapters: kept here and in idea.db (a chapter without notes as empty). */
        public void setCounts(ArrayList<Integer> chapters, ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> answer) {
            if (chapters.isEmpty()) {
                return;
            }
            ServerIdeaNumDao.getInstance().delete(bookId, false, chapters.toArray(new Integer[0]));
            ArrayList<HighLightPosition> rows = new ArrayList<>();
            for (Integer chapter : chapters) {
                ConcurrentHashMap<Double, Integer> paragraphs = answer.get(chapter);
                if (paragraphs == null) {
                    paragraphs = new ConcurrentHashMap<>();
                }
                counts.put(chapter, paragraphs);
                for (java.util.Map.Entry<Double, Integer> e : paragraphs.entrySet()) {
                    HighLightPosition row = new HighLightPosition();
                    row.highLightType = bookId;
                    row.startOffset = chapter;
                    row.paragraphId = e.getKey();
                    row.endOffset = e.getValue();
                    row.selected = false;
                    rows.add(row);
                }
            }
            for (HighLightPosition row : rows) {
                ServerIdeaNumDao.getInstance().insert(row);
            }
        }

        /** Other readers' public notes at the paragraph. */
        public int getCount(int chapterId, double paragraph) {
            ConcurrentHashMap<Double, Integer> paragraphs = counts.get(chapterId);
            Integer n = paragraphs == null ? null : paragraphs.get(paragraph);
            return n == null ? 0 : n;
        }

        void clear() {
            counts.clear();
        }
    }

    private final BookItem bookItem;
    private final TreeSet<String> ideaUniques;
    private final Store store;
    private HighLightIndex highLightIndex;
    private boolean syncing;

    public IdeaSyncManager(BookItem bookItem, TreeSet<String> ideaUniques) {
        this.bookItem = bookItem;
        this.ideaUniques = ideaUniques;
        store = new Store(bookItem.mBookID);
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

    /** Sends the notes that wait, without asking for counts. */
    public void flushPending() {
        if (!syncing) {
            return;
        }
        IdeaNetworkSync sync = new IdeaNetworkSync(bookItem);
        sync.setSyncing(true);
        sync.fetchIdeas(store, IdeaNetworkSync.TYPE_ALL, false, null, false);
    }

    /** The counts idea.db keeps for the chapter and those beside it, for the callback (which of them had counts). */
    public void requestIds(int chapterId, IdeaManager.IdIdeaCallback callback) {
        ArrayList<Integer> loaded = store.load(chapterId - 1, chapterId, chapterId + 1);
        if (callback != null && !loaded.isEmpty()) {
            callback.onIdsLoaded(false, loaded);
        }
    }

    /** The user's notes at the paragraph, the current highlight's first. */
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

    /** The user's notes at the paragraph and the public notes other readers left there. */
    public int countIdeasAt(int chapterId, double percent, BookHighLight current) {
        return findIdeasAt(chapterId, percent, current).size() + store.getCount(chapterId, percent);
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

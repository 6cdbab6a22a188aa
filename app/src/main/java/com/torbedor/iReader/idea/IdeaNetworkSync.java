package com.torbedor.iReader.idea;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Brings the notes of a book's chapters to the reader: the chapter's paragraphs with notes, as
 * the sync store knows them. The app names no idea server, so the notes are the book's own.
 */
public class IdeaNetworkSync {
    /** All chapters. */
    public static final int TYPE_ALL = -1;

    private BookItem bookItem;
    private boolean syncing = true;

    public IdeaNetworkSync(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /** Hands the chapter's paragraphs with notes to the callback (none for TYPE_ALL). */
    public void fetchIdeas(IdeaSyncManager.Store store, int chapterId, boolean force, IdeaManager.IdIdeaCallback callback,
                           boolean fromCache) {
        if (!syncing || bookItem == null || callback == null || chapterId == TYPE_ALL) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        HashMap<Double, IdeaItem2> paragraphs = DBAdapter.getInstance().queryHighLightMap(bookItem.mID).get(chapterId);
        if (paragraphs != null) {
            for (Double p : paragraphs.keySet()) {
                ids.add(p.intValue());
            }
        }
        callback.onIdsLoaded(fromCache, ids);
    }

    public void setSyncing(boolean enable) {
        syncing = enable;
    }

    public void destroy(int type) {
        syncing = false;
        bookItem = null;
    }
}

/*
 * Merges two sources into one list. Ideas from the percent store come first, when a store is set;
 * then come highlights, read from the database afresh on each call and filtered here.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.IdeaBeanBase;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaStore;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Finds a book's ideas in a range of a chapter: those placed by percent and the notes on
 * highlights whose paragraph lies in the range. A unique in the excluded set is left out.
 */
public class IdeaQuery {
    private final BookItem bookItem;
    private final TreeSet<String> excludedUniques;
    private PercentIdeaStore percentStore;

    public IdeaQuery(BookItem bookItem, TreeSet<String> excludedUniques) {
        this.bookItem = bookItem;
        this.excludedUniques = excludedUniques;
    }

    public void setPercentStore(PercentIdeaStore percentStore) {
        this.percentStore = percentStore;
    }

    /**
     * The bounds come as end, then start. Both are inclusive for highlights: start 3 and end 5
     * take paragraphs 3, 4 and 5. A highlight without an idea or with an empty remark is skipped.
     */
    public ArrayList<IdeaBeanBase> queryRange(int chapterId, double end, double start) {
        ArrayList<IdeaBeanBase> ideas = new ArrayList<>();
        if (percentStore != null) {
            for (PercentIdeaBean bean : percentStore.query(chapterId, start, end)) {
                if (!isExcluded(bean.unique)) {
                    ideas.add(bean);
                }
            }
        }
        for (BookHighLight h : DBAdapter.getInstance().queryHighLightList(bookItem.mID)) {
            if (h.mIdea != null && h.mIdea.chapterId == chapterId && h.mIdea.paragraphId >= start
                    && h.mIdea.paragraphId <= end && !TextUtils.isEmpty(h.remark) && !isExcluded(h.unique)) {
                ideas.add(h);
            }
        }
        return ideas;
    }

    /**
     * A null unique, or no excluded set at all, never excludes.
     */
    private boolean isExcluded(String unique) {
        return unique != null && excludedUniques != null && excludedUniques.contains(unique);
    }
}

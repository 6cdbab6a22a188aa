package com.torbedor.iReader.idea.bean;

import com.dj.qinxian.db2.PercentIdeaDao;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;

/** A book's ideas placed by percent of a chapter (the percentIdea table), counted by chapter and percent. */
public class PercentIdeaStore {

    /** The ideas at one percent: all of them, and those of other types than 2. */
    public static class IdeaCount {
        public int totalCount;
        public int otherTypeCount;
    }

    private final BookItem bookItem;
    private HashMap<Integer, HashMap<Double, IdeaCount>> counts;

    public PercentIdeaStore(BookItem bookItem) {
        this.bookItem = bookItem;
        load();
    }

    public void load() {
        counts = PercentIdeaDao.getInstance().countNotesByChapter(bookItem.mID);
    }

    public void clear() {
        counts = null;
    }

    public void add(PercentIdeaBean bean) {
        bean.bookId = bookItem.mID;
        long id = PercentIdeaDao.getInstance().insert(bean);
        if (id > 0) {
            bean.id = id;
        }
        load();
    }

    /** Saves the changed idea; a flag other than 0 also counts anew. */
    public void update(PercentIdeaBean bean, int flag) {
        PercentIdeaDao.getInstance().update(bean);
        if (flag != 0) {
            load();
        }
    }

    public void delete(PercentIdeaBean bean) {
        PercentIdeaDao.getInstance().delete(bean);
        load();
    }

    /** The count at the chapter's percent, null when there is none. */
    public IdeaCount getCount(int chapterId, double percent) {
        HashMap<Double, IdeaCount> chapter = counts == null ? null : counts.get(chapterId);
        return chapter == null ? null : chapter.get(percent);
    }

    /** The ideas of the chapter between the two percents. */
    public ArrayList<PercentIdeaBean> query(int chapterId, double start, double end) {
        return PercentIdeaDao.getInstance().queryByChapterAndPercent(bookItem.mID, chapterId, start, end);
    }
}

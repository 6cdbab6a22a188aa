/*
 * Each idea is written to the table that matches its runtime type, and notify then posts the
 * outcome to the main-thread handler. A highlight is updated in place when it has an id and the
 * update succeeds; otherwise it is inserted, and its paragraph row is written afterwards with that
 * id. A percent idea is always inserted. Apart from this, chapter comment results are kept in
 * memory for the reading view's comment count.
 */
package com.torbedor.iReader.idea;

import android.util.SparseArray;

import com.dj.qinxian.comment.CommentResult;
import com.dj.qinxian.db2.ParagraphIdeaDao;
import com.dj.qinxian.db2.PercentIdeaDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.view.ReadView;

/**
 * Keeps a book's ideas in its database: a highlight in the highlight table with its paragraph row,
 * an idea placed by percent in the percentIdea table. The callback hears of it on the main thread.
 */
public class IdeaStore {

    /** Told when a save or delete is done. */
    public static class Callback {
        public void onSuccess() {
        }

        public void onFail() {
        }
    }

    private final BookItem bookItem;
    /** The comments of the book's chapters, by chapter. */
    private final SparseArray<CommentResult> comments = new SparseArray<>();

    public IdeaStore(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    public void save(BookHighLight highLight, Callback callback) {
        // The cast only selects the overload that takes a LocalIdeaBean.
        save((LocalIdeaBean) highLight, callback);
    }

    public void save(LocalIdeaBean bean, Callback callback) {
        boolean ok;
        // bookId is set before any write, for every kind of bean, including one of a kind that is
        // then rejected.
        bean.bookId = bookItem.mID;
        if (bean instanceof BookHighLight) {
            BookHighLight h = (BookHighLight) bean;
            // A failed update of a highlight with a positive id falls through to an insert, which
            // gives the highlight a new id.
            if (h.id > 0 && DBAdapter.getInstance().updateHighLight(h)) {
                ok = true;
            } else {
                h.id = DBAdapter.getInstance().insertHighLight(h);
                ok = h.id > 0;
            }
            // The paragraph row points at the highlight through notesId, so it is written only
            // once the highlight has an id; the row's insert does not change ok.
            if (ok && h.mIdea != null) {
                h.mIdea.notesId = h.id;
                h.mIdea.bookId = (int) bookItem.mID;
                ParagraphIdeaDao.getInstance().insert(h.mIdea);
            }
        } else if (bean instanceof PercentIdeaBean) {
            long id = PercentIdeaDao.getInstance().insert((PercentIdeaBean) bean);
            // The bean keeps its old id when the insert returns 0 or less.
            if (id > 0) {
                bean.id = id;
            }
            ok = id > 0;
        } else {
            ok = false;
        }
        notify(callback, ok);
    }

    public void delete(LocalIdeaBean bean, Callback callback) {
        boolean ok;
        if (bean instanceof BookHighLight) {
            ok = DBAdapter.getInstance().deleteHighLightById(bean.id);
            // The paragraph row is deleted whatever the highlight delete returned.
            if (((BookHighLight) bean).mIdea != null) {
                ParagraphIdeaDao.getInstance().delete(((BookHighLight) bean).mIdea);
            }
        } else if (bean instanceof PercentIdeaBean) {
            // A result of 0 still counts as success; only a negative result fails.
            ok = PercentIdeaDao.getInstance().delete((PercentIdeaBean) bean) >= 0;
        } else {
            ok = false;
        }
        notify(callback, ok);
    }

    // ---- chapter comments ----

    public void setComment(int chapterId, CommentResult result) {
        // A null result keeps the chapter's earlier comments.
        if (result != null) {
            comments.put(chapterId, result);
        }
    }

    public void removeComment(int chapterId, String commentId) {
        CommentResult result = comments.get(chapterId);
        if (result != null) {
            result.remove(commentId);
        }
    }

    public int getCommentNum(int chapterId) {
        CommentResult result = comments.get(chapterId);
        // A chapter without a stored result counts 0.
        return result == null ? 0 : result.total;
    }

    /** The chapter's comment view shows the count kept. */
    public void refreshComment(int chapterId, ReadView view) {
        // Only a view that shows this chapter is updated; a null view or a view of another chapter
        // is left alone.
        if (view != null && view.getChapterId() == chapterId) {
            view.setCommentNum(getCommentNum(chapterId));
        }
    }

    private static void notify(Callback callback, boolean ok) {
        // Without a callback nothing is posted. Otherwise the outcome arrives later on the
        // handler, after save or delete has returned.
        if (callback == null) {
            return;
        }
        IreaderApplication.getInstance().getHandler().post(() -> {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        });
    }
}

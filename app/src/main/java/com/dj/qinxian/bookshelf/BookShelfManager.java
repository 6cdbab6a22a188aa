package com.dj.qinxian.bookshelf;

import com.dj.guaman.cloud.CloudBookDb;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.Collections;

/**
 * What the shelf knows of its cloud copy: when the cloud books last changed, so that a sync asks
 * only for what changed since; a cloud book that changed its id (to its serialized form).
 */
public class BookShelfManager {
    private static final BookShelfManager INSTANCE = new BookShelfManager();

    public static BookShelfManager getInstance() {
        return INSTANCE;
    }

    /** The newest change time (seconds) among the stored cloud books, 0 when none. */
    public long getLastSyncTime() {
        CloudBookDb db = CloudBookDb.getInstance();
        db.execSQL(CloudBookDb.getSQLCreateBookList());
        return db.getLatestUpdateTime();
    }

    /** The book stored as oldBookId, on the shelf and in the cloud list, is now book (id and file). */
    public void updateBookId(int oldBookId, CloudBook book) {
        BookItem item = DBAdapter.getInstance().queryBookID(oldBookId);
        if (item != null) {
            item.mBookID = book.mBookId;
            item.mFile = book.getFilePath();
            DBAdapter.getInstance().updateBook(item);
        }
        CloudBookDb db = CloudBookDb.getInstance();
        db.execSQL("delete from " + CloudBookDb.getTableName() + " where bookid=?", new Object[]{oldBookId});
        db.saveBooks(Collections.singletonList(book));
    }
}

package com.dj.qinxian.cloudbook;

import com.dj.guaman.cloud.CloudBookDb;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The books of the user's cloud shelf, kept in cloud.db (CloudBookDb), with the hidden ones left
 * out: all of them by name, those on or off the local shelf, those read here, those found by a
 * word. The list is read once and kept until a sync changes it.
 */
public class BookStore {
    private static final BookStore INSTANCE = new BookStore();

    private List<CloudBook> mBooks;

    public static BookStore getInstance() {
        return INSTANCE;
    }

    private synchronized List<CloudBook> books() {
        if (mBooks == null) {
            CloudBookDb db = CloudBookDb.getInstance();
            db.execSQL(CloudBookDb.getSQLCreateBookList());
            List<CloudBook> books = db.getBooksOrderedByPinyin();
            mBooks = books == null ? Collections.<CloudBook>emptyList() : books;
        }
        return mBooks;
    }

    /** Drops the kept list; the next read takes the stored books again. */
    public synchronized void resetSync() {
        mBooks = null;
    }

    public void saveBooks(List<CloudBook> books) {
        CloudBookDb db = CloudBookDb.getInstance();
        db.execSQL(CloudBookDb.getSQLCreateBookList());
        db.saveBooks(books);
        resetSync();
    }

    public List<CloudBook> getAllBooks() {
        return new ArrayList<>(books());
    }

    public int getBookCount() {
        return books().size();
    }

    /** The books on the local shelf (inShelf) or not on it. */
    public List<CloudBook> getBooks(boolean inShelf) {
        List<CloudBook> out = new ArrayList<>();
        for (CloudBook book : books()) {
            book.mIsInBookShelf = DBAdapter.getInstance().queryBookID(book.mBookId) != null;
            if (book.mIsInBookShelf == inShelf) {
                out.add(book);
            }
        }
        return out;
    }

    /** The books opened on this device. */
    public List<CloudBook> getReadBooks() {
        List<CloudBook> out = new ArrayList<>();
        for (CloudBook book : books()) {
            BookItem item = DBAdapter.getInstance().queryBookID(book.mBookId);
            if (item != null && (item.mReadPercent > 0 || item.mReadPosition != null)) {
                out.add(book);
            }
        }
        return out;
    }

    /** The books whose name or author holds the word. */
    public List<CloudBook> findBooks(String keyword) {
        List<CloudBook> out = new ArrayList<>();
        for (CloudBook book : books()) {
            String name = book.getBookName();
            if (name != null && name.contains(keyword) || book.mAuthor != null && book.mAuthor.contains(keyword)) {
                out.add(book);
            }
        }
        return out;
    }
}

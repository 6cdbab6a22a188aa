package com.torbedor.iReader.bookshelf.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dj.qinxian.bookfile.BookFileManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shelf's books by row (its top level as last loaded), the books chosen in edit mode, and the
 * changes the shelf makes: order, folders, delete, sort. Every change is written to the shelf
 * database at once, so the shelf comes back the same after a restart.
 */
public class BookShelfManager {

    /** Sort modes, as the read config keeps them (BookSHUtil.isTimeSort tests 3). */
    public static final int SORT_CUSTOM = 1;
    public static final int SORT_NAME = 2;
    public static final int SORT_TIME = 3;
    public static final int SORT_PROGRESS = 4;

    private static BookShelfManager sInstance;

    private final ConcurrentHashMap<Long, BookShelfItem> mSelectedBooks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, BookShelfItem> mShelfBooks = new ConcurrentHashMap<>();

    public static synchronized BookShelfManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookShelfManager();
        }
        return sInstance;
    }

    /** The books chosen in edit mode, by booklist id. */
    public ConcurrentHashMap<Long, BookShelfItem> getSelectedBooks() {
        return mSelectedBooks;
    }

    /** Notes a book as lying on the shelf's top level. */
    public void addShelfItem(BookShelfItem item) {
        mShelfBooks.put(item.mID, item);
    }

    /** Notes a book as gone from the shelf's top level (into a folder or deleted). */
    public void removeShelfItem(Long id) {
        mShelfBooks.remove(id);
    }

    public BookShelfItem getShelfBook(long id) {
        return mShelfBooks.get(id);
    }

    public void setSelected(BookShelfItem item, boolean selected) {
        if (selected) {
            mSelectedBooks.put(item.mID, item);
        } else {
            mSelectedBooks.remove(item.mID);
        }
    }

    public boolean isSelected(long id) {
        return mSelectedBooks.containsKey(id);
    }

    public void clearSelection() {
        mSelectedBooks.clear();
    }

    // ---------------------------------------------------------------- reading

    /** The shelf's book of a booklist row. */
    public static BookShelfItem toShelfBook(BookItem b) {
        BookShelfItem s = new BookShelfItem();
        s.mID = b.mID;
        s.mBookId = b.mBookID;
        s.mBookName = b.mName;
        s.mAuthor = b.mAuthor;
        s.mBookType = b.mType;
        s.mBookPath = b.mFile;
        s.mCoverPath = b.mCoverPath;
        s.mBookSrc = b.mBookSrc;
        s.mBookClass = TextUtils.isEmpty(b.mClass) ? DBAdapter.SHELF_CLASS : b.mClass;
        s.mReadPosition = b.mReadPosition;
        s.mReadPercent = String.valueOf(b.mReadPercent);
        s.mReadTime = String.valueOf(b.mReadTime);
        s.mReadTotalTime = b.mReadTotalTime;
        s.mTotalChapCount = b.mTotalChapCount;
        s.mCurChapIndex = b.mCurChapIndex;
        s.mCurChapName = b.mCurChapName;
        s.mHasRead = b.mHasRead;
        s.mPinYin = b.mPinYin;
        s.mQuanPin = b.mPinYinAll;
        s.mDownTotalSize = b.mDownTotalSize;
        s.mDownStatus = b.mDownStatus;
        s.mDownUrl = b.mDownUrl;
        s.mIsDeleteable = b.mIsDeleteable;
        s.mNewChapCount = b.mNewChapCount;
        s.mAutoOrder = b.mAutoOrder;
        s.mBookOverStatus = b.mBookOverStatus;
        s.mLastUpdateDate = b.mLastUpdateDate;
        return s;
    }

    /** The books of a folder as the shelf last loaded them (none when it has no such folder). */
    public List<BookShelfItem> queryFolderBooks(String className) {
        List<BookShelfItem> books = BookshelfSyncManager.getInstance().getFolderBooks(className);
        return books == null ? new ArrayList<BookShelfItem>() : books;
    }

    // ---------------------------------------------------------------- changes

    /** Writes the shown order of the top level: 1, 2, 3 ... */
    public void saveOrder(List<ShelfItem> rows) {
        DBAdapter db = DBAdapter.getInstance();
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.size(); i++) {
                ShelfItem row = rows.get(i);
                row.order = i + 1;
                ContentValues v = new ContentValues();
                v.put("shelfItemOrder", row.order);
                if (row.type == DBAdapter.SHELF_TYPE_FOLDER) {
                    db.update(DBAdapter.TABLE_SHELFITEM, v, "shelfItemType=? and shelfItemClass=?",
                            new String[]{String.valueOf(DBAdapter.SHELF_TYPE_FOLDER), row.name});
                } else {
                    db.updateShelfOrderById(row.id, row.order);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops the book of row dragged onto row target: onto a folder it goes into that folder; onto
     * a book both go into a new folder, which takes the target's place. Returns the folder's name.
     */
    public String mergeIntoFolder(ShelfItem dragged, ShelfItem target, String newFolderName) {
        DBAdapter db = DBAdapter.getInstance();
        String folder;
        if (target.type == DBAdapter.SHELF_TYPE_FOLDER) {
            folder = target.name;
        } else {
            folder = newFolderName;
            db.pushFolderToFirstOrder(folder);
            setFolderOrder(folder, target.order, SearchLocalBookUtil.getPinYin(folder));
            moveIntoFolder(target.id, folder);
        }
        moveIntoFolder(dragged.id, folder);
        return folder;
    }

    private void setFolderOrder(String folder, int order, String pinyin) {
        ContentValues v = new ContentValues();
        v.put("shelfItemOrder", order);
        v.put("item_ext_txt1", pinyin);
        DBAdapter.getInstance().update(DBAdapter.TABLE_SHELFITEM, v, "shelfItemType=? and shelfItemClass=?",
                new String[]{String.valueOf(DBAdapter.SHELF_TYPE_FOLDER), folder});
    }

    /** Puts the book first in the folder. */
    public void moveIntoFolder(long id, String folder) {
        DBAdapter db = DBAdapter.getInstance();
        int order = db.queryFirstInFolderOrder(folder) - 1;
        db.updateBookClass(id, folder);
        db.updateShelfItemAll(id, folder, order, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
        removeShelfItem(id);
    }

    /** A folder name not in use yet: the base name, then base 2, base 3 ... */
    public String newFolderName(String base) {
        LinkedList<String> names = DBAdapter.getInstance().queryAllClassfy();
        String name = base;
        for (int i = 2; names.contains(name); i++) {
            name = base + i;
        }
        return name;
    }

    /** Renames a folder and moves its books along. False when the name is empty or taken. */
    public boolean renameFolder(String oldName, String newName) {
        DBAdapter db = DBAdapter.getInstance();
        if (TextUtils.isEmpty(newName) || DBAdapter.isFolderTypeBookShelf(newName) || db.queryAllClassfy().contains(newName)) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("shelfItemClass", newName);
        db.update(DBAdapter.TABLE_SHELFITEM, v, "shelfItemClass=?", new String[]{oldName});
        ContentValues pinyin = new ContentValues();
        pinyin.put("item_ext_txt1", SearchLocalBookUtil.getPinYin(newName));
        db.update(DBAdapter.TABLE_SHELFITEM, pinyin, "shelfItemType=? and shelfItemClass=?",
                new String[]{String.valueOf(DBAdapter.SHELF_TYPE_FOLDER), newName});
        ContentValues book = new ContentValues();
        book.put("class", newName);
        db.update(DBAdapter.TABLE_BOOKLIST, book, "class=?", new String[]{oldName});
        return true;
    }

    /**
     * Deletes the books from the shelf; with deleteFiles their files, covers and caches too.
     * Folders left empty go as well.
     */
    public void deleteBooks(Collection<BookShelfItem> books, boolean deleteFiles) {
        DBAdapter db = DBAdapter.getInstance();
        LinkedList<String> classes = new LinkedList<>();
        BookFileManager files = new BookFileManager();
        for (BookShelfItem book : books) {
            String className = db.queryShelfItemClassById(book.mID);
            if (className != null && !classes.contains(className)) {
                classes.add(className);
            }
            if (deleteFiles && !TextUtils.isEmpty(book.mBookPath)) {
                files.deleteBook(book.mBookPath);
            } else {
                db.deleteBook(book.mID);
            }
            removeShelfItem(book.mID);
            mSelectedBooks.remove(book.mID);
        }
        db.clearInvalidClass(classes);
    }

    /**
     * Orders the top level by name (pinyin, folders by their own name), by last read time or by
     * progress (books begun first), and keeps that order. Books inside folders follow the same
     * rule. SORT_CUSTOM leaves the order as it is.
     */
    public void sort(int mode) {
        String sql;
        String folderSql;
        switch (mode) {
            case SORT_NAME:
                sql = BookSHUtil.SQL_SHELF_SORT_PINYIN;
                folderSql = BookSHUtil.SQL_BOOKLIST_BY_NAME_TIME;
                break;
            case SORT_TIME:
                sql = BookSHUtil.SQL_SHELF_SORT_PROGRESS;
                folderSql = BookSHUtil.SQL_BOOKLIST_BY_CLASS_READTIME;
                break;
            case SORT_PROGRESS:
                sql = BookSHUtil.SQL_SHELF_SORT_PROGRESS;
                folderSql = BookSHUtil.SQL_BOOKLIST_BY_CLASS_READTIME;
                break;
            default:
                return;
        }
        ArrayList<ShelfItem> rows = new ArrayList<>();
        DBAdapter db = DBAdapter.getInstance();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                ShelfItem row = new ShelfItem();
                row.id = c.getInt(c.getColumnIndexOrThrow("shelfItemId"));
                row.type = c.getInt(c.getColumnIndexOrThrow("shelfItemType"));
                row.name = c.getString(c.getColumnIndexOrThrow("shelfItemClass"));
                int time = c.getColumnIndex("time");
                // the progress query's read time, for the time sort
                row.orderInFolder = time < 0 || c.isNull(time) ? 0 : (int) (c.getLong(time) / 1000);
                rows.add(row);
            }
        } finally {
            c.close();
        }
        if (mode == SORT_TIME) {
            Collections.sort(rows, new Comparator<ShelfItem>() {
                @Override
                public int compare(ShelfItem a, ShelfItem b) {
                    return Integer.compare(b.orderInFolder, a.orderInFolder);
                }
            });
        }
        ArrayList<ShelfItem> onShelf = new ArrayList<>();
        List<Integer> hidden = queryOffShelfIds();
        for (ShelfItem row : rows) {
            if (row.type == DBAdapter.SHELF_TYPE_FOLDER || !hidden.contains(row.id)) {
                onShelf.add(row);
            }
        }
        saveOrder(onShelf);
        for (ShelfItem row : onShelf) {
            if (row.type != DBAdapter.SHELF_TYPE_FOLDER) {
                continue;
            }
            Cursor books = db.rawQuery(folderSql, new String[]{row.name});
            try {
                int order = 1;
                while (books.moveToNext()) {
                    long id = books.getLong(books.getColumnIndexOrThrow("id"));
                    db.updateShelfItemAll(id, row.name, order++, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
                }
            } finally {
                books.close();
            }
        }
    }

    /** Books read but not added: their rows keep the order that keeps them off the shelf. */
    private static List<Integer> queryOffShelfIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = DBAdapter.getInstance().rawQuery("select shelfItemId from " + DBAdapter.TABLE_SHELFITEM
                + " where shelfItemOrder=?", new String[]{String.valueOf(DBAdapter.SHELF_ORDER_NONE)});
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}

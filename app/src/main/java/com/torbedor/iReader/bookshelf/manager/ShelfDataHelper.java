/*
 * Loads the shelf in one pass: loadShelfList reads the ordered shelf rows, turns each book row and
 * each non-empty folder into a ShelfBean, and fills the folder map and the all-books list as it
 * goes. loadFolderMap, loadAllBooks and the count methods only read what that load left, and
 * prepare must run before each load because loadShelfList appends and never clears. hasPendingPage
 * writes a list of beans back in one transaction, with storeRow finding or adding each book and
 * takeOffTheRest unshelving whatever the list left out.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the shelf for BookshelfSyncManager from the shelf database: the top level in order
 * (books, and folders that hold books), each folder's books, the counts the profile reports; and
 * writes a restored shelf back.
 */
public class ShelfDataHelper {

    /**
     * Folder name to that folder's books, filled by loadShelfList; a folder it dropped as empty
     * has no entry.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfItem>> mFolders = new ConcurrentHashMap<>();
    /**
     * Every book loadShelfList found, top-level and in folders, in shelf order; all the counts
     * read this list.
     */
    private final CopyOnWriteArrayList<BookShelfItem> mAllBooks = new CopyOnWriteArrayList<>();

    /** Forgets what the last load read. */
    public void prepare() {
        mFolders.clear();
        mAllBooks.clear();
    }

    /**
     * Copies one row of the shelf query into a ShelfItem, looking each column up by name.
     */
    private static ShelfItem readRow(Cursor c) {
        ShelfItem row = new ShelfItem();
        row.id = c.getInt(c.getColumnIndexOrThrow("shelfItemId"));
        row.type = c.getInt(c.getColumnIndexOrThrow("shelfItemType"));
        row.name = c.getString(c.getColumnIndexOrThrow("shelfItemClass"));
        row.order = c.getInt(c.getColumnIndexOrThrow("shelfItemOrder"));
        row.orderInFolder = c.getInt(c.getColumnIndexOrThrow("shelfItemOrderInFolder"));
        return row;
    }

    /**
     * The booklist row with this id, or null when there is none; the cursor is closed either way.
     */
    static BookItem queryBook(long id) {
        Cursor c = DBAdapter.getInstance().queryBooks("id=?", null, new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? DBAdapter.readBook(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The top level in order. Rows whose book is gone and folders left empty are dropped; the
     * folders' books are kept for loadFolderMap.
     */
    public CopyOnWriteArrayList<BookshelfSyncManager.ShelfBean> loadShelfList() {
        ArrayList<ShelfItem> rows = new ArrayList<>();
        Cursor c = DBAdapter.getInstance().rawQuery(BookSHUtil.SQL_SHELF_ITEMS_ORDER, null);
        try {
            while (c.moveToNext()) {
                rows.add(readRow(c));
            }
        } finally {
            c.close();
        }
        CopyOnWriteArrayList<BookshelfSyncManager.ShelfBean> list = new CopyOnWriteArrayList<>();
        for (ShelfItem row : rows) {
            BookshelfSyncManager.ShelfBean bean = new BookshelfSyncManager.ShelfBean();
            bean.item = row;
            if (row.type == DBAdapter.SHELF_TYPE_BOOK) {
                BookItem book = queryBook(row.id);
                if (book == null) {
                    // A book row with no booklist row behind it is skipped, so it neither shows
                    // nor counts.
                    continue;
                }
                bean.book = BookShelfManager.toShelfBook(book);
                mAllBooks.add(bean.book);
            } else if (row.type == DBAdapter.SHELF_TYPE_FOLDER) {
                // A folder's books are read here so an empty folder can be dropped and its books
                // counted in mAllBooks with the top-level ones.
                CopyOnWriteArrayList<BookShelfItem> books = queryFolderBooks(row.name);
                if (books.isEmpty()) {
                    continue;
                }
                mFolders.put(row.name, books);
                mAllBooks.addAll(books);
            } else {
                continue;
            }
            list.add(bean);
        }
        return list;
    }

    /** The folders read by the last loadShelfList, by name. */
    public ConcurrentHashMap<String, CopyOnWriteArrayList<BookShelfItem>> loadFolderMap() {
        // A new map over the same lists: adding or removing folders in it leaves the helper's map
        // alone, but the lists inside are shared.
        return new ConcurrentHashMap<>(mFolders);
    }

    /** The books of a folder, in their order inside it. */
    public CopyOnWriteArrayList<BookShelfItem> queryFolderBooks(String folderName) {
        CopyOnWriteArrayList<BookShelfItem> books = new CopyOnWriteArrayList<>();
        Cursor c = DBAdapter.getInstance().rawQuery(BookSHUtil.SQL_FOLDER_ITEMS_BY_CLASS, new String[]{String.valueOf(folderName)});
        try {
            while (c.moveToNext()) {
                // An entry whose booklist row is gone is skipped, so the result can be shorter
                // than the folder's rows.
                BookItem book = queryBook(c.getInt(c.getColumnIndexOrThrow("shelfItemId")));
                if (book != null) {
                    books.add(BookShelfManager.toShelfBook(book));
                }
            }
        } finally {
            c.close();
        }
        return books;
    }

    /** Every book on the shelf, folders' books included, as the last load read them. */
    public CopyOnWriteArrayList<BookShelfItem> loadAllBooks() {
        // The live list itself, not a copy; the next prepare empties what callers hold.
        return mAllBooks;
    }

    public int getCompleteQuantity() {
        int n = 0;
        for (BookShelfItem b : mAllBooks) {
            n += b.getOverStatus() ? 1 : 0;
        }
        return n;
    }

    public int getUncompleteQuantity() {
        // Everything not finished: with 10 books of which 3 have over status 1, this gives 10 - 3
        // = 7.
        return getTotalQuantity() - getCompleteQuantity();
    }

    public int getTotalQuantity() {
        return mAllBooks.size();
    }

    /** How many books are read to their last chapter. */
    public int chapterEndShown() {
        int n = 0;
        for (BookShelfItem b : mAllBooks) {
            // A book with no known chapter count never counts; with 20 chapters, index 20 counts
            // and index 19 does not.
            n += b.mTotalChapCount > 0 && b.mCurChapIndex >= b.mTotalChapCount ? 1 : 0;
        }
        return n;
    }

    /**
     * Makes the shelf the given list, in its order: books found by their store id (or file) keep
     * their rows, others are added; folders hold their listed books. What stood on the shelf but
     * is not in the list goes off it (its rows stay, as books read but not added). True when the
     * list was written.
     */
    public boolean hasPendingPage(List<BookshelfSyncManager.ShelfBean> list) {
        // A null list writes nothing; an empty list still runs, and takeOffTheRest then unshelves
        // every placed book and deletes the folder rows queryAllClassfy names.
        if (list == null) {
            return false;
        }
        DBAdapter db = DBAdapter.getInstance();
        // Ids of booklist rows the list placed and names of folders it kept; takeOffTheRest spares
        // exactly these.
        Set<Long> placed = new HashSet<>();
        Set<String> folders = new HashSet<>();
        // All writes share one transaction: if any step throws, endTransaction runs without
        // setTransactionSuccessful, nothing is kept, and the exception reaches the caller instead
        // of a return value.
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                BookshelfSyncManager.ShelfBean bean = list.get(i);
                if (bean == null || bean.item == null) {
                    continue;
                }
                // The order is the list position plus one, and skipped entries keep their number:
                // for [book, null, folder] the book gets 1 and the folder 3.
                int order = i + 1;
                if (bean.item.type == DBAdapter.SHELF_TYPE_FOLDER) {
                    String name = bean.item.name;
                    // A folder without a name or a book list is skipped and not recorded in
                    // folders, so takeOffTheRest deletes its row if queryAllClassfy names it.
                    if (TextUtils.isEmpty(name) || bean.folder == null) {
                        continue;
                    }
                    folders.add(name);
                    db.pushFolderToFirstOrder(name);
                    ContentValues v = new ContentValues();
                    v.put("shelfItemOrder", order);
                    v.put("item_ext_txt1", SearchLocalBookUtil.getPinYin(name));
                    db.update(DBAdapter.TABLE_SHELFITEM, v, "shelfItemType=? and shelfItemClass=?",
                            new String[]{String.valueOf(DBAdapter.SHELF_TYPE_FOLDER), name});
                    for (int j = 0; j < bean.folder.size(); j++) {
                        long id = storeRow(bean.folder.get(j), name);
                        // A folder's book gets place j+1 inside the folder, -1 as its shelf order
                        // and the in-folder type.
                        db.updateShelfItemAll(id, name, j + 1, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
                        placed.add(id);
                    }
                } else if (bean.book != null) {
                    long id = storeRow(bean.book, DBAdapter.SHELF_CLASS);
                    // A top-level book gets the shelf class and the list order; a book listed
                    // twice ends with its last place.
                    db.updateShelfItemAll(id, DBAdapter.SHELF_CLASS, -1, order, DBAdapter.SHELF_TYPE_BOOK);
                    placed.add(id);
                }
            }
            takeOffTheRest(placed, folders);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /** The row of the book (found by store id, else by file, else added), in the class. */
    private static long storeRow(BookShelfItem book, String className) {
        DBAdapter db = DBAdapter.getInstance();
        // A store id above 0 is tried first, then the file path; a row found either way keeps its
        // own fields, and only its class is changed below.
        BookItem row = book.mBookId > 0 ? db.queryBookID(book.mBookId) : null;
        if (row == null) {
            row = db.queryBook(book.mBookPath);
        }
        if (row == null) {
            // A new row takes the given book's name, type, cover, source and reading state; its
            // pinyin is computed from the name when none came with it.
            row = new BookItem(book.mBookPath);
            row.mName = book.mBookName;
            row.mAuthor = book.mAuthor;
            row.mBookID = book.mBookId;
            row.mType = book.mBookType;
            row.mCoverPath = book.mCoverPath;
            row.mBookSrc = book.mBookSrc;
            row.mReadPosition = book.mReadPosition;
            row.mTotalChapCount = book.mTotalChapCount;
            row.mCurChapIndex = book.mCurChapIndex;
            row.mCurChapName = book.mCurChapName;
            row.mBookOverStatus = book.mBookOverStatus;
            row.mPinYin = TextUtils.isEmpty(book.mPinYin) ? SearchLocalBookUtil.getPinYin(book.mBookName) : book.mPinYin;
            row.mClass = className;
            db.insertBook(row);
        }
        // Set for found rows too, so a book moving between a folder and the top level follows the
        // list.
        db.updateBookClass(row.mID, className);
        return row.mID;
    }

    private static void takeOffTheRest(Set<Long> placed, Set<String> folders) {
        DBAdapter db = DBAdapter.getInstance();
        ArrayList<Long> ids = new ArrayList<>();
        // Only non-folder rows whose order is not SHELF_ORDER_NONE are read, so books already off
        // the shelf are not touched again; all ids are read before any write.
        Cursor c = db.rawQuery("select shelfItemId from " + DBAdapter.TABLE_SHELFITEM + " where shelfItemType<>? and shelfItemOrder<>?",
                new String[]{String.valueOf(DBAdapter.SHELF_TYPE_FOLDER), String.valueOf(DBAdapter.SHELF_ORDER_NONE)});
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        for (long id : ids) {
            if (!placed.contains(id)) {
                // An unplaced book returns to the shelf class as a plain book with
                // SHELF_ORDER_NONE; its booklist row stays.
                db.updateBookClass(id, DBAdapter.SHELF_CLASS);
                db.updateShelfItemAll(id, DBAdapter.SHELF_CLASS, -1, DBAdapter.SHELF_ORDER_NONE, DBAdapter.SHELF_TYPE_BOOK);
            }
        }
        // Folder rows of any name the list did not keep are deleted by type and name.
        for (String name : db.queryAllClassfy()) {
            if (!folders.contains(name)) {
                db.delete(DBAdapter.TABLE_SHELFITEM, "shelfItemType=? and shelfItemClass=?",
                        new String[]{String.valueOf(DBAdapter.SHELF_TYPE_FOLDER), name});
            }
        }
    }
}

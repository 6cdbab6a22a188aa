/*
 * Stores the reader's library in one database: the booklist rows, their places on the shelf and in
 * folders, bookmarks, highlights, and the tables that several DAOs create through init. Callers
 * take the shared instance and call init to open it; close drops both the handle and the instance,
 * so the next getInstance builds a new adapter that needs init again. Books pass to and from rows
 * through toValues and readBook, and insertBook writes the book's row and its shelf row in one
 * transaction. Shelf and folder orders grow downward: whatever is put first gets the current
 * minimum minus one. Highlights are always read per book and joined in memory with paragraph rows
 * from ParagraphIdeaDao.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;

import com.dj.qinxian.channeldb.ChannelDao;
import com.dj.qinxian.db2.ParagraphIdeaDao;
import com.dj.qinxian.db2.PercentIdeaDao;
import com.dj.qinxian.relation.RelationDao;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The shelf database: the books (booklist), their places on the shelf and in folders
 * (shelfitem, book_ext), bookmarks, highlights, the books' extra info, and the tables of the
 * DAOs that use this adapter (relation).
 * <p>
 * A shelfitem row holds a book (type 1), a folder (type 2, shelfItemClass = its name) or a book
 * in a folder (type 3, ordered by shelfItemOrderInFolder). Shelf order ascends from the first
 * item; SHELF_ORDER_NONE keeps a book read but not added off the shelf.
 */
public class DBAdapter extends AbsDBAdapter {
    public static final String DB_NAME = "ireader.db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_BOOKLIST = "booklist";
    public static final String TABLE_SHELFITEM = "shelfitem";
    public static final String TABLE_BOOK_EXT = "book_ext";
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_HIGHLIGHT = "highlight";
    public static final String TABLE_EXTRA = "extra";

    /** The main shelf's class; any other class names a folder. */
    public static final String SHELF_CLASS = "书架";
    /**
     * The order given to a book kept off the shelf; queryFirstOrder, queryLastOrder and
     * queryALLShelfBookId all skip it, so it never becomes the shelf's first or last order.
     */
    public static final int SHELF_ORDER_NONE = 100000000;
    public static final int SHELF_TYPE_BOOK = 1;
    public static final int SHELF_TYPE_FOLDER = 2;
    public static final int SHELF_TYPE_IN_FOLDER = 3;

    /**
     * Name and SQL type of each booklist column, in table order; init turns each pair into a Field
     * and createSql joins them. path is unique, so two rows never share a file. toValues writes
     * and readBook reads every column here except id, and readBook throws when a cursor lacks one.
     */
    private static final String[][] BOOKLIST_COLUMNS = {
            {"id", "integer primary key autoincrement"}, {"path", "text unique"}, {"name", "text"},
            {"author", "text"}, {"bookid", "integer default 0"}, {"type", "integer default 0"},
            {"class", "text"}, {"coverpath", "text"}, {"booksrc", "integer default 0"},
            {"isbn", "text"}, {"publisher", "text"}, {"drmtoken", "text"}, {"tags", "text"},
            {"charset", "text"}, {"readposition", "text"}, {"readpercent", "real default 0"},
            {"readsummary", "text"}, {"readlasttime", "integer default 0"},
            {"readtotaltime", "integer default 0"}, {"totalChapCount", "integer default 0"},
            {"curChapIndex", "integer default 0"}, {"curChapName", "text"},
            {"hasread", "integer default 0"}, {"readzoom", "integer default 0"},
            {"readoffsetx", "real default 0"}, {"readoffsety", "real default 0"},
            {"ext_txt3", "text"}, {"pinyinall", "text"}, {"resname", "text"},
            {"restype", "integer default 0"}, {"resid", "integer default 0"},
            {"resversion", "integer default 0"}, {"downtotalsize", "integer default 0"},
            {"downstatus", "integer default 0"}, {"downurl", "text"},
            {"deleteable", "integer default 1"}, {"orderweight", "integer default 0"},
            {"shelfhide", "integer default 0"}, {"userdefcover", "integer default 0"},
            {"newchapcount", "integer default 0"}, {"autoorder", "integer default 0"},
            {"overstatus", "integer default 0"}, {"lastuploaddate", "text"},
            {"lastrestoredate", "text"}, {"lastupdatedate", "integer default 0"},
            {"realchapid", "integer default 0"}, {"kocvalue", "text"}};

    /**
     * Built lazily with a double check; volatile so other threads see it fully built. close sets
     * it back to null.
     */
    private static volatile DBAdapter sInstance;

    /**
     * The book currently opened without being added, matched by store id or path; 0 and null mean
     * there is none. Read and written only in synchronized methods.
     */
    private int mTmpInsertBookId;
    private String mTmpInsertPath;

    public static DBAdapter getInstance() {
        if (sInstance == null) {
            synchronized (DBAdapter.class) {
                if (sInstance == null) {
                    sInstance = new DBAdapter();
                }
            }
        }
        return sInstance;
    }

    private DBAdapter() {
    }

    @Override
    public synchronized void init() {
        ArrayList<Field> fields = new ArrayList<>();
        for (String[] c : BOOKLIST_COLUMNS) {
            fields.add(new Field(c[0], c[1]));
        }
        // Every table is created if missing. The DAO statements put their tables in this same
        // file, which is why this adapter must be opened before those DAOs can work.
        mDB = openDatabase(DB_NAME, DB_VERSION, createSql(TABLE_BOOKLIST, fields),
                "create table if not exists " + TABLE_SHELFITEM + " (shelfItemId integer, "
                        + "shelfItemType integer, shelfItemClass text, shelfItemOrder integer, "
                        + "shelfItemOrderInFolder integer, item_ext_txt1 text)",
                "create table if not exists " + TABLE_BOOK_EXT + " (book_list_id integer primary key)",
                "create table if not exists " + TABLE_BOOKMARK + " (id integer primary key "
                        + "autoincrement, bookid integer, position text, summary text, date integer)",
                "create table if not exists " + TABLE_HIGHLIGHT + " (id integer primary key "
                        + "autoincrement, bookid integer, positionstart text, positionend text, "
                        + "summary text, remark text, color integer, style integer, unique_check text, "
                        + "chapterName text, chapterId integer, percent real)",
                "create table if not exists dramaitem (shelfItemId integer, shelfItemType integer, "
                        + "shelfItemClass text, shelfItemOrder integer, item_ext_txt1 text)",
                "create table if not exists dramahistory (shelfItemId integer, shelfItemType integer, "
                        + "shelfItemClass text, shelfItemOrder integer, item_ext_txt1 text)",
                RelationDao.getInstance().getCreateTableSql(),
                ChannelDao.getInstance().getCreateTableSql(),
                PercentIdeaDao.getInstance().getCreateTableSql(),
                ParagraphIdeaDao.getInstance().getCreateTableSql());
    }

    @Override
    public synchronized void close() {
        // After this a caller must go through getInstance and init again; the old instance keeps a
        // null mDB.
        super.close();
        mDB = null;
        sInstance = null;
    }

    /**
     * True when the class is the main shelf rather than a folder.
     */
    public static boolean isFolderTypeBookShelf(String className) {
        // Null, empty and the shelf's own class all mean the main shelf; e.g. a book whose class
        // is null is placed at the top level, never in a folder.
        return className == null || className.length() == 0 || SHELF_CLASS.equals(className);
    }

    static String createSql(String table, List<Field> fields) {
        // E.g. table t with fields (a integer) and (b text) gives "create table if not exists t (a
        // integer,b text)"; the comma goes before every field but the first.
        StringBuilder sb = new StringBuilder("create table if not exists ").append(table).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(fields.get(i).FieldName).append(' ').append(fields.get(i).FieldType);
        }
        return sb.append(')').toString();
    }

    // ---------------------------------------------------------------- books

    private static ContentValues toValues(BookItem b) {
        // Every column but id, which the database assigns; the three booleans are stored as 1 or 0
        // and readBook turns them back with != 0.
        ContentValues v = new ContentValues();
        v.put("path", b.mFile);
        v.put("name", b.mName);
        v.put("author", b.mAuthor);
        v.put("bookid", b.mBookID);
        v.put("type", b.mType);
        v.put("class", b.mClass);
        v.put("coverpath", b.mCoverPath);
        v.put("booksrc", b.mBookSrc);
        v.put("isbn", b.mISBN);
        v.put("publisher", b.mPublisher);
        v.put("drmtoken", b.mDRMToken);
        v.put("tags", b.mTags);
        v.put("charset", b.mCharset);
        v.put("readposition", b.mReadPosition);
        v.put("readpercent", b.mReadPercent);
        v.put("readsummary", b.mReadSumary);
        v.put("readlasttime", b.mReadTime);
        v.put("readtotaltime", b.mReadTotalTime);
        v.put("totalChapCount", b.mTotalChapCount);
        v.put("curChapIndex", b.mCurChapIndex);
        v.put("curChapName", b.mCurChapName);
        v.put("hasread", b.mHasRead);
        v.put("readzoom", b.mReadZoom);
        v.put("readoffsetx", b.mReadOffsetX);
        v.put("readoffsety", b.mReadOffsetY);
        v.put("ext_txt3", b.mPinYin);
        v.put("pinyinall", b.mPinYinAll);
        v.put("resname", b.mResourceName);
        v.put("restype", b.mResourceType);
        v.put("resid", b.mResourceId);
        v.put("resversion", b.mResourceVersion);
        v.put("downtotalsize", b.mDownTotalSize);
        v.put("downstatus", b.mDownStatus);
        v.put("downurl", b.mDownUrl);
        v.put("deleteable", b.mIsDeleteable ? 1 : 0);
        v.put("orderweight", b.mShelfOrderWeight);
        v.put("shelfhide", b.mShelfHide ? 1 : 0);
        v.put("userdefcover", b.mIsUserDefCover ? 1 : 0);
        v.put("newchapcount", b.mNewChapCount);
        v.put("autoorder", b.mAutoOrder);
        v.put("overstatus", b.mBookOverStatus);
        v.put("lastuploaddate", b.mLastUploadDate);
        v.put("lastrestoredate", b.mLastRestoreDate);
        v.put("lastupdatedate", b.mLastUpdateDate);
        v.put("realchapid", b.mRealChapId);
        v.put("kocvalue", b.mKocValue);
        return v;
    }

    /**
     * The book of the cursor's current row (a booklist row, or a join that holds its columns).
     */
    public static BookItem readBook(Cursor c) {
        BookItem b = new BookItem();
        // Columns are found by name, so this works on a join as long as its names don't clash with
        // booklist's; a missing column throws IllegalArgumentException.
        b.mID = c.getLong(c.getColumnIndexOrThrow("id"));
        b.mFile = c.getString(c.getColumnIndexOrThrow("path"));
        b.mName = c.getString(c.getColumnIndexOrThrow("name"));
        b.mAuthor = c.getString(c.getColumnIndexOrThrow("author"));
        b.mBookID = c.getInt(c.getColumnIndexOrThrow("bookid"));
        b.mType = c.getInt(c.getColumnIndexOrThrow("type"));
        b.mClass = c.getString(c.getColumnIndexOrThrow("class"));
        b.mCoverPath = c.getString(c.getColumnIndexOrThrow("coverpath"));
        b.mBookSrc = c.getInt(c.getColumnIndexOrThrow("booksrc"));
        b.mISBN = c.getString(c.getColumnIndexOrThrow("isbn"));
        b.mPublisher = c.getString(c.getColumnIndexOrThrow("publisher"));
        b.mDRMToken = c.getString(c.getColumnIndexOrThrow("drmtoken"));
        b.mTags = c.getString(c.getColumnIndexOrThrow("tags"));
        b.mCharset = c.getString(c.getColumnIndexOrThrow("charset"));
        b.mReadPosition = c.getString(c.getColumnIndexOrThrow("readposition"));
        b.mReadPercent = c.getFloat(c.getColumnIndexOrThrow("readpercent"));
        b.mReadSumary = c.getString(c.getColumnIndexOrThrow("readsummary"));
        b.mReadTime = c.getLong(c.getColumnIndexOrThrow("readlasttime"));
        b.mReadTotalTime = c.getLong(c.getColumnIndexOrThrow("readtotaltime"));
        b.mTotalChapCount = c.getInt(c.getColumnIndexOrThrow("totalChapCount"));
        b.mCurChapIndex = c.getInt(c.getColumnIndexOrThrow("curChapIndex"));
        b.mCurChapName = c.getString(c.getColumnIndexOrThrow("curChapName"));
        b.mHasRead = c.getInt(c.getColumnIndexOrThrow("hasread"));
        b.mReadZoom = c.getInt(c.getColumnIndexOrThrow("readzoom"));
        b.mReadOffsetX = c.getFloat(c.getColumnIndexOrThrow("readoffsetx"));
        b.mReadOffsetY = c.getFloat(c.getColumnIndexOrThrow("readoffsety"));
        b.mPinYin = c.getString(c.getColumnIndexOrThrow("ext_txt3"));
        b.mPinYinAll = c.getString(c.getColumnIndexOrThrow("pinyinall"));
        b.mResourceName = c.getString(c.getColumnIndexOrThrow("resname"));
        b.mResourceType = c.getInt(c.getColumnIndexOrThrow("restype"));
        b.mResourceId = c.getInt(c.getColumnIndexOrThrow("resid"));
        b.mResourceVersion = c.getInt(c.getColumnIndexOrThrow("resversion"));
        b.mDownTotalSize = c.getInt(c.getColumnIndexOrThrow("downtotalsize"));
        b.mDownStatus = c.getInt(c.getColumnIndexOrThrow("downstatus"));
        b.mDownUrl = c.getString(c.getColumnIndexOrThrow("downurl"));
        b.mIsDeleteable = c.getInt(c.getColumnIndexOrThrow("deleteable")) != 0;
        b.mShelfOrderWeight = c.getInt(c.getColumnIndexOrThrow("orderweight"));
        b.mShelfHide = c.getInt(c.getColumnIndexOrThrow("shelfhide")) != 0;
        b.mIsUserDefCover = c.getInt(c.getColumnIndexOrThrow("userdefcover")) != 0;
        b.mNewChapCount = c.getInt(c.getColumnIndexOrThrow("newchapcount"));
        b.mAutoOrder = c.getInt(c.getColumnIndexOrThrow("autoorder"));
        b.mBookOverStatus = c.getInt(c.getColumnIndexOrThrow("overstatus"));
        b.mLastUploadDate = c.getString(c.getColumnIndexOrThrow("lastuploaddate"));
        b.mLastRestoreDate = c.getString(c.getColumnIndexOrThrow("lastrestoredate"));
        b.mLastUpdateDate = c.getLong(c.getColumnIndexOrThrow("lastupdatedate"));
        b.mRealChapId = c.getInt(c.getColumnIndexOrThrow("realchapid"));
        b.mKocValue = c.getString(c.getColumnIndexOrThrow("kocvalue"));
        return b;
    }

    private BookItem queryOneBook(String selection, String[] args) {
        Cursor c = null;
        try {
            // When several rows match, the one read most recently wins through readlasttime desc;
            // null when none matches.
            c = query(TABLE_BOOKLIST, null, selection, args, null, null, "readlasttime desc");
            return c.moveToFirst() ? readBook(c) : null;
        } finally {
            // c stays null when query throws, so the close is guarded.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * An empty list, never null, when nothing matches; a null orderBy leaves the database's own
     * order.
     */
    private ArrayList<BookItem> queryBookList(String selection, String[] args, String orderBy) {
        ArrayList<BookItem> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = query(TABLE_BOOKLIST, null, selection, args, null, null, orderBy);
            while (c.moveToNext()) {
                list.add(readBook(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Adds the book and puts it first on the shelf, or first in its folder. A book marked by
     * setTmpInsertBookIdAndPath is kept off the shelf. Returns the row id, or -1.
     */
    public synchronized long insertBook(BookItem book) {
        if (book == null) {
            return -1;
        }
        // The book row and its shelf row are written together: unless setTransactionSuccessful is
        // reached, endTransaction rolls both back, so a book never lands without its shelf row.
        beginTransaction();
        try {
            long id = insert(TABLE_BOOKLIST, null, toValues(book));
            // An id of -1 is taken as failure, e.g. a path already in the table; then no shelf row
            // is written and -1 is returned.
            if (id != -1) {
                book.mID = id;
                // The book's new row id is the shelf row's shelfItemId; a book marked by
                // setTmpInsertBookIdAndPath gets an off-shelf row.
                placeOnShelf(id, book.mClass, isTmpInsert(book.mBookID, book.mFile));
            }
            setTransactionSuccessful();
            return id;
        } finally {
            endTransaction();
        }
    }

    /**
     * Three cases: a book kept off the shelf gets SHELF_ORDER_NONE; a book for the main shelf goes
     * before the current first item, e.g. first order -3 gives -4; a book for a folder goes before
     * the folder's first book, e.g. an empty folder gives 0 - 1 = -1. Shelf order -1 and in-folder
     * order -1 mark the field that doesn't apply.
     */
    private void placeOnShelf(long id, String className, boolean temporary) {
        ContentValues v = new ContentValues();
        v.put("shelfItemId", id);
        if (temporary) {
            v.put("shelfItemType", SHELF_TYPE_BOOK);
            v.put("shelfItemClass", SHELF_CLASS);
            v.put("shelfItemOrder", SHELF_ORDER_NONE);
            v.put("shelfItemOrderInFolder", -1);
        } else if (isFolderTypeBookShelf(className)) {
            v.put("shelfItemType", SHELF_TYPE_BOOK);
            v.put("shelfItemClass", SHELF_CLASS);
            v.put("shelfItemOrder", queryFirstOrder() - 1);
            v.put("shelfItemOrderInFolder", -1);
        } else {
            v.put("shelfItemType", SHELF_TYPE_IN_FOLDER);
            v.put("shelfItemClass", className);
            v.put("shelfItemOrder", -1);
            v.put("shelfItemOrderInFolder", queryFirstInFolderOrder(className) - 1);
        }
        insert(TABLE_SHELFITEM, null, v);
        // A book entering a folder also brings that folder to the front, creating its row when the
        // folder is new.
        if (!temporary && !isFolderTypeBookShelf(className)) {
            pushFolderToFirstOrder(className);
        }
    }

    /**
     * Writes every field of the row mID. Returns the number of rows changed.
     */
    public int updateBook(BookItem book) {
        if (book == null) {
            return 0;
        }
        // mID must name the row; 0 when it names none, and every column is overwritten, so a
        // partly filled BookItem blanks the rest.
        return update(TABLE_BOOKLIST, toValues(book), "id=?", new String[]{String.valueOf(book.mID)});
    }

    /**
     * Updates the row that holds this book id, or adds the book when there is none. Returns the
     * row id.
     */
    public long insertUpdateBook(BookItem book, int bookId) {
        // A positive store id looks the book up by bookid, otherwise by file path; the match's mID
        // is given to book so updateBook writes that same row.
        BookItem old = bookId > 0 ? queryBookID(bookId) : queryBook(book.mFile);
        if (old == null) {
            return insertBook(book);
        }
        book.mID = old.mID;
        updateBook(book);
        return old.mID;
    }

    public BookItem queryBook(String path) {
        if (path == null) {
            return null;
        }
        // A null path returns null before any query.
        return queryOneBook("path=?", new String[]{path});
    }

    public BookItem queryBookID(int bookId) {
        return queryOneBook("bookid=?", new String[]{String.valueOf(bookId)});
    }

    public BookItem queryBookID(int bookId, int type) {
        return queryOneBook("bookid=? and type=?", new String[]{String.valueOf(bookId), String.valueOf(type)});
    }

    /**
     * The book of an id given as text; null when the text is no number.
     */
    public BookItem queryBookID2String(String bookId) {
        try {
            // trim lets text with spaces still parse, e.g. " 42 " gives 42; a null string or a
            // non-number throws inside the try and gives null.
            return queryBookID(Integer.parseInt(bookId.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Another row of the same book id whose file is not path (left by an earlier download).
     */
    public BookItem queryBookIDWithoutPath(int bookId, String path) {
        // When several rows match, the most recently read one is returned, as in queryOneBook.
        return queryOneBook("bookid=? and path<>?", new String[]{String.valueOf(bookId), String.valueOf(path)});
    }

    public Cursor queryBooks(String selection, String orderBy, String[] selectionArgs) {
        // The caller owns the cursor and must close it.
        return query(TABLE_BOOKLIST, null, selection, selectionArgs, null, null, orderBy);
    }

    public ArrayList<BookItem> queryALLBook() {
        return queryBookList(null, null, "readlasttime desc");
    }

    /**
     * The store ids of the books on the shelf, folders included.
     */
    public List<Integer> queryALLShelfBookId() {
        // Joins shelf rows to their books, skipping folder rows and books kept off the shelf;
        // bookid>0 leaves out books with no store id, and distinct folds rows that share one.
        return queryIds("select distinct b.bookid from " + TABLE_SHELFITEM + " s join " + TABLE_BOOKLIST
                + " b on s.shelfItemId=b.id where s.shelfItemType<>? and s.shelfItemOrder<>? and b.bookid>0",
                new String[]{String.valueOf(SHELF_TYPE_FOLDER), String.valueOf(SHELF_ORDER_NONE)});
    }

    public boolean deleteBook(long id) {
        // The shelf row goes first and folder rows are spared by the type test; the result
        // reflects only whether the booklist row existed.
        delete(TABLE_SHELFITEM, "shelfItemId=? and shelfItemType<>?", new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
        delete(TABLE_BOOK_EXT, "book_list_id=?", new String[]{String.valueOf(id)});
        return delete(TABLE_BOOKLIST, "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteBook(String path) {
        BookItem book = queryBook(path);
        // False when no book has this path.
        return book != null && deleteBook(book.mID);
    }

    public boolean deleteBookByBookId(int bookId) {
        boolean deleted = false;
        // Each row carrying this store id is deleted; true when any was.
        for (BookItem book : queryBookList("bookid=?", new String[]{String.valueOf(bookId)}, null)) {
            deleted |= deleteBook(book.mID);
        }
        return deleted;
    }

    public void updateKocValue(BookItem book, String kocValue) {
        if (book == null) {
            return;
        }
        // Keeps the object and its row in step without rewriting the other columns.
        book.mKocValue = kocValue;
        ContentValues v = new ContentValues();
        v.put("kocvalue", kocValue);
        update(TABLE_BOOKLIST, v, "id=?", new String[]{String.valueOf(book.mID)});
    }

    /**
     * Marks the book being read as not added: its row, if inserted now, stays off the shelf.
     */
    public synchronized void setTmpInsertBookIdAndPath(int bookId, String path) {
        mTmpInsertBookId = bookId;
        mTmpInsertPath = path;
    }

    public synchronized void resetTmpInsertBookIdAndPath(int bookId, String path) {
        // Clears the mark only when it names this book, so a late reset for another book leaves
        // the current mark in place.
        if ((bookId > 0 && mTmpInsertBookId == bookId) || (path != null && path.equals(mTmpInsertPath))) {
            mTmpInsertBookId = 0;
            mTmpInsertPath = null;
        }
    }

    private synchronized boolean isTmpInsert(int bookId, String path) {
        // bookId must be positive to match, so a cleared mark (0) never matches a book with no
        // store id.
        return (bookId > 0 && bookId == mTmpInsertBookId) || (path != null && path.equals(mTmpInsertPath));
    }

    // ---------------------------------------------------------------- shelf

    private int queryInt(String sql, String[] args, int empty) {
        Cursor c = rawQuery(sql, args);
        try {
            // min and max over no rows return one row holding NULL, so isNull sends that case to
            // empty as well.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : empty;
        } finally {
            c.close();
        }
    }

    /**
     * The lowest order of the shelf's top level (books and folders); 0 on an empty shelf.
     */
    public int queryFirstOrder() {
        // Top-level orders only: books in folders, rows of type 4 and off-shelf books are left
        // out; e.g. orders -2, 0 and 5 give -2.
        return queryInt("select min(shelfItemOrder) from " + TABLE_SHELFITEM
                + " where shelfItemType<>? and shelfItemType<>? and shelfItemOrder<>?",
                new String[]{String.valueOf(SHELF_TYPE_IN_FOLDER), "4", String.valueOf(SHELF_ORDER_NONE)}, 0);
    }

    public int queryLastOrder() {
        return queryInt("select max(shelfItemOrder) from " + TABLE_SHELFITEM
                + " where shelfItemType<>? and shelfItemType<>? and shelfItemOrder<>?",
                new String[]{String.valueOf(SHELF_TYPE_IN_FOLDER), "4", String.valueOf(SHELF_ORDER_NONE)}, 0);
    }

    public int queryFirstInFolderOrder(String className) {
        // An empty folder yields 0, so its first book gets -1.
        return queryInt("select min(shelfItemOrderInFolder) from " + TABLE_SHELFITEM
                + " where shelfItemType=? and shelfItemClass=?",
                new String[]{String.valueOf(SHELF_TYPE_IN_FOLDER), String.valueOf(className)}, 0);
    }

    public String queryShelfItemClassById(long id) {
        // The class of the book's shelf row, skipping a folder row that might share the id; null
        // when the book has no shelf row, which pushBookToFirstOrder uses to add one.
        Cursor c = rawQuery("select shelfItemClass from " + TABLE_SHELFITEM
                + " where shelfItemId=? and shelfItemType<>?", new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Changes only booklist's class; the book's shelf row keeps its place until updateShelfItemAll
     * moves it.
     */
    public void updateBookClass(long id, String className) {
        ContentValues v = new ContentValues();
        v.put("class", className);
        update(TABLE_BOOKLIST, v, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Sets the book's shelf place: its class, order in the folder, order on the shelf and type.
     */
    public void updateShelfItemAll(long id, String className, int orderInFolder, int order, int type) {
        ContentValues v = new ContentValues();
        v.put("shelfItemClass", className);
        v.put("shelfItemOrderInFolder", orderInFolder);
        v.put("shelfItemOrder", order);
        v.put("shelfItemType", type);
        // The folder-type test keeps a folder row whose id might equal this book's id from being
        // changed.
        update(TABLE_SHELFITEM, v, "shelfItemId=? and shelfItemType<>?", new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
    }

    public void updateShelfOrderById(long id, int order) {
        ContentValues v = new ContentValues();
        v.put("shelfItemOrder", order);
        update(TABLE_SHELFITEM, v, "shelfItemId=? and shelfItemType<>?", new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
    }

    /**
     * Puts the book first on the shelf (or its folder first, when it lies in one).
     */
    public void pushBookToFirstOrder(long id) {
        // A book inside a folder moves the whole folder to the front; its order in the folder
        // stays.
        String className = queryShelfItemClassById(id);
        if (className != null && !isFolderTypeBookShelf(className)) {
            pushFolderToFirstOrder(className);
            return;
        }
        ContentValues v = new ContentValues();
        // E.g. a first order of -4 gives -5. A book kept off the shelf has the shelf class, so
        // this update gives it a real order and puts it on the shelf.
        v.put("shelfItemOrder", queryFirstOrder() - 1);
        // A null class means no shelf row yet, so a new top-level row is added.
        if (className == null) {
            v.put("shelfItemId", id);
            v.put("shelfItemType", SHELF_TYPE_BOOK);
            v.put("shelfItemClass", SHELF_CLASS);
            v.put("shelfItemOrderInFolder", -1);
            insert(TABLE_SHELFITEM, null, v);
        } else {
            update(TABLE_SHELFITEM, v, "shelfItemId=? and shelfItemType<>?", new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
        }
    }

    /**
     * Puts the folder first on the shelf; a folder that has no row yet gets one.
     */
    public void pushFolderToFirstOrder(String className) {
        // The main shelf has no folder row to move.
        if (isFolderTypeBookShelf(className)) {
            return;
        }
        String[] args = {String.valueOf(SHELF_TYPE_FOLDER), className};
        ContentValues v = new ContentValues();
        // The new order is computed before the update, while this folder's old order still counts
        // in the minimum.
        v.put("shelfItemOrder", queryFirstOrder() - 1);
        // When no folder row exists yet, a new one is made with the same order.
        if (update(TABLE_SHELFITEM, v, "shelfItemType=? and shelfItemClass=?", args) == 0) {
            // Folder ids go below the lowest negative id so they never equal a booklist id; e.g.
            // existing -1 and -2 give -3, and none gives min NULL, read as 0, so -1.
            v.put("shelfItemId", queryInt("select min(shelfItemId) from " + TABLE_SHELFITEM
                    + " where shelfItemId<0", null, 0) - 1);
            v.put("shelfItemType", SHELF_TYPE_FOLDER);
            v.put("shelfItemClass", className);
            v.put("shelfItemOrderInFolder", -1);
            insert(TABLE_SHELFITEM, null, v);
        }
    }

    /**
     * Removes the folders among classNames that no book is in any more.
     */
    public void clearInvalidClass(LinkedList<String> classNames) {
        // Null does nothing; names of the main shelf are skipped.
        if (classNames == null) {
            return;
        }
        for (String className : classNames) {
            if (isFolderTypeBookShelf(className)) {
                continue;
            }
            // Only books inside the folder count; the folder's own row is type 2 and left out.
            int books = queryInt("select count(*) from " + TABLE_SHELFITEM + " where shelfItemType=? and shelfItemClass=?",
                    new String[]{String.valueOf(SHELF_TYPE_IN_FOLDER), className}, 0);
            if (books == 0) {
                // Only the folder row goes; the books' booklist class columns are left as they
                // are.
                delete(TABLE_SHELFITEM, "shelfItemType=? and shelfItemClass=?", new String[]{String.valueOf(SHELF_TYPE_FOLDER), className});
            }
        }
    }

    /**
     * The folders' names in shelf order.
     */
    public LinkedList<String> queryAllClassfy() {
        LinkedList<String> names = new LinkedList<>();
        // Ascending order, so the folder most recently moved to the front comes first.
        Cursor c = rawQuery("select shelfItemClass from " + TABLE_SHELFITEM + " where shelfItemType=? order by shelfItemOrder",
                new String[]{String.valueOf(SHELF_TYPE_FOLDER)});
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    /**
     * The store ids (as text) of the folder's books that came from the store.
     */
    public String[] queryStoreBookIdsByClass(String className) {
        ArrayList<String> ids = new ArrayList<>();
        // Chooses by booklist's class column, not by shelf rows, and orders by ext_txt3, the
        // column toValues fills from mPinYin; bookid>0 keeps only books with a store id.
        Cursor c = rawQuery("select bookid from " + TABLE_BOOKLIST + " where class=? and bookid>0 order by ext_txt3",
                new String[]{String.valueOf(className)});
        try {
            while (c.moveToNext()) {
                ids.add(String.valueOf(c.getInt(0)));
            }
        } finally {
            c.close();
        }
        return ids.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- bookmarks

    public long insertBookMark(BookMark mark) {
        ContentValues v = new ContentValues();
        v.put("bookid", mark.mBookID);
        v.put("position", mark.mPositon);
        v.put("summary", mark.mSummary);
        v.put("date", mark.mDate);
        // The id returned by insert is stored on the mark too, -1 included.
        mark.mID = insert(TABLE_BOOKMARK, null, v);
        return mark.mID;
    }

    public ArrayList<BookMark> queryBookMarksA(long bookId) {
        ArrayList<BookMark> marks = new ArrayList<>();
        // Newest first by the stored date.
        Cursor c = query(TABLE_BOOKMARK, null, "bookid=?", new String[]{String.valueOf(bookId)}, null, null, "date desc");
        try {
            while (c.moveToNext()) {
                BookMark m = new BookMark();
                m.mID = c.getLong(c.getColumnIndexOrThrow("id"));
                m.mBookID = c.getLong(c.getColumnIndexOrThrow("bookid"));
                m.mPositon = c.getString(c.getColumnIndexOrThrow("position"));
                m.mSummary = c.getString(c.getColumnIndexOrThrow("summary"));
                m.mDate = c.getLong(c.getColumnIndexOrThrow("date"));
                marks.add(m);
            }
        } finally {
            c.close();
        }
        return marks;
    }

    public boolean queryByUniQuecheckBookMarkExsit(long bookId, String position) {
        // A bookmark counts as present when one with the same book and position exists.
        return queryInt("select count(*) from " + TABLE_BOOKMARK + " where bookid=? and position=?",
                new String[]{String.valueOf(bookId), String.valueOf(position)}, 0) > 0;
    }

    /**
     * Deletes all bookmarks of the book row bookId.
     */
    public boolean deleteBookMark(long bookId) {
        return delete(TABLE_BOOKMARK, "bookid=?", new String[]{String.valueOf(bookId)}) > 0;
    }

    public boolean deleteBookMark(long bookId, String position) {
        // Removes every bookmark of the book at that exact position text.
        return delete(TABLE_BOOKMARK, "bookid=? and position=?", new String[]{String.valueOf(bookId), String.valueOf(position)}) > 0;
    }

    public boolean deleteBookMarks(ArrayList<BookMark> marks) {
        boolean deleted = false;
        if (marks != null) {
            for (BookMark m : marks) {
                // Deleted one id at a time; true when any row went.
                deleted |= delete(TABLE_BOOKMARK, "id=?", new String[]{String.valueOf(m.mID)}) > 0;
            }
        }
        return deleted;
    }

    // ---------------------------------------------------------------- highlights

    /**
     * The book's highlight rows (id, positionstart, positionend, remark, ...), oldest first.
     */
    public Cursor queryHighLights(long bookId) {
        // Ordered by id, which autoincrement makes the order of insertion. The caller must close
        // the cursor.
        return query(TABLE_HIGHLIGHT, null, "bookid=?", new String[]{String.valueOf(bookId)}, null, null, "id");
    }

    /**
     * The book's highlights, oldest first, each with where its idea stands in its chapter (the
     * paragraph row of the same id, null for highlights kept before paragraphs were).
     */
    public ArrayList<BookHighLight> queryHighLightList(long bookId) {
        ArrayList<BookHighLight> list = new ArrayList<>();
        Cursor c = queryHighLights(bookId);
        // A null cursor yields an empty list.
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                BookHighLight h = new BookHighLight();
                h.id = c.getLong(c.getColumnIndexOrThrow("id"));
                h.bookId = bookId;
                h.positionS = c.getString(c.getColumnIndexOrThrow("positionstart"));
                h.positionE = c.getString(c.getColumnIndexOrThrow("positionend"));
                h.summary = c.getString(c.getColumnIndexOrThrow("summary"));
                h.remark = c.getString(c.getColumnIndexOrThrow("remark"));
                h.color = c.getInt(c.getColumnIndexOrThrow("color"));
                h.style = c.getLong(c.getColumnIndexOrThrow("style"));
                h.unique = c.getString(c.getColumnIndexOrThrow("unique_check"));
                h.chapterName = c.getString(c.getColumnIndexOrThrow("chapterName"));
                // One lookup per highlight, keyed by the highlight's id; a null result marks a
                // highlight with no paragraph row.
                h.mIdea = ParagraphIdeaDao.getInstance().findByNoteId(h.id);
                list.add(h);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The highlight of the row id, null when there is none. */
    public BookHighLight queryHighLightByKeyID(long id) {
        // Only the book id is read here; the whole book's list is then scanned so the result
        // carries its idea just as queryHighLightList builds it.
        Cursor c = query(TABLE_HIGHLIGHT, new String[]{"bookid"}, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        long bookId = -1;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    bookId = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        // bookId stays -1 when no row has this id, and then null is returned without a scan.
        if (bookId >= 0) {
            for (BookHighLight h : queryHighLightList(bookId)) {
                if (h.id == id) {
                    return h;
                }
            }
        }
        return null;
    }

    /** The book's highlight of the unique key (book and range), null when there is none. */
    private BookHighLight queryHighLightByUnique(long bookId, String unique) {
        if (unique == null) {
            return null;
        }
        // A linear scan of the book's highlights; the first whose unique key equals the text wins.
        for (BookHighLight h : queryHighLightList(bookId)) {
            if (unique.equals(h.unique)) {
                return h;
            }
        }
        return null;
    }

    /** The same for a book given by its store id (as text); the book's row is found first. */
    public BookHighLight queryHighLightByUnique(String storeBookId, String unique) {
        try {
            // Integer.parseInt throws NumberFormatException on null and on any non-number, and
            // both give null.
            BookItem item = queryBookID(Integer.parseInt(storeBookId));
            return item == null ? null : queryHighLightByUnique(item.mID, unique);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The book's highlights by chapter and paragraph (those placed in a paragraph). */
    public HashMap<Integer, HashMap<Double, IdeaItem2>> queryHighLightMap(long bookId) {
        HashMap<Integer, HashMap<Double, IdeaItem2>> map = new HashMap<>();
        for (BookHighLight h : queryHighLightList(bookId)) {
            // Highlights with no paragraph row or with chapterId 0 are left out of the map.
            if (h.mIdea == null || h.mIdea.chapterId == 0) {
                continue;
            }
            // Groups by chapter, then by paragraph; e.g. two highlights in chapter 5, paragraph
            // 3.0 both land in one IdeaItem2 at map[5][3.0].
            HashMap<Double, IdeaItem2> paragraphs = map.get(h.mIdea.chapterId);
            if (paragraphs == null) {
                map.put(h.mIdea.chapterId, paragraphs = new HashMap<>());
            }
            IdeaItem2 item = paragraphs.get(h.mIdea.paragraphId);
            if (item == null) {
                paragraphs.put(h.mIdea.paragraphId, item = new IdeaItem2());
            }
            item.add(h);
        }
        return map;
    }

    /** The book's highlights kept before paragraphs were (no paragraph row). */
    public ArrayList<BookHighLight> queryOldHighLightList(long bookId) {
        ArrayList<BookHighLight> list = new ArrayList<>();
        for (BookHighLight h : queryHighLightList(bookId)) {
            // Only those with no paragraph row, in the same oldest-first order.
            if (h.mIdea == null) {
                list.add(h);
            }
        }
        return list;
    }

    public boolean deleteHighLight(long bookId) {
        // All highlights of the book; true when any were removed.
        return delete(TABLE_HIGHLIGHT, "bookid=?", new String[]{String.valueOf(bookId)}) > 0;
    }

    public long insertHighLight(BookHighLight h) {
        return insert(TABLE_HIGHLIGHT, null, highLightValues(h));
    }

    public boolean updateHighLight(BookHighLight h) {
        // Matches on h.id, so the highlight must come from this table; false when no row changed.
        return update(TABLE_HIGHLIGHT, highLightValues(h), "id=?", new String[]{String.valueOf(h.id)}) > 0;
    }

    public boolean deleteHighLightById(long id) {
        return delete(TABLE_HIGHLIGHT, "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    private static ContentValues highLightValues(BookHighLight h) {
        ContentValues v = new ContentValues();
        v.put("bookid", h.bookId);
        v.put("positionstart", h.positionS);
        v.put("positionend", h.positionE);
        v.put("summary", h.summary);
        v.put("remark", h.remark);
        v.put("color", h.color);
        v.put("style", h.style);
        v.put("unique_check", h.unique);
        v.put("chapterName", h.chapterName);
        // The chapter id comes from getChapterId on the object, not from a field this class reads
        // back.
        v.put("chapterId", h.getChapterId());
        return v;
    }

    // ---------------------------------------------------------------- extra book info

    public String getSQLCreateExtraTable() {
        // Returns the statement only; nothing here runs it.
        return "create table if not exists " + TABLE_EXTRA + " (bookid integer primary key, ext text, updatetime integer)";
    }

    public boolean tableIsExist(String table) {
        // Looks the table up by name in sqlite_master.
        return queryInt("select count(*) from sqlite_master where type='table' and name=?", new String[]{table}, 0) > 0;
    }

    public List<Integer> getAllExtraBookid() {
        return queryIds("select bookid from " + TABLE_EXTRA, null);
    }

    /**
     * The store ids of all books in the database.
     */
    public List<Integer> getAllBookid() {
        // distinct folds several rows of one store id, and bookid>0 leaves out books with no store
        // id.
        return queryIds("select distinct bookid from " + TABLE_BOOKLIST + " where bookid>0", null);
    }

    private List<Integer> queryIds(String sql, String[] args) {
        List<Integer> ids = new ArrayList<>();
        // Reads the first column of each row as an int; an empty list when no row matches.
        Cursor c = rawQuery(sql, args);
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

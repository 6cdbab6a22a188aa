/*
 * Stores a user's cloud book list in SQLite, one table per account, named by adding the current
 * user name to a fixed prefix, and turns rows back into CloudBook objects. A single lazily created
 * instance opens the writable database through its helper in init. close clears that instance, so
 * the next getInstance builds and opens a new one. Writes go through replaceBook for one record or
 * saveBooks for a batch in one transaction. Reads skip rows whose status is 1 and pass each row
 * through readBook, which also redirects the stored path to whichever book file exists on disk.
 */
package com.dj.guaman.cloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class CloudBookDb extends AbsDBAdapter {
    public static final String DB_NAME = "cloud.db";
    public static final String TABLE_PREFIX = "cloudbook_";
    /**
     * getStoredUserName strips this many characters from a table name to get the user name back,
     * e.g. "cloudbook_user1" loses its first 10 characters and yields "user1".
     */
    public static final int PREFIX_LENGTH = TABLE_PREFIX.length();

    public static final String COL_ID = "_id";
    public static final String COL_BOOK_ID = "bookid";
    public static final String COL_NAME = "name";
    public static final String COL_PATH = "path";
    public static final String COL_AUTHOR = "author";
    public static final String COL_UPDATE_TIME = "updatetime";
    public static final String COL_LASTEST_CID = "lastestcid";
    public static final String COL_TYPE = "type";
    public static final String COL_STATUS = "status";//1表示隐藏

    public static final String COL_PINYIN = "pinyin";
    public static final String COL_PINYIN_ALL = "pinyinall";
    /**
     * This column holds book.mEpubSerial and ext_txt2 holds book.mIsAsset; both are written as
     * integers and read back with getInt even though the columns are declared text.
     */
    public static final String COL_EXT_TXT1 = "ext_txt1";
    public static final String COL_EXT_TXT2 = "ext_txt2";
    public static final String COL_EXT_TXT3 = "ext_txt3";
    public static final String COL_EXT_TXT4 = "ext_txt4";
    public static final String COL_EXT_TXT5 = "ext_txt5";

    /**
     * Stays null until getInstance first runs; close resets it to null so a later getInstance
     * opens a new database.
     */
    private static CloudBookDb instance = null;

    private CloudBookDb() {
        init();
    }

    /**
     * The user name is joined directly to the suffix with no separator, e.g. "user1" gives
     * "user1cloud.db".
     */
    public static String dbFileName(String userName) {
        return userName + DB_NAME;
    }

    /**
     * The account is read on every call, so after an account switch every query here goes to the
     * new user's table, e.g. "cloudbook_user1".
     */
    public static String getTableName() {
        return TABLE_PREFIX + Account.getInstance().getUserName();
    }

    public static CloudBookDb getInstance() {
        if (instance == null) {
            synchronized (CloudBookDb.class) {
                if (instance == null) {
                    instance = new CloudBookDb();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows. It reads from the
     * cursor's current position and does not close the cursor, which stays with the caller.
     */
    public static List<CloudBook> readBooks(Cursor cur) {
        if (cur == null || cur.getCount() <= 0)
            return null;
        List<CloudBook> books = new ArrayList<CloudBook>();
        while (cur.moveToNext()) {
            books.add(readBook(cur));
        }
        return books;
    }

    /**
     * bookid is UNIQUE, so the "insert or replace" statements used by the save methods replace an
     * existing row for the same book id instead of adding a second one.
     */
    public static String getSQLCreateBookList() {
        ArrayList<Field> fields = new ArrayList<Field>();
        fields.add(new Field(COL_ID, "integer primary key autoincrement"));
        fields.add(new Field(COL_BOOK_ID, "integer UNIQUE"));
        fields.add(new Field(COL_NAME, "text"));
        fields.add(new Field(COL_PATH, "text"));
        fields.add(new Field(COL_AUTHOR, "text"));
        fields.add(new Field(COL_UPDATE_TIME, "text"));
        fields.add(new Field(COL_LASTEST_CID, "integer"));
        fields.add(new Field(COL_TYPE, "text"));
        fields.add(new Field(COL_STATUS, "text"));
        fields.add(new Field(COL_PINYIN, "text"));
        fields.add(new Field(COL_PINYIN_ALL, "text"));
        fields.add(new Field(COL_EXT_TXT1, "text"));
        fields.add(new Field(COL_EXT_TXT2, "text"));
        fields.add(new Field(COL_EXT_TXT3, "text"));
        fields.add(new Field(COL_EXT_TXT4, "text"));
        fields.add(new Field(COL_EXT_TXT5, "text"));
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(getTableName());
        builder.append(" (");
        int n = fields.size();
        for (int i = 0; i < n; i++) {
            Field field = fields.get(i);
            if (field == null)
                continue;
            builder.append(field.FieldName);
            builder.append(" ");
            builder.append(field.FieldType);
            if (i != n - 1) {
                builder.append(",");
            }
        }
        builder.append(");");
        return builder.toString();
    }

    /**
     * Reads the row at the cursor's current position; the caller must have moved the cursor onto a
     * row first.
     */
    public static CloudBook readBook(Cursor cur) {
        CloudBook book = new CloudBook();
        book.mBookId = cur.getInt(cur.getColumnIndex(COL_BOOK_ID));
        book.mAuthor = cur.getString(cur.getColumnIndex(COL_AUTHOR));
        book.mLastestCid = cur.getInt(cur.getColumnIndex(COL_LASTEST_CID));
        book.mResType = cur.getInt(cur.getColumnIndex(COL_TYPE));
        book.mUpdateTime = cur.getLong(cur.getColumnIndex(COL_UPDATE_TIME));
        book.setBookName(cur.getString(cur.getColumnIndex(COL_NAME)));
        book.setPinYinAll(cur.getString(cur.getColumnIndex(COL_PINYIN_ALL)));
        book.mEpubSerial = cur.getInt(cur.getColumnIndex(COL_EXT_TXT1));
        book.mIsAsset = cur.getInt(cur.getColumnIndex(COL_EXT_TXT2));
        String path = cur.getString(cur.getColumnIndex(COL_PATH));
        // Example: a type 1 book whose stored path is ".../abc.epub" is missing, so the path
        // becomes the book's own directory plus "abc.zyepub" and the serial flag is set.
        if (book.mResType == 1 && !book.isEpubSerial() && !FILE.isExist(path)) {//文件不存在时改为序列化epub路径
            book.mEpubSerial = 1;
            path = PATH.getValviVioBookDir(book.mBookId) + FILE.getNameNoPostfix(path) + ".zyepub";
        }
        // This runs after the step above, so a path just switched to the serialized form can still
        // be switched back to a plain epub.
        if (book.isEpubSerial()) {
            String serialPath = PATH.getBookDir() + FILE.getNameNoPostfix(path) + ".epub";
            // Looks for a file with the same base name but an .epub extension in the shared book
            // directory, and clears the serial flag if it is found.
            if (FILE.isExist(serialPath)) {//存在普通epub文件时优先使用
                book.mEpubSerial = 0;
                path = serialPath;
            }
        }
        book.setFilePath(path);
        return book;
    }

    @Override
    public synchronized void close() {
        // The instance is cleared before the database is closed, so getInstance cannot hand back
        // this adapter once its database is gone.
        instance = null;
        if (mDB != null) {
            mDB.close();
        }
        mDB = null;
    }

    /**
     * Any exception is printed and swallowed, so callers get null on failure and must close a
     * non-null cursor themselves.
     */
    @Override
    public Cursor execRawQuery(String sql) {
        Cursor cur = null;
        try {
            cur = rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * 1.删除同一个bookId的记录<br/>
     * 2.添加book<br/>
     */
    public void replaceBook(int replaceBookId, CloudBook book) {
        if (book == null) {
            return;
        }
        // The old row is removed by replaceBookId, which may differ from book.mBookId, so an
        // insert on its own would leave the old record in place. The two statements are not
        // wrapped in a transaction here.
        execSQL("delete from " + getTableName() + " where bookid=" + replaceBookId);
        // Text values go through sqlEscapeString, with null turned into a non-null string first.
        // Numbers are appended as they are, in the same column order as in saveBooks.
        execSQL("insert or replace into " + getTableName()
                + " (bookid,name,path,author,updatetime,lastestcid,type,status,pinyin,pinyinall,ext_txt1,ext_txt2) values ("
                + book.mBookId + ","
                + DatabaseUtils.sqlEscapeString(STR.getNoneNullString(book.getBookName())) + ","
                + DatabaseUtils.sqlEscapeString(STR.getNoneNullString(book.getFilePath())) + ","
                + DatabaseUtils.sqlEscapeString(STR.getNoneNullString(book.mAuthor)) + ","
                + book.mUpdateTime + ","
                + book.mLastestCid + ","
                + book.mResType + ","
                + book.mStatus + ","
                + DatabaseUtils.sqlEscapeString(STR.getNoneNullString(book.getPinYin())) + ","
                + DatabaseUtils.sqlEscapeString(STR.getNoneNullString(book.getPinYinALL())) + ","
                + book.mEpubSerial + ","
                + book.mIsAsset + ")"
        );
    }

    /**
     * 删除更新时间不是最新的隐藏书籍
     */
    public void removeStaleBooks() {
        Cursor cur = null;
        try {
            String table = getTableName();
            // Example: hidden rows with update times 100, 200 and 200 give a maximum of 200, so
            // only the row with 100 is deleted. With no hidden rows, the delete has nothing to
            // match.
            cur = rawQuery("select max(updatetime) from " + table + " where status = 1", null);
            if (cur != null && cur.moveToFirst()) {
                execSQL("delete from " + table + " where status = 1 and updatetime <> " + cur.getLong(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            Util.close(cur);
        }
    }

    private static final String TABLE_QUERY_STMT = "select name from sqlite_master where name like ?";

    /**
     * Returns the user part of the first table name the query returns that matches the prefix.
     * Returns null when there is no such table or when the query fails.
     */
    public String getStoredUserName() {
        String userName = null;
        Cursor cur = null;
        try {
            cur = rawQuery(TABLE_QUERY_STMT, new String[]{TABLE_PREFIX + "%"});
            if (cur != null && cur.moveToFirst()) {
                userName = cur.getString(cur.getColumnIndex("name"));
                userName = userName.substring(PREFIX_LENGTH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cur);
        }
        return userName;
    }

    /**
     * Returns true only when sqlite_master has a table with exactly this name. A failed query is
     * printed and also gives false, after the cursor is closed.
     */
    public boolean tableExists(String tableName) {
        Cursor cur = null;
        try {
            cur = rawQuery("select * from sqlite_master where type=? and name=?", new String[]{"table", tableName});
            if (cur == null)
                return false;
            return cur.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cur);
        }
        return false;
    }

    /**
     * 取最大的updatetime时间
     */
    public long getLatestUpdateTime() {
        // Stays 0 when the query throws or returns no row.
        long t = 0;
        Cursor cur = null;
        try {
            cur = rawQuery("select max(updatetime) from " + getTableName(), null);
            if (cur != null && cur.moveToFirst()) {
                t = cur.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cur);
        }
        return t;
    }

    /**
     * Compiles the insert once and binds all twelve parameters again for each book, so values left
     * from the previous book are always overwritten. Null entries are skipped.
     */
    public void saveBooks(List<CloudBook> books) {
        if (books == null || books.isEmpty())
            return;
        String SQL_INSERT = "insert or replace into " + getTableName()
                + " (bookid,name,path,author,updatetime,lastestcid,type,status,pinyin,pinyinall,ext_txt1,ext_txt2)"
                + " values (?,?,?,?,?,?,?,?,?,?,?,?)";
        beginTransaction();
        SQLiteStatement stmt = compileStatement(SQL_INSERT);
        int size = books.size();
        StringBuilder builder = null;
        for (int i = 0; i < size; i++) {
            CloudBook book = books.get(i);
            if (book == null)
                continue;
            stmt.bindLong(1, book.mBookId);
            stmt.bindString(2, STR.getNoneNullString(book.getBookName()));
            stmt.bindString(3, STR.getNoneNullString(book.getFilePath()));
            stmt.bindString(4, STR.getNoneNullString(book.mAuthor));
            stmt.bindLong(5, book.mUpdateTime);
            stmt.bindLong(6, book.mLastestCid);
            stmt.bindLong(7, book.mResType);
            stmt.bindLong(8, book.mStatus);
            stmt.bindString(9, STR.getNoneNullString(book.getPinYin()));
            stmt.bindString(10, STR.getNoneNullString(book.getPinYinALL()));
            stmt.bindLong(11, book.mEpubSerial);
            stmt.bindLong(12, book.mIsAsset);

            stmt.execute();

            // Related ids are joined with commas, e.g. 12 then 34 gives "12,34".
            if (book.mRelEbkId > 0) {//收集关联资源ID，稍后删除其记录
                if (builder == null) {
                    builder = new StringBuilder();
                    builder.append(book.mRelEbkId);
                } else {
                    builder.append(",").append(book.mRelEbkId);
                }
            }
        }
        stmt.close();
        if (builder != null) {
            // This runs after every insert, so a book in this same batch whose bookid equals a
            // collected related id is deleted as well.
            delete(getTableName(), "bookid in (" + builder.toString() + ")", null);
        }
        // The inserts and the delete are committed together only when this line is reached before
        // endTransaction.
        setTransactionSuccessful();
        endTransaction();
    }

    /**
     * 按pinyin排序获取未隐藏的书
     */
    public List<CloudBook> getBooksOrderedByPinyin() {
        Cursor cur = null;
        List<CloudBook> books = null;
        try {
            // Returns null when the table has no visible rows or when the query fails.
            cur = rawQuery("select * from " + getTableName() + " where status <> 1 order by pinyin", null);
            if (cur != null && cur.getCount() > 0) {
                books = new ArrayList<CloudBook>();
                while (cur.moveToNext()) {
                    books.add(readBook(cur));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cur);
        }
        return books;
    }

    /**
     * 分页<br/>
     * 根据时间降序排序<br/>
     *
     * @param offset 偏移
     * @param count  每页求取的行数
     */
    public List<CloudBook> getBooksPage(int offset, int count) {
        Cursor cur = null;
        List<CloudBook> books = null;
        try {
            // Newest first. For example, offset 20 with count 10 returns the 21st through 30th
            // visible books by update time.
            cur = rawQuery("select * from " + getTableName()
                    + " where status <> 1"
                    + " order by updatetime desc"
                    + " limit " + count
                    + " offset " + offset, null);
            if (cur != null && cur.getCount() > 0) {
                books = new ArrayList<CloudBook>();
                while (cur.moveToNext()) {
                    books.add(readBook(cur));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cur);
        }
        return books;
    }

    /**
     * 获取内置/非内置书
     */
    public Cursor getBooksByAsset(boolean isBuiltIn) {
        // Filters on ext_txt2, the column that stores mIsAsset. The caller owns the returned
        // cursor and must close it.
        return rawQuery("select * from " + getTableName() + " where status <> 1 and ext_txt2 == "
                + (isBuiltIn ? 1 : 0) + " order by updatetime desc", null);
    }

    public Cursor getBooksByUpdateTime() {
        // Returns every visible book, newest first. The caller owns the cursor and must close it.
        return rawQuery("select * from " + getTableName() + " where status <> 1 order by updatetime desc", null);
    }

    /**
     * 隐藏多本书籍
     * ids 逗号分隔
     */
    public boolean hideBooks(String ids) {
        // Hidden rows stay in the table with their update time unchanged; the read queries skip
        // them because of the status filter.
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, 1);//1表示隐藏
        // ids is placed in the IN clause as given, e.g. "3,7". The result is true when at least
        // one row changed.
        int row = update(getTableName(), values, "bookid in (" + ids + ")", null);
        return row > 0;
    }

    @Override
    public void init() {
        // Any error while opening is swallowed and mDB keeps its previous value, which is null for
        // a new instance.
        SQLiteOpenHelper dbOpr = new CloudBookSQLiteOpenHelper();
        try {
            mDB = dbOpr.getWritableDatabase();
        } catch (Throwable th) {
        }
    }

    @Override
    public synchronized void open() {
        // Reopens through init only when the adapter reports that the database is not open.
        if (!isOpen()) {
            init();
        }
    }

}

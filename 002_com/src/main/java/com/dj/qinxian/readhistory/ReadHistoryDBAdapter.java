/*
 * Stores and reads per-user reading-history rows in the local read_history SQLite table through a
 * lazily created singleton adapter. Writes are keyed by the _uniqueId column: updateReadHistory
 * updates the row matching the model's unique id and falls back to insertOrReplaceReadHistory when
 * nothing matched. That writer, updateKocValue and deleteReadHistoryByBookId send a local "read
 * history changed" broadcast when they succeed. Reads turn rows into ReadHistoryModel objects
 * through readModelFromCursor, newest updateTime first, and most of them run between the base
 * class's beginTransaction, setTransactionSuccessful and endTransaction calls.
 * insertOrReplaceReadHistory ends by calling close(), which clears the singleton and the database
 * handle, so the next getInstance call builds a new adapter.
 */
package com.dj.qinxian.readhistory;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The column constants name the read_history schema. The generic extTxt columns carry chapter data
 * as their own comments describe, and readModelFromCursor, updateReadHistory and
 * insertOrReplaceReadHistory must agree on which model field goes in which column.
 */
public class ReadHistoryDBAdapter extends AbsDBAdapter {
    public static final String DB_NAME = "read_history.db";
    public static final String TABLE_NAME = "read_history";

    public static final int MAX_COUNT = 20000;
    public static final int TRIGGER_DELETE_TOP_COUNT = 5;

    public static final String TRIGGER_DELETE_TOP = "trigger_delete_top";

    //书籍名称
    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_ID = "_id";

    //书籍ID
    public static final String COLUMN_BOOK_ID = "bookId";

    //作者
    public static final String COLUMN_AUTHOR = "author";

    //章节名称
    public static final String COLUMN_EXT_TXT_1 = "extTxt1";

    //阅读位置
    public static final String COLUMN_EXT_TXT_2 = "extTxt2";

    //章节索引
    public static final String COLUMN_EXT_TXT_3 = "extTxt3";

    //阅读进度 百分比
    public static final String COLUMN_EXT_TXT_4 = "extTxt4";

    //上次是否是朗读状态
    public static final String COLUMN_EXT_TXT_5 = "extTxt5";

    //总章节数量
    public static final String COLUMN_EXT_TXT_6 = "extTxt6";

    public static final String COLUMN_EXT_TXT_7 = "extTxt7";

    public static final String COLUMN_EXT_TXT_8 = "extTxt8";

    public static final String COLUMN_EXT_TXT_9 = "extTxt9";

    public static final String COLUMN_EXT_TXT_10 = "extTxt10";

    public static final String COLUMN_EXT_TXT_11 = "extTxt11";

    public static final String COLUMN_TYPE = "type";

    //拼音
    public static final String COLUMN_PINYIN = "pinyin";

    //拼音全称
    public static final String COLUMN_PINYIN_ALL = "pinyinAll";

    public static final String COLUMN_PATH = "path";

    public static final String COLUMN_PLAY_ID = "playid";

    //每条阅读记录的唯一标识，更新/删除记录时使用
    public static final String COLUMN_UNIQUE_ID = "_uniqueId";

    //用户名
    public static final String COLUMN_USER_ID = "userId";

    //最后更新时间
    public static final String COLUMN_UPDATE_TIME = "updateTime";

    public static final String COLUMN_PLAY_SOURCE_TYPE = "playSourceType";

    public static final String LOG_TAG = "ReadHistory_DB";

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock never sees a reference to a half-built adapter.
     */
    private volatile static ReadHistoryDBAdapter INSTANCE;
    /**
     * 获得DB的单例
     */
    public static ReadHistoryDBAdapter getInstance() {
        if (INSTANCE == null) {
            synchronized (ReadHistoryDBAdapter.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each building an adapter.
                if (INSTANCE == null) {
                    INSTANCE = new ReadHistoryDBAdapter();
                }
            }
        }
        return INSTANCE;
    }

    private ReadHistoryDBAdapter() {
        super();
        // The constructor opens the database at once, so an adapter returned by getInstance
        // already holds mDB unless opening failed.
        init();
    }

    @Override
    public void init() {
        ReadHistoryDBHelper readHistoryDBHelper = new ReadHistoryDBHelper(IreaderApplication.getInstance());
        try {
            // getWritableDatabase lets the helper create or upgrade the file. Any Throwable is
            // swallowed here, so later calls run against whatever mDB holds.
            mDB = readHistoryDBHelper.getWritableDatabase();
        } catch (Throwable e) {
        }
    }

    @Override
    public synchronized void open() {
        super.open();
    }

    @Override
    public synchronized void close() {
        super.close();
        // Clearing INSTANCE together with mDB makes the next getInstance call construct a new
        // adapter and reopen the database through init.
        INSTANCE = null;
        mDB = null;
    }

    /**
     * Reads the cursor's current row into a record model. Any exception while reading is logged
     * and turns into a null return, which list-building callers add as it is.
     */
    private ReadHistoryModel readModelFromCursor(Cursor cursor) {
        try {
            ReadHistoryModel model = new ReadHistoryModel();
            model.userId = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_USER_ID));
            model.bookId = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_BOOK_ID));
            model.bookName = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_NAME));
            model.bookPinYin = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_PINYIN));
            model.bookPinYinAll = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_PINYIN_ALL));
            model.bookPath = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_PATH));
            model.bookAuthor = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_AUTHOR));
            model.type = cursor.getInt(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_TYPE));
            model.chapterName = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_EXT_TXT_1));
            model.updateTime = cursor.getLong(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_UPDATE_TIME));
            model.readposition = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_EXT_TXT_2));
            model.chapIndex = cursor.getInt(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_EXT_TXT_3));
            model.percent = cursor.getFloat(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_EXT_TXT_4));
            model.isLastReadStatusTTS = cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_EXT_TXT_5));
            model.kocValue = cursor.getString(cursor.getColumnIndex("kocValue"));
            model.playId = cursor.getInt(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_PLAY_ID));
            // getColumnIndex returns -1 when this cursor has no playSourceType column, and 2 is
            // used in that case.
            int index = cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_PLAY_SOURCE_TYPE);
            if (index != -1) {
                model.playSourceType = cursor.getInt(index);
            } else {
                model.playSourceType = 2;
            }
            // sqlEscape writes a null kocValue as the text null, so that literal text is turned
            // back into an empty string here.
            if ("null".equals(model.kocValue)) {
                model.kocValue = "";
            }
            model.mTotalChapterCount = cursor.getInt(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_EXT_TXT_6));
            // uiType 3 marks a real record row. Section headers from addSectionHeader use 4, and
            // getBookItems keeps only 3.
            model.uiType = 3;
            if (model.type == 31) { //type 31 的记录以 playId 作为 itemId
                model.setItemId(String.valueOf(model.playId));
            } else {
                model.setItemId(model.bookId);
            }
            model.setItemType("book");
            return model;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /**
     * Appends a header row that has uiType 4 and the label in bookName. It returns day unchanged
     * so the caller can store it as its current day in the same statement.
     */
    private int addSectionHeader(List<ReadHistoryModel> retList, int i, int day, String header) {
        ReadHistoryModel section = new ReadHistoryModel();
        section.uiType = 4;
        section.bookName = header;
        retList.add(section);
        return day;
    }

    public void updateReadHistory(ReadHistoryModel model) {
        // Null models and models whose bookId is empty or "0" are only logged. Nothing is written
        // for them.
        if (model != null && !TextUtils.isEmpty(model.bookId) && !"0".equals(model.bookId)) {
            ContentValues values = null;
            //更新数据

            values = new ContentValues();
            // The values leave out userId, the unique id and kocValue, so an update keeps those
            // stored values and only refreshes book, position and progress data.
            values.put(ReadHistoryDBAdapter.COLUMN_BOOK_ID, model.bookId);
            values.put(ReadHistoryDBAdapter.COLUMN_NAME, model.bookName);
            values.put(ReadHistoryDBAdapter.COLUMN_PINYIN, model.bookPinYin);
            values.put(ReadHistoryDBAdapter.COLUMN_PINYIN_ALL, model.bookPinYinAll);
            values.put(ReadHistoryDBAdapter.COLUMN_PATH, model.bookPath);
            values.put(ReadHistoryDBAdapter.COLUMN_AUTHOR, model.bookAuthor);
            values.put(ReadHistoryDBAdapter.COLUMN_TYPE, model.type);
            values.put(ReadHistoryDBAdapter.COLUMN_PLAY_SOURCE_TYPE, model.playSourceType);
            values.put(ReadHistoryDBAdapter.COLUMN_EXT_TXT_1, model.chapterName);
            values.put(ReadHistoryDBAdapter.COLUMN_UPDATE_TIME, model.updateTime);
            values.put(ReadHistoryDBAdapter.COLUMN_EXT_TXT_2, model.readposition);
            values.put(ReadHistoryDBAdapter.COLUMN_EXT_TXT_3, model.chapIndex);
            values.put(ReadHistoryDBAdapter.COLUMN_EXT_TXT_4, model.percent);
            values.put(ReadHistoryDBAdapter.COLUMN_EXT_TXT_5, model.isLastReadStatusTTS);
            values.put(ReadHistoryDBAdapter.COLUMN_PLAY_ID, model.playId);
            values.put(ReadHistoryDBAdapter.COLUMN_EXT_TXT_6, model.mTotalChapterCount);
            try {
                // The update matches on the key from model.makeUniqueId() and returns how many
                // rows changed.
                int result = update(ReadHistoryDBAdapter.TABLE_NAME, values, ReadHistoryDBAdapter.COLUMN_UNIQUE_ID + "=" + "?", new String[]{model.makeUniqueId()});
                if (result > 0) {
                    Intent intent = new Intent();
                    intent.setAction("dj.action.read.history.change");
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                } else
                {
                        LOG.E("devlog", "updateReadHistory  model != null");
                        LOG.D(LOG_TAG, "ReadHistoryDBAdapter: insert " + model.toString() + "--result: " + (result > 0));
                        // When no row has this key, the full insert path runs. It also writes
                        // kocValue and userId, and it closes the adapter when done.
                        insertOrReplaceReadHistory(model);
                }
            } catch (Exception e) {
                LOG.D(LOG_TAG, "e:" + e);
            }
        } else {
            LOG.D(LOG_TAG, "ReadHistoryDBAdapter: updateReadHistory is null");
        }
    }

    /**
     * Only the kocValue column of the current row is changed. The key comes from
     * ReadHistoryModel.makeUniqueIdByBookId, and when no row matches, nothing is inserted and no
     * broadcast is sent.
     */
    public void updateKocValue(String bookId, String value) {
        ContentValues values = new ContentValues();
        values.put("kocValue", value);

        try {
            int result = update(ReadHistoryDBAdapter.TABLE_NAME, values, COLUMN_UNIQUE_ID + "=" + "?",
                    new String[]{ReadHistoryModel.makeUniqueIdByBookId(bookId)});
            if (result > 0) {
                Intent intent = new Intent();
                intent.setAction("dj.action.read.history.change");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ReadHistoryModel> getReadHistoryList(String userId, int limitCount) {
        // userId is spliced into the SQL after quote doubling, for example a'b becomes 'a''b'.
        // limitCount is appended as a plain number, and rows of type 28 are left out.
        String sql = "select * from read_history where userId='" + sqlEscape(userId) + "' AND type!=28 order by updateTime DESC limit " + limitCount;
        Cursor cursor = null;
        List<ReadHistoryModel> list = null;
        try {
            beginTransaction();
            cursor = execRawQuery(sql);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ReadHistoryModel model = readModelFromCursor(cursor);
                    list.add(model);
                }
            }
        } finally {
            Util.close(cursor);
            // The finally block closes the cursor and then marks and ends the transaction, so the
            // beginTransaction call is matched even when reading throws.
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    /**
     * Deletes by the exact stored key and returns the execSQL result. Unlike
     * deleteReadHistoryByBookId, it sends no broadcast.
     */
    public boolean deleteByUniqueId(String uniqueId) {
        String sql = "delete from  read_history where _uniqueId='" + sqlEscape(uniqueId) + "'";
        beginTransaction();
        boolean result = execSQL(sql);
        setTransactionSuccessful();
        endTransaction();
        return result;
    }

    public boolean insertOrReplaceReadHistory(ReadHistoryModel model) {
        boolean result = false;
        //章节名或kocValue为空时，先查询已存的记录补全，再进行插入和替换
        if (model != null && !TextUtils.isEmpty(model.bookId) && !"0".equals(model.bookId)) {
            // An empty incoming chapter name is replaced by the one stored under the same unique
            // id. If no row exists, the original empty or null value is kept.
            if (TextUtils.isEmpty(model.chapterName)) {
                String prevChapterName = model.chapterName;
                Cursor prevDate = null;
                try {
                    prevDate = query(ReadHistoryDBAdapter.TABLE_NAME, null, "_uniqueId=?", new String[]{model.makeUniqueId()},
                            null, null, null);
                    if (prevDate != null && prevDate.moveToFirst()) {
                        prevChapterName = prevDate.getString(prevDate.getColumnIndex(COLUMN_EXT_TXT_1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (prevDate != null) {
                        prevDate.close();
                    }
                }

                model.chapterName = prevChapterName;
            }

            // kocValue is filled in the same way as the chapter name, but exceptions here are
            // dropped silently instead of printed.
            if (TextUtils.isEmpty(model.kocValue)) {
                String prevKV = model.kocValue;
                Cursor prevDate = null;
                try {
                    prevDate = query(ReadHistoryDBAdapter.TABLE_NAME, null, COLUMN_UNIQUE_ID + "=?", new String[]{model.makeUniqueId()},
                            null, null, null);
                    if (prevDate != null && prevDate.moveToFirst()) {
                        prevKV = prevDate.getString(prevDate.getColumnIndex("kocValue"));
                    }
                } catch (Exception e) {
                } finally {
                    if (prevDate != null) {
                        prevDate.close();
                    }
                }

                model.kocValue = prevKV;
            }

            // If the new row conflicts with an existing one on a unique constraint, SQLite's
            // INSERT OR REPLACE deletes the old row before inserting, so any column not listed
            // here is not carried over. Text values go through sqlEscape, so a null field is
            // stored as the text null. type is inlined unquoted, and the other numbers are quoted
            // and left to column affinity.
            String sql = "insert or replace into read_history (" + COLUMN_UNIQUE_ID + " ," + COLUMN_USER_ID + " ," + COLUMN_BOOK_ID + " ," + COLUMN_NAME + " ," + COLUMN_PINYIN + " ," + COLUMN_PINYIN_ALL + " ,"

                    + COLUMN_PATH + " ," + COLUMN_AUTHOR + " ," + COLUMN_TYPE + " ," + COLUMN_EXT_TXT_1 + " ," + COLUMN_UPDATE_TIME + " ,"

                    + COLUMN_EXT_TXT_2 + " ," + COLUMN_EXT_TXT_3 + " ," + COLUMN_EXT_TXT_4 + " ," + COLUMN_EXT_TXT_5 + " ," + "kocValue" + " ,"
                    + COLUMN_PLAY_ID + " ," + COLUMN_EXT_TXT_6 + " ," + ReadHistoryDBAdapter.COLUMN_PLAY_SOURCE_TYPE + ")"

                    + " VALUES ('" + sqlEscape(model.makeUniqueId()) + "','" + sqlEscape(model.userId) + "','" + sqlEscape(model.bookId) + "','" + sqlEscape(model.bookName) + "','" + sqlEscape(model.bookPinYin) + "','" + sqlEscape(model.bookPinYinAll) + "','" + sqlEscape(model.bookPath) + "','" + sqlEscape(model.bookAuthor) + "',"
                    + model.type + ",'" + sqlEscape(model.chapterName) + "','" + model.updateTime + "','" + sqlEscape(model.readposition) + "','" + model.chapIndex + "','" + model.percent + "','" + sqlEscape(model.isLastReadStatusTTS) + "','" + sqlEscape(model.kocValue) + "','" + model.playId + "','" + model.mTotalChapterCount + "',"+"'"+model.playSourceType + "')";
            // The broadcast is sent only when execSQL reports success. The transaction is then
            // marked successful and ended either way.
            beginTransaction();
            result = execSQL(sql);
            if (result) {
                if (PluginRely.isDebuggable()) {
                    LOG.I("ReadHistoryDBAdapter", "插入或替换:" + model.toString());
                }
                Intent intent = new Intent();
                intent.setAction("dj.action.read.history.change");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
            setTransactionSuccessful();
            endTransaction();
            // This close() clears the singleton and mDB. Callers should fetch the adapter through
            // getInstance again rather than keep an old reference.
            close();
        }
        return result;
    }

    /**
     * Returns a light list for the current account: only bookId and type, plus playId for type 31
     * rows. It excludes type 28, puts the newest first, and runs without a transaction.
     */
    public List<ReadHistoryModel> getReadHistoryBrief() {
        List<ReadHistoryModel> briefHistory = new ArrayList<>();
        Cursor listCursor = execRawQuery("SELECT " + COLUMN_BOOK_ID + "," +COLUMN_TYPE  + "," + COLUMN_PLAY_ID + " FROM " + TABLE_NAME + " WHERE type!=28 AND userId='" + sqlEscape(Account.getInstance().getUserName()) + "'" + " order by updateTime DESC");
        if (listCursor != null) {
            while (listCursor.moveToNext()) {
                ReadHistoryModel mOneModel = new ReadHistoryModel();
                mOneModel.bookId = listCursor.getString(listCursor.getColumnIndex(COLUMN_BOOK_ID));
                mOneModel.type = listCursor.getInt(listCursor.getColumnIndex(COLUMN_TYPE));
                if(mOneModel.type ==31){
                    mOneModel.playId = listCursor.getInt(listCursor.getColumnIndex(COLUMN_PLAY_ID));
                }
                briefHistory.add(mOneModel);
            }
        }
        Util.close(listCursor);
        return briefHistory;
    }
    /**
     * Drops the uiType 4 header rows that getReadHistoryByTypeRange inserts and keeps the uiType 3
     * record rows in their order.
     */
    public List<ReadHistoryModel> getBookItems(List<ReadHistoryModel> readHistoryList){
        List<ReadHistoryModel> bookList = new ArrayList<>();
        for(ReadHistoryModel readHistoryModel : readHistoryList){
            if(readHistoryModel.uiType == 3){
                bookList.add(readHistoryModel);
            }
        }
        return bookList;
    }
    /**
     * 获取当前用户阅读记录中的书籍ID列表（按更新时间倒序）
     */
    public List<String> getReadBookIds() {
        List<String> readHistory = new ArrayList<>();

        // Uses the same account, type 28 filter and ordering as getReadHistoryBrief, but collects
        // only the bookId strings.
        Cursor cursor = execRawQuery("SELECT " + ReadHistoryDBAdapter.COLUMN_BOOK_ID
                + " FROM " + ReadHistoryDBAdapter.TABLE_NAME + " WHERE type!=28 AND userId='" + sqlEscape(Account.getInstance().getUserName()) + "'" + " order by updateTime DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                readHistory.add(cursor.getString(cursor.getColumnIndex(ReadHistoryDBAdapter.COLUMN_BOOK_ID)));
            }
        }
        Util.close(cursor);

        return readHistory;
    }

    /** The current account's books not read to their last chapter (or of unknown length), newest first. */
    public List<String> getUnfinishedBookIds() {
        List<String> bookIds = new ArrayList<>();
        // Integer.MAX_VALUE as the limit reads every non-type-28 row of the current account.
        List<ReadHistoryModel> list = getReadHistoryList(Account.getInstance().getUserName(), Integer.MAX_VALUE);
        if (list != null) {
            for (ReadHistoryModel model : list) {
                // A total of 0 or less is treated as unknown length, so the book is kept. Example:
                // with 20 chapters, chapIndex 19 is kept and chapIndex 20 is dropped.
                if (model.mTotalChapterCount <= 0 || model.chapIndex < model.mTotalChapterCount) {
                    bookIds.add(model.bookId);
                }
            }
        }
        return bookIds;
    }

    /**
     * 按书籍ID删除当前用户的阅读记录
     *
     * @param bookId
     */
    public boolean deleteReadHistoryByBookId(String bookId) {
        // The key is built here from PluginRely's user name, an underscore and the book id. The
        // delete only removes a row whose stored _uniqueId has exactly this form.
        String uniqueId = PluginRely.getUserName() + "_" + bookId;
        LOG.E("devtrace", "delReadHistoryWithBookID uniqueId = " + uniqueId);
        String sql = "delete from read_history where _uniqueId='" + sqlEscape(uniqueId) + "'";
        beginTransaction();
        boolean result = false;
        try {
            result = execSQL(sql);
            if (result) {
                Intent intent = new Intent();
                intent.setAction("dj.action.read.history.change");
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            }
            // setTransactionSuccessful is reached only when no exception was thrown. On an
            // exception the method returns false, and the finally block ends the transaction
            // without committing it.
            setTransactionSuccessful();
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            endTransaction();
        }
        return result;
    }


    /**
     * Returns record rows whose type lies in the inclusive range minType to maxType, excluding 29
     * and 30, with group header rows inserted in front of them.
     */
    public List<ReadHistoryModel> getReadHistoryByTypeRange(String userId, int minType, int maxType) {
        Cursor cursor = null;
        List<ReadHistoryModel> list = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from read_history where userId=? and type BETWEEN ? AND ? and type != 29 and type != 30 order by updateTime DESC",
                    new String[]{userId, String.valueOf(minType), String.valueOf(maxType)});
            // Once the "earlier" header has been added, the flag stops all further header checks.
            // Every later row falls under that header, since the rows arrive newest first.
            boolean hasCreateOverFive = false;  //添加更早
            int currentDay = -1;
            long currentTime = System.currentTimeMillis();
            ReadHistoryModel model;
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    model = readModelFromCursor(cursor);
                    // DATE.getOffsetDay gives the day offset between now and the row's updateTime.
                    // Example: for offsets 0, 0, 1, 3, 5 the list becomes today-header, r, r,
                    // yesterday-header, r, earlier-header, r, r.
                    int day = DATE.getOffsetDay(currentTime, model.updateTime);
                    if (!hasCreateOverFive) {
                        if (day == 0) {
                            // currentDay starts at -1, so the first row of a day group always adds
                            // its header, and later rows of the same day do not.
                            if (currentDay != day) {
                                currentDay = day;
                                currentDay = addSectionHeader(list, currentDay, day, "今天");
                            }
                        } else if (day == 1) {
                            if (currentDay != day) {
                                currentDay = day;
                                currentDay = addSectionHeader(list, currentDay, day, "昨天");
                            }
                        } else {
                            addSectionHeader(list, currentDay, day, "更早");
                            hasCreateOverFive = true;   //添加更早
                        }
                    }
                    // Each record also carries its group label in position, matching the header it
                    // sits under.
                    if (day == 0) {
                        model.position = "今天";
                    } else if (day == 1) {
                        model.position = "昨天";
                    } else {
                        model.position = "更早";
                    }
                    list.add(model);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    /**
     * 获得最近一条 type 为 26、24、31 或 28 的阅读记录
     */
    public ReadHistoryModel getLatestReadHistory(String userId) {
        Cursor cursor = null;
        ReadHistoryModel model = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from read_history where userId=? and  ( type = 26 or type = 24 or type = 31 or type = 28 )  order by updateTime DESC",
                    new String[]{userId});
            // The query has no LIMIT. moveToNext on a fresh cursor lands on the first, newest row,
            // and only that row is read.
            if (cursor != null && cursor.moveToNext()) {
                model = readModelFromCursor(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * 获得最近一条 type 为 26 或 24 的阅读记录
     */
    public ReadHistoryModel getLatestBookHistory(String userId) {
        Cursor cursor = null;
        ReadHistoryModel model = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from read_history where userId=? and  ( type = 26 or type = 24 )  order by updateTime DESC",
                    new String[]{userId});
            if (cursor != null && cursor.moveToNext()) {
                model = readModelFromCursor(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * 获得最近两条 type 为 26、24 或 31 的阅读记录
     */
    public List<ReadHistoryModel> getRecentBookHistories(String userId) {
        Cursor cursor = null;
        List<ReadHistoryModel> list = new ArrayList<>();
        try {
            beginTransaction();
            cursor = rawQuery("select * from read_history where userId=? and  ( type = 26 or type = 24 or type = 31 )  order by updateTime DESC",
                    new String[]{userId});
            int index = 0;
            // moveToNext is evaluated before the index check, so at most two rows are read even
            // though the cursor may move a third time.
            while (cursor != null && cursor.moveToNext() && index < 2) {
                index++;
                list.add(readModelFromCursor(cursor));
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    public List<ReadHistoryModel> searchReadHistory(String userId, String key) {
        List<ReadHistoryModel> list = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            // The key is wrapped in percent signs, for example ab becomes %%ab%%, so author, name
            // and pinyin match on any substring. Any % or _ inside the key also acts as a LIKE
            // wildcard.
            key = "%" + "%" + key + "%" + "%";
            cursor = rawQuery("select * from read_history where userId=? and (author like ? or name like ? or pinyin like ? or (pinyinAll like ? and pinyin like ?)) order by updateTime DESC",
                    new String[]{userId, key, key, key, key, key.length() == 0 ? "" : "" + key.charAt(0)});
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ReadHistoryModel model = readModelFromCursor(cursor);
                    list.add(model);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    // 获取最近阅读列表
    public List<ReadHistoryModel> getRecentHistoryList(String userId, int limitCount) {
        // limitCount is concatenated into the SQL, while userId is bound as a parameter. Unlike
        // getReadHistoryList, no type is excluded here.
        String sql = "select * from read_history where userId=? order by updateTime DESC limit "
                + limitCount;
        Cursor cursor = null;
        List<ReadHistoryModel> list = null;
        try {
            beginTransaction();
            cursor = rawQuery(sql, new String[]{userId});
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ReadHistoryModel model = readModelFromCursor(cursor);
                    list.add(model);
                }
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    /**
     * 获得最近一条 type 为 26、24 或 31 的阅读记录
     */
    public ReadHistoryModel getLatestHistoryWithPlay(String userId) {
        Cursor cursor = null;
        ReadHistoryModel model = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from read_history where userId=? and  ( type = 26 or type = 24 or type = 31 )  order by updateTime DESC",
                    new String[]{userId});
            if (cursor != null && cursor.moveToNext()) {
                model = readModelFromCursor(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * 获得最近两条 type 为 26 或 24 的阅读记录
     */
    public List<ReadHistoryModel> getRecentTextHistories(String userId) {
        Cursor cursor = null;
        List<ReadHistoryModel> list = new ArrayList<>();
        try {
            beginTransaction();
            cursor = rawQuery("select * from read_history where userId=? and  ( type = 26 or type = 24 )  order by updateTime DESC",
                    new String[]{userId});
            int index = 0;
            while (cursor != null && cursor.moveToNext() && index < 2) {
                index++;
                list.add(readModelFromCursor(cursor));
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return list;
    }

    /**
     * 获得用户最近的一条阅读记录
     */
    public ReadHistoryModel getLatestHistoryForUser(String userId) {
        Cursor cursor = null;
        ReadHistoryModel model = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from read_history where userId=? order by updateTime DESC",
                    new String[]{userId});
            if (cursor != null && cursor.moveToNext()) {
                model = readModelFromCursor(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return model;
    }

    /**
     * Uses the current account's user name. A query failure is logged and leaves the result null,
     * and the outcome is logged before returning.
     */
    public ReadHistoryModel getReadHistoryByBookId(String bookId) {
        String userId = Account.getInstance().getUserName();
        Cursor cursor = null;
        ReadHistoryModel model = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from read_history where userId=? and bookId=? order by updateTime DESC",
                    new String[]{userId, bookId});
            if (cursor != null && cursor.moveToNext()) {
                model = readModelFromCursor(cursor);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        LOG.D(LOG_TAG, "ReadHistoryDBAdapter: 查询书 " + bookId + " 的阅读记录-- "

                + (model == null ? "null" : model.toString()));

        return model;
    }

    // 转义拼接进SQL字符串字面量的单引号；null 仍按 "null" 写入
    private static String sqlEscape(Object value) {
        // Example: It's becomes It''s, which SQLite reads back as It's inside a quoted literal.
        return String.valueOf(value).replace("'", "''");
    }
}

package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.BaseTask;
import com.torbedor.iReader.task.FeatureTask;
import com.torbedor.iReader.task.ReadTask;
import com.torbedor.iReader.task.ReadTaskUploadUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reading-time store (task.db). readtime holds what is still to be uploaded: one row a day,
 * user, book and reading type, its seconds XOR-coded as the upload codes them; an upload that the
 * server takes clears it. readtotal keeps every day's seconds for the local figures (today's
 * minutes, a book's total) and is not cleared. feature holds the day's feature-use bits,
 * history read times that came from elsewhere.
 */
public class TaskDBAdapter extends AbsDBAdapter {
    public static final String DB_NAME = "task.db";
    /** The feature words, one column each; the upload sends them as e1..e3. */
    public static final String[] KEY_FEATURES = {"f1", "f2", "f3"};

    private static final String TABLE_READ_TIME = "readtime";
    private static final String TABLE_READ_TOTAL = "readtotal";
    private static final String TABLE_FEATURE = "feature";
    private static final String TABLE_HISTORY = "history";
    private static final String TYPE_TTS = "TTS";
    private static final String TYPE_LISTEN = "listen";
    private static final String TYPE_PLAY = "play";

    private static volatile TaskDBAdapter sInstance;

    public static TaskDBAdapter getInstance() {
        if (sInstance == null) {
            synchronized (TaskDBAdapter.class) {
                if (sInstance == null) {
                    sInstance = new TaskDBAdapter();
                }
            }
        }
        return sInstance;
    }

    private TaskDBAdapter() {
    }

    @Override
    public synchronized void init() {
        String rows = " (id integer primary key autoincrement, day text, account text, bookid text, restype text, format text, duration text)";
        mDB = openDatabase(DB_NAME, 1,
                "create table if not exists " + TABLE_READ_TIME + rows,
                "create table if not exists " + TABLE_HISTORY + rows,
                "create table if not exists " + TABLE_READ_TOTAL
                        + " (day text, account text, bookid text, restype text, seconds integer, primary key (day, account, bookid, restype))",
                "create table if not exists " + TABLE_FEATURE + " (day text primary key, "
                        + KEY_FEATURES[0] + " integer, " + KEY_FEATURES[1] + " integer, " + KEY_FEATURES[2] + " integer)");
    }

    private static String today() {
        return new BaseTask(new Date(DATE.getFixedTimeStamp())).getDay();
    }

    private static String user() {
        return Account.getInstance().getUserName();
    }

    private int queryInt(String sql, String[] args) {
        Cursor c = rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            Util.close(c);
        }
    }

    private static String[] keyOf(ReadTask task) {
        return new String[]{task.getDay(), task.getAccount(), task.getBookId(), String.valueOf(task.getResType())};
    }

    private static ContentValues valuesOf(ReadTask task) {
        ContentValues v = new ContentValues();
        v.put("day", task.getDay());
        v.put("account", task.getAccount());
        v.put("bookid", task.getBookId());
        v.put("restype", String.valueOf(task.getResType()));
        v.put("format", task.getFormat());
        v.put("duration", task.getReadTimeText());
        return v;
    }

    private static ReadTask taskOf(Cursor c, String account) {
        String encry = c.getString(c.getColumnIndex("duration"));
        ReadTask task = new ReadTask(null, account, c.getString(c.getColumnIndex("bookid")),
                c.getString(c.getColumnIndex("restype")), c.getString(c.getColumnIndex("format")), 0, encry);
        task.setReadTime(task.getDecryptedReadTime());
        return task;
    }

    private static JSONObject jsonOf(ReadTask task, String day) throws JSONException {
        JSONObject record = new JSONObject();
        record.put(ReadTaskUploadUtil.KEY_BOOK_ID, task.getBookId());
        record.put(ReadTaskUploadUtil.KEY_FORMAT, task.getFormat());
        record.put(ReadTaskUploadUtil.KEY_TIME, task.getReadTime());
        record.put(ReadTaskUploadUtil.KEY_RES_TYPE, task.getResType() == null ? "" : task.getResType());
        if (day != null) {
            record.put("date", day);
        }
        return record;
    }

    // ---------------------------------------------------------------- still to upload

    /** The seconds kept to upload for the task's day, user, book and type. */
    public int queryTodayReadTaskByBook(ReadTask task) {
        Cursor c = rawQuery("select duration from " + TABLE_READ_TIME + " where day=? and account=? and bookid=? and restype=?", keyOf(task));
        try {
            if (!c.moveToFirst()) {
                return 0;
            }
            ReadTask stored = new ReadTask(null, task.getAccount(), task.getBookId(), task.getResType(), "", 0, c.getString(0));
            return stored.getDecryptedReadTime();
        } finally {
            Util.close(c);
        }
    }

    /** Sets the row of the task's day, user, book and type to the task's seconds. */
    public synchronized void saveTodayReadTask(ReadTask task) {
        if (update(TABLE_READ_TIME, valuesOf(task), "day=? and account=? and bookid=? and restype=?", keyOf(task)) == 0) {
            insert(TABLE_READ_TIME, null, valuesOf(task));
        }
    }

    /** The user's rows to upload, by day, the latest day first. */
    public Map<String, List<ReadTask>> getReadTimeMap(String account) {
        Map<String, List<ReadTask>> map = new LinkedHashMap<>();
        Cursor c = rawQuery("select * from " + TABLE_READ_TIME + " where account=? order by day desc", new String[]{account});
        try {
            while (c.moveToNext()) {
                String day = c.getString(c.getColumnIndex("day"));
                List<ReadTask> list = map.get(day);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(day, list);
                }
                list.add(taskOf(c, account));
            }
        } finally {
            Util.close(c);
        }
        return map;
    }

    public JSONArray getTodayReadTimeJson(String account, String date) throws JSONException {
        JSONArray array = new JSONArray();
        Cursor c = rawQuery("select * from " + TABLE_READ_TIME + " where account=? and day=?", new String[]{account, date});
        try {
            while (c.moveToNext()) {
                array.put(jsonOf(taskOf(c, account), null));
            }
        } finally {
            Util.close(c);
        }
        return array;
    }

    /** After an upload the server took: the rows and feature bits up to that day are sent. */
    public synchronized void clearReadAndFeatureTask(Date uploaded) {
        String day = new BaseTask(uploaded).getDay();
        delete(TABLE_READ_TIME, "day<=?", new String[]{day});
        delete(TABLE_FEATURE, "day<=?", new String[]{day});
    }

    // ---------------------------------------------------------------- history

    public void saveHistroyReadTime(ReadTask task) {
        insert(TABLE_HISTORY, null, valuesOf(task));
    }

    public JSONArray getHistroyReadTimeJson(String account) throws JSONException {
        JSONArray array = new JSONArray();
        Cursor c = rawQuery("select * from " + TABLE_HISTORY + " where account=?", new String[]{account});
        try {
            while (c.moveToNext()) {
                array.put(jsonOf(taskOf(c, account), c.getString(c.getColumnIndex("day"))));
            }
        } finally {
            Util.close(c);
        }
        return array;
    }

    /** Deletes the user's history rows that the posted data carried. */
    public void clearTodayHistroyReadtime(String postData, String account) {
        JSONObject data = ReadTaskUploadUtil.parseUploadData(postData);
        JSONObject history = data == null ? null : data.optJSONObject(ReadTaskUploadUtil.KEY_HISTORY);
        JSONArray list = history == null ? null : history.optJSONArray(ReadTaskUploadUtil.KEY_DATA_LIST);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject r = list.optJSONObject(i);
            delete(TABLE_HISTORY, "account=? and day=? and bookid=? and restype=?", new String[]{account, r.optString("date"),
                    r.optString(ReadTaskUploadUtil.KEY_BOOK_ID), r.optString(ReadTaskUploadUtil.KEY_RES_TYPE)});
        }
    }

    // ---------------------------------------------------------------- features

    /** ORs the task's feature bits into its day's row. */
    public synchronized void insertFeatureTask(FeatureTask task) {
        long[] bits = new long[KEY_FEATURES.length];
        Cursor c = rawQuery("select * from " + TABLE_FEATURE + " where day=?", new String[]{task.getDay()});
        boolean exists;
        try {
            exists = c.moveToFirst();
            for (int i = 0; exists && i < bits.length; i++) {
                bits[i] = c.getLong(c.getColumnIndex(KEY_FEATURES[i]));
            }
        } finally {
            Util.close(c);
        }
        ContentValues v = new ContentValues();
        v.put("day", task.getDay());
        for (int i = 0; i < bits.length && i < task.getFeatureCount(); i++) {
            v.put(KEY_FEATURES[i], bits[i] | task.getFeature(i));
        }
        if (exists) {
            update(TABLE_FEATURE, v, "day=?", new String[]{task.getDay()});
        } else {
            insert(TABLE_FEATURE, null, v);
        }
    }

    /** The feature words ORed over the days not yet uploaded. */
    public long[] queryFeatureAccumulate() {
        long[] bits = new long[KEY_FEATURES.length];
        Cursor c = rawQuery("select * from " + TABLE_FEATURE, null);
        try {
            while (c.moveToNext()) {
                for (int i = 0; i < bits.length; i++) {
                    bits[i] |= c.getLong(c.getColumnIndex(KEY_FEATURES[i]));
                }
            }
        } finally {
            Util.close(c);
        }
        return bits;
    }

    // ---------------------------------------------------------------- totals (kept)

    /** Adds the task's seconds to its day's total for the user, book and type. */
    public synchronized void saveTodayAcculateReadTime(ReadTask task) {
        String[] key = keyOf(task);
        execSQL("insert or ignore into " + TABLE_READ_TOTAL + " (day, account, bookid, restype, seconds) values (?,?,?,?,0)", key);
        execSQL("update " + TABLE_READ_TOTAL + " set seconds=seconds+? where day=? and account=? and bookid=? and restype=?",
                new Object[]{task.getReadTime(), key[0], key[1], key[2], key[3]});
    }

    /** Today's seconds of the current user for the book, all types. */
    public int queryBookTodayReadDuration(String bookId) {
        return queryBookReadDurationForSpecificDate(user(), today(), bookId);
    }

    public int queryBookReadDurationForSpecificDate(String account, String date, String bookId) {
        return queryInt("select sum(seconds) from " + TABLE_READ_TOTAL + " where account=? and day=? and bookid=?",
                new String[]{account, date, bookId});
    }

    public int queryTotalReadTimeForBook(String account, String bookId) {
        return queryInt("select sum(seconds) from " + TABLE_READ_TOTAL + " where account=? and bookid=?", new String[]{account, bookId});
    }

    /** Each book's seconds over the last days (today counts as one), current user. */
    public HashMap<String, Integer> queryEachBookLastDaysReadTime(int days, List<String> bookIds) {
        HashMap<String, Integer> map = new HashMap<>();
        if (bookIds == null || bookIds.isEmpty()) {
            return map;
        }
        String from = Util.getTimeFormatStr(DATE.getFixedTimeStamp() - (days - 1) * 86400000L, BaseTask.DAY_FORMAT);
        Cursor c = rawQuery("select bookid, sum(seconds) from " + TABLE_READ_TOTAL + " where account=? and day>=? group by bookid",
                new String[]{user(), from});
        try {
            while (c.moveToNext()) {
                if (bookIds.contains(c.getString(0))) {
                    map.put(c.getString(0), c.getInt(1));
                }
            }
        } finally {
            Util.close(c);
        }
        return map;
    }

    /** Today's seconds of the current user of the given types (all types when none is given). */
    public int queryTodayReadTime(String bookId, String... types) {
        StringBuilder sql = new StringBuilder("select sum(seconds) from " + TABLE_READ_TOTAL + " where account=? and day=?");
        List<String> args = new ArrayList<>();
        args.add(user());
        args.add(today());
        if (!TextUtils.isEmpty(bookId)) {
            sql.append(" and bookid=?");
            args.add(bookId);
        }
        for (int i = 0; i < types.length; i++) {
            sql.append(i == 0 ? " and restype in (?" : ",?");
            args.add(types[i]);
        }
        if (types.length > 0) {
            sql.append(")");
        }
        return queryInt(sql.toString(), args.toArray(new String[0]));
    }

    public int queryTodayReadTime() {
        return queryTodayReadTime(null);
    }

    public int queryTodayListenTime(String bookId) {
        return queryTodayReadTime(bookId, TYPE_TTS, TYPE_LISTEN);
    }

    public int queryTodayPlayTime() {
        return queryTodayReadTime(null, TYPE_PLAY);
    }
}

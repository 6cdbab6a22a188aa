package com.dj.qinxian.readhistory;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryDBHelper extends SQLiteOpenHelper {
    public final static String LOG_TAG = "ReadHistoryDBHelper";


    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file gets onCreate
     * and a lower stored version gets onUpgrade, which acts only when newVersion equals this
     * value.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "read_history.db";


    /**
     * 添加扩展字段KocValue
     */
    private void addKocColumn(SQLiteDatabase db) {
        // There is no existence check here, and SQLite rejects a duplicate column, so this must
        // run only where kocValue is absent.
        db.execSQL("alter table read_history add column kocValue text");
    }

    /**
     * 添加播放器类型
     */
    private void addPlaySourceTypeColumn(SQLiteDatabase db) {
        // Rows already in the table read -1 for playSourceType, because SQLite fills them with the
        // column default.
        db.execSQL("alter table read_history add column playSourceType INTEGER DEFAULT -1");
    }

    /**
     * Aligns an older table with the CREATE TABLE layout: it adds playid as INTEGER if absent,
     * then adds each of extTxt6 to extTxt11 that is not yet present as VARCHAR.
     */
    private void addMissingColumns(SQLiteDatabase db){
        if(!hasColumn(db,"read_history","playid")) {
            addColumnIfNotExists(db,"read_history","playid","INTEGER");
        }
        List<String> missingTextColumns = findMissingTextColumns(db, "read_history");
        for(String column:missingTextColumns){
            if (PluginRely.isDebuggable()) {
                LOG.E(LOG_TAG, "addColumnV532 :" + " colum : " + column);
            }
            addColumnIfNotExists(db,"read_history",column,"VARCHAR");
        }
    }

    public ReadHistoryDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The trigger fires after each insert. At 20001 rows it sorts by updateTime newest
            // first, skips 20000 and deletes what remains, which here is the single oldest row.
            db.execSQL("CREATE TABLE IF NOT EXISTS read_history"
                    + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "_uniqueId VARCHAR UNIQUE, "
                    + "bookId VARCHAR, "
                    + "userId VARCHAR, "
                    + "name VARCHAR, "
                    + "pinyin VARCHAR, "
                    + "pinyinAll VARCHAR, "
                    + "path VARCHAR, "
                    + "author VARCHAR, "
                    + "type INTEGER, "
                    + "updateTime INTEGER, "
                    + "extTxt1 VARCHAR, "
                    + "extTxt2 VARCHAR, "
                    + "extTxt3 VARCHAR, "
                    + "extTxt4 VARCHAR, "
                    + "extTxt5 VARCHAR, "
                    + "playid INTEGER, "
                    + "playSourceType INTEGER DEFAULT -1, "
                    + "extTxt6 VARCHAR, "
                    + "extTxt7 VARCHAR, "
                    + "extTxt8 VARCHAR, "
                    + "extTxt9 VARCHAR, "
                    + "extTxt10 VARCHAR, "
                    + "extTxt11 VARCHAR "
                    + ");");

            // 插入后只保留最近更新的 20000 条记录
            db.execSQL("CREATE TRIGGER trigger_delete_top"
                    + " AFTER INSERT ON read_history"
                    + " BEGIN delete from read_history"
                    + " WHERE ( SELECT COUNT( _id) FROM read_history) >20000"
                    + " AND _id IN ( SELECT _id FROM read_history"
                    + " ORDER BY updateTime"
                    + " DESC LIMIT (SELECT COUNT( _id ) FROM read_history"
                    + " ) OFFSET 20000"
                    + " ); END;");
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // Commits only if setTransactionSuccessful was reached; after an exception, which the
            // catch drops, the table and the trigger are both rolled back.
            db.endTransaction();
        }
        // kocValue is not in CREATE TABLE, so it is added here. Fresh and upgraded tables both give
        // playSourceType a default of -1.
        addKocColumn(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores downgrades and any newVersion other than 5. Steps stack by oldVersion: from 1 it
        // adds kocValue, the missing columns and playSourceType; from 2 the last two; from 3 only
        // playSourceType; from 4 only the missing columns.
        if (newVersion > oldVersion) {
            if (newVersion == DATABASE_VERSION) {
                if (PluginRely.isDebuggable()) {
                    LOG.E(LOG_TAG, "onUpgrade : oldVersion : " + oldVersion + ", newVersion : " + newVersion);
                }

                // One try covers all the steps, so an exception skips the remaining ones and is
                // only logged, and onUpgrade still returns normally.
                try {
                    if (oldVersion < 2) {
                        addKocColumn(db);
                    }
                    if(oldVersion < 3){
                        addMissingColumns(db);
                    }
                    if(oldVersion < 4){
                        addPlaySourceTypeColumn(db);
                    }

                    if(oldVersion == 4){
                        addMissingColumns(db);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
    }

    /**
     * Returns true at the first table_info row whose name equals targetName exactly, and false
     * when none match or the query throws, so a failed query looks like a missing column.
     */
    public boolean hasColumn(SQLiteDatabase db, String tableName, String targetName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            while (cursor.moveToNext()) {
                String columnName = cursor.getString(cursor.getColumnIndex("name"));
                if (PluginRely.isDebuggable()) {
                    LOG.E(LOG_TAG, "isColumnExists : paly_id" + " - columnName : " + columnName + ", targetName : " + targetName);
                }
                if (columnName.equals(targetName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return false;
    }

    /**
     * Returns the names from extTxt6 to extTxt11 that table_info does not list; a table holding
     * extTxt6 to extTxt8 yields [extTxt9, extTxt10, extTxt11]. If the query throws, all six names
     * come back.
     */
    public List<String> findMissingTextColumns(SQLiteDatabase db, String tableName) {
        List<String> targetColums = new ArrayList<>();
        targetColums.add("extTxt6");
        targetColums.add("extTxt7");
        targetColums.add("extTxt8");
        targetColums.add("extTxt9");
        targetColums.add("extTxt10");
        targetColums.add("extTxt11");

        if (PluginRely.isDebuggable()) {
            LOG.E(LOG_TAG, "isColumnExists : " + "textNumber" + " - targetColums : " + targetColums);
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("name");
                if(columnIndex != -1){
                    String columnName = cursor.getString(columnIndex);
                    if (PluginRely.isDebuggable()) {
                        LOG.E(LOG_TAG, "isColumnExists : " + "textNumber" + " - columnName : " + columnName);
                    }
                    if(targetColums.contains(columnName)){
                        targetColums.remove(columnName);
                    }
                }

            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return targetColums;
    }

    /**
     * Does not check first: if the column exists, execSQL throws SQLException, which is logged and
     * swallowed, so the caller sees no difference between success and failure.
     */
    public void addColumnIfNotExists(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
        try {
            db.execSQL(sql);
            if (PluginRely.isDebuggable()) {
                LOG.E(LOG_TAG, "addColumnIfNotExists : success - " + sql);
            }

        } catch (SQLException e) {
            LOG.E("SQLiteHelper", "addColumnIfNotExists - Error adding column: " + e.getMessage());
        }
    }


}

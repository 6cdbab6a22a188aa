/*
 * Stores a user's channel configuration in the channel table, keyed by the user name of the
 * current account. toContentValues and fromCursor map ChannelListBean fields to columns, with ext1
 * holding activityGarbage and ext2 holding navList, while ext3 and ext4 are declared but neither
 * written nor read here. queryByUserId reads the newest row for the current user, and update and
 * delete act on every row of that user. The user name is read from Account on each call, so every
 * operation follows whoever is logged in at that moment.
 */
package com.dj.qinxian.channeldb;

import android.content.ContentValues;
import android.database.Cursor;

import com.dj.qinxian.db2.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ChannelDao extends BaseDao<com.torbedor.iReader.bookLibrary.model.ChannelListBean> {

    private static final String TIMESTAMP = "timestamp";
    private static final String PREFERENCE_KEY = "preferenceKey";
    private static final String USER_ID_COLUMN = "USER_ID";
    private static final String MY_CHANNEL = "myChannel";
    private static final String MORE_CHANNEL = "moreChannel";
    private static final String ACTIVITY = "activity";
    private static final String EXT1 = "ext1";
    private static final String EXT2 = "ext2";
    private static final String EXT3 = "ext3";
    private static final String EXT4 = "ext4";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ChannelDao INSTANCE = new ChannelDao();

    public static ChannelDao getInstance() {
        return INSTANCE;
    }

    @Override
    protected com.torbedor.iReader.bookLibrary.model.ChannelListBean fromCursor(Cursor cursor) {
        com.torbedor.iReader.bookLibrary.model.ChannelListBean channelData = null;
        try {
            // The bean is created before any column is read, so if a column is missing and a read
            // throws, the fields read so far are kept and the partly filled bean is returned
            // rather than null.
            channelData = new com.torbedor.iReader.bookLibrary.model.ChannelListBean();
            channelData.myChannelStr = cursor.getString(cursor.getColumnIndex(MY_CHANNEL));
            channelData.preferenceKey = cursor.getString(cursor.getColumnIndex(PREFERENCE_KEY));
            channelData.timestamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
            channelData.moreChannelStr = cursor.getString(cursor.getColumnIndex(MORE_CHANNEL));
            channelData.activityChannelStr = cursor.getString(cursor.getColumnIndex(ACTIVITY));
            channelData.activityGarbage = cursor.getString(cursor.getColumnIndex(EXT1));
            channelData.navList = cursor.getString(cursor.getColumnIndex(EXT2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelData;
    }

    @Override
    protected AbsDBAdapter getAdapter() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return "channel";
    }

    @Override
    public ArrayList<DBAdapter.Field> getFields() {
        ArrayList<DBAdapter.Field> list = new ArrayList<>();
        // The autoincrementing _id grows with each insert, so a descending order on the id lists
        // the latest row first.
        list.add(new DBAdapter.Field("_id", "integer primary key autoincrement"));
        list.add(new DBAdapter.Field(USER_ID_COLUMN, "text"));
        list.add(new DBAdapter.Field(MY_CHANNEL, "text"));
        list.add(new DBAdapter.Field(MORE_CHANNEL, "text"));
        list.add(new DBAdapter.Field(ACTIVITY, "text"));
        list.add(new DBAdapter.Field(PREFERENCE_KEY, "text"));
        list.add(new DBAdapter.Field(TIMESTAMP, "text"));
        list.add(new DBAdapter.Field(EXT1, "text"));
        list.add(new DBAdapter.Field(EXT2, "text"));
        list.add(new DBAdapter.Field(EXT3, "text"));
        list.add(new DBAdapter.Field(EXT4, "text"));
        return list;
    }


    /**
     * Returns only the newest matching row (the last inserted), or null if there is none or the
     * query throws. The cursor is always closed.
     */
    public com.torbedor.iReader.bookLibrary.model.ChannelListBean queryByUserId() {
        Cursor cursor = null;
        com.torbedor.iReader.bookLibrary.model.ChannelListBean rack = null;
        try {
            AbsDBAdapter dbAdapter = getAdapter();
            // A null projection returns all columns, which fromCursor needs to find each field by
            // name.
            cursor = dbAdapter.query(getTableName(), null, (USER_ID_COLUMN + "=?"),
                    new String[]{Account.getInstance().getUserName()}, null, null, ID_COLUMN + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                rack = fromCursor(cursor);
            }

        } catch (Exception ex) {

        } finally {
            Util.close(cursor);
        }
        return rack;
    }

    @Override
    protected ContentValues toContentValues(com.torbedor.iReader.bookLibrary.model.ChannelListBean source) {
        ContentValues values = new ContentValues();
        // The user id comes from the current account, not from source, so a saved bean always
        // belongs to the logged-in user.
        String userName = Account.getInstance().getUserName();
        values.put(USER_ID_COLUMN, userName);
        values.put(MY_CHANNEL, source.myChannelStr);
        values.put(MORE_CHANNEL, source.moreChannelStr);
        values.put(ACTIVITY, source.activityChannelStr);
        values.put(EXT1, source.activityGarbage);
        values.put(PREFERENCE_KEY, source.preferenceKey);
        values.put(TIMESTAMP, source.timestamp);
        values.put(EXT2, source.navList);
        return values;
    }

    @Override
    public long delete(com.torbedor.iReader.bookLibrary.model.ChannelListBean t) {
        long ret = 0;
        try {
            // The argument t is not consulted: every row of the current user is removed, and the
            // method returns the adapter's result, or 0 if it throws.
            ret = getAdapter().delete(getTableName(), (USER_ID_COLUMN + "=?"), new String[]{Account.getInstance().getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    @Override
    public long update(com.torbedor.iReader.bookLibrary.model.ChannelListBean table) {
        // A null bean returns 0 without touching the database.
        if (null == table) {
            return 0;
        }
        long ret = 0;
        try {
            // Every row of the current user is overwritten with the same values, and the method
            // returns the adapter's result, or 0 if it throws.
            ret = getAdapter().update(getTableName(), toContentValues(table), (USER_ID_COLUMN + "=?"), new String[]{Account.getInstance().getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}

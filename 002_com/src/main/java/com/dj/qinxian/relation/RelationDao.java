/*
 * Stores and reads rows of the "relation" table through a single shared instance, mapping each row
 * to a Relation and back. Rows are keyed by the pair of book id and relation type. query and
 * delete(Relation) match on that pair, while update matches on the row's _id. Each insert also
 * deletes rows whose time is more than two hours old, so the table only keeps recent relations.
 * Database errors are caught and printed rather than thrown, so callers see null or 0 instead of
 * an exception.
 */
package com.dj.qinxian.relation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dj.qinxian.db2.BaseDao;
import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.Relation;

import java.util.ArrayList;

public class RelationDao extends BaseDao<Relation> {
	
	private static final String COLUMN_BOOK_ID = "bookid";
	private static final String COLUMN_RELATION_BOOK_ID = "relationBookId";
	private static final String COLUMN_RELATION_FINE_BOOK_ID = "relationFineBookId";
	private static final String COLUMN_RELATION_BOOK_TYPE = "relationBookType";
	private static final String COLUMN_RELATION_TYPE = "relationtType";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_EXT1 = "ext1";
	private static final String COLUMN_EXT2 = "ext2";
	private static final String COLUMN_EXT3 = "ext3";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static RelationDao INSTANCE = new RelationDao();
	
	public static RelationDao getInstance() {
		return INSTANCE;
	}
	
	@Override
	protected AbsDBAdapter getAdapter() {
		return DBAdapter.getInstance();
	}

	@Override
	public String getTableName() {
		return "relation";
	}

	@Override
	protected Relation fromCursor(Cursor c) {
		Relation relation = null;
		// The object is created before any column is read, so if a read fails part-way, a partly
		// filled Relation is returned rather than null.
		try {
			relation = new Relation();
			relation.id = c.getLong(c.getColumnIndex("_id"));
			relation.bookId = c.getInt(c.getColumnIndex(COLUMN_BOOK_ID));
			relation.relationBookId = c.getInt(c.getColumnIndex(COLUMN_RELATION_BOOK_ID));
			relation.relationFineBookId = c.getInt(c.getColumnIndex(COLUMN_RELATION_FINE_BOOK_ID));
			relation.relationBookType = c.getInt(c.getColumnIndex(COLUMN_RELATION_BOOK_TYPE));
			relation.relationType = c.getInt(c.getColumnIndex(COLUMN_RELATION_TYPE));
			relation.time = c.getLong(c.getColumnIndex(COLUMN_TIME));
			// The ext1 column holds relationListener; ext2 and ext3 are neither read nor written
			// here.
			relation.relationListener = c.getString(c.getColumnIndex(COLUMN_EXT1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return relation;
	}
	
	/**
	 * Returns the first row matching both ids, or null when nothing matches or the query fails.
	 * For example, bookId 5 and relationType 2 build "select * from relation where relationtType=2
	 * and bookid=5".
	 */
	public Relation query(int bookId , int relationType) {
		Relation relation = null;
		AbsDBAdapter adapter = getAdapter();
		String sql = "select * from " + getTableName() + " where " + COLUMN_RELATION_TYPE + "=" + relationType + " and " + COLUMN_BOOK_ID + "=" + bookId;
		Cursor c = null;
		try {
			c = adapter.rawQuery(sql, null);
			if (c.moveToFirst()) {
				relation = this.fromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and the failure path, so the cursor is released even when
			// reading the row throws.
			Util.close(c);
		}
		return relation;
	}
	
	@Override
	public long delete(Relation data) {
		if (data == null) {
			return 0;
		}
		long id = 0;
		AbsDBAdapter adapter = getAdapter();
		try {
			id = adapter.delete(getTableName(), COLUMN_RELATION_TYPE + "=" + data.relationType + " and " + COLUMN_BOOK_ID + "=" + data.bookId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * bookIds is pasted verbatim into an IN list, so it must already be a comma-separated list of
	 * numbers. For example, "3,7" becomes "delete from relation where bookid in (3,7)". A null or
	 * empty string returns without touching the database.
	 */
	public void delete(String bookIds) {
		if (TextUtils.isEmpty(bookIds)) {
			return;
		}
		
		AbsDBAdapter adapter = getAdapter();
		try {
			adapter.execSQL("delete from " + getTableName() + " where " + COLUMN_BOOK_ID + " in (" + bookIds + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public long insert(Relation data) {
		// The new row is written before pruning, so a caller must set time to a current timestamp;
		// otherwise the prune below may remove the row just inserted.
		long insert = super.insert(data);
		AbsDBAdapter adapter = getAdapter();
		// 2 * 60 * 60 * 1000 is 7,200,000 ms, which fits in an int. If the current time is
		// 10,000,000, rows with time below 2,800,000 are deleted.
		long time = System.currentTimeMillis() - 2 * 60 * 60 * 1000;//清理超过2小时的记录
		try {
			adapter.delete(getTableName(), COLUMN_TIME + "<" + time , null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure while pruning is swallowed, so the result of the insert is still returned.
		return insert;
	}
	
	@Override
	public long update(Relation data) {
		long id = 0;
		AbsDBAdapter adapter = getAdapter();
		try {
			// Matches on _id, so data.id must come from a row read back through fromCursor.
			id = adapter.update(getTableName(), toContentValues(data) , "_id=" + data.id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public ArrayList<DBAdapter.Field> getFields() {
		ArrayList<DBAdapter.Field> fields = new ArrayList<DBAdapter.Field>();
		// _id is left out of toContentValues, so SQLite assigns it on insert.
		DBAdapter.Field field = new DBAdapter.Field("_id", "integer primary key autoincrement");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_BOOK_ID, "integer");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_RELATION_BOOK_ID, "integer");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_RELATION_FINE_BOOK_ID, "integer");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_RELATION_BOOK_TYPE, "integer");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_RELATION_TYPE, "integer");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_TIME, "text");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_EXT1, "text");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_EXT2, "text");
		fields.add(field);
		field = new DBAdapter.Field(COLUMN_EXT3, "text");
		fields.add(field);
		
		return fields;
	}
	
	@Override
	protected ContentValues toContentValues(Relation data) {
		// Writes every mapped column except _id, so an update never changes a row's key.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_BOOK_ID, data.bookId);
		cv.put(COLUMN_RELATION_BOOK_ID, data.relationBookId);
		cv.put(COLUMN_RELATION_FINE_BOOK_ID, data.relationFineBookId);
		cv.put(COLUMN_RELATION_BOOK_TYPE, data.relationBookType);
		cv.put(COLUMN_RELATION_TYPE, data.relationType);
		cv.put(COLUMN_TIME, data.time);
		cv.put(COLUMN_EXT1, data.relationListener);
		return cv;
	}

}

/*
 * Stores reading ideas in the percentIdea table through DBAdapter. Each row is keyed for updates
 * and deletes by its uniquecheck text, and also carries a book, a chapter and a percent position
 * inside the chapter. Reads go through fromCursor, either for a single row or through queryList.
 * countNotesByChapter groups a book's ideas into per-chapter, per-percent counts, and
 * queryByChapterAndPercent fetches the ideas in a percent range of one chapter.
 */
package com.dj.qinxian.db2;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.AbsDBAdapter.Field;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaStore;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 想法dao存储想法 百分比想法
 * **/
public class PercentIdeaDao extends BaseDao<PercentIdeaBean>{
	public static final String PERCENT_IDEA_TABLE = "percentIdea";
	public static final String BOOK_ID = "bookId";
	public static final String CHAPTER_ID = "chapterId";
	public static final String CHAPTER_NAME = "chapterName";
	public static final String REMARK = "remark";
	public static final String POSITION_S = "positionS";
	public static final String POSITION_E = "positionE";
	public static final String SUMMARY = "summary";
	public static final String UNIQUE_CHECK = "uniquecheck";
	public static final String MARK_TIME = "markTime";
	public static final String PERCENT = "percent";
	public static final String NOTE_TYPE = "noteType";
	public static final String EXT1 = "ext1";
	public static final String EXT2 = "ext2";
	public static final String EXT3 = "ext3";
	/**
	 * Eagerly created shared instance returned by getInstance.
	 */
	private static PercentIdeaDao INSTANCE = new PercentIdeaDao();

	public static PercentIdeaDao getInstance(){
		return INSTANCE;
	}
	/**
	 * 根据书籍id删除数据
	 * @param bookId
	 */
	public void deleteByBookId(long bookId) {
		try {
			// Deletes every idea whose bookId matches; failures are only printed.
			getAdapter().delete(getTableName(), BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AbsDBAdapter getAdapter() {
		return DBAdapter.getInstance();
	}

	@Override
	public ArrayList<Field> getFields() {
		ArrayList<Field> list = new ArrayList<DBAdapter.Field>();
		// _id comes first and is not written by toContentValues, so SQLite assigns it on insert.
		list.add(new Field(ID_COLUMN, PRIMARY_KEY_TYPE));
		list.add(new Field(BOOK_ID, "integer"));
		list.add(new Field(CHAPTER_ID, "integer"));
		list.add(new Field(CHAPTER_NAME, "text"));
		list.add(new Field(REMARK, "text"));
		list.add(new Field(POSITION_S, "text"));
		list.add(new Field(POSITION_E, "text"));
		list.add(new Field(SUMMARY, "text"));
		// The UNIQUE constraint makes SQLite reject a second row with the same uniquecheck value.
		// update() matches rows on this column.
		list.add(new Field(UNIQUE_CHECK, "text UNIQUE"));
		list.add(new Field(MARK_TIME, "text"));
		// SQLite gives this declared type REAL affinity because it contains "DOUB".
		list.add(new Field(PERCENT, "DOUBLE(0, 17)"));
		list.add(new Field(NOTE_TYPE, "integer"));
		list.add(new Field(EXT1, "text"));
		list.add(new Field(EXT2, "text"));
		list.add(new Field(EXT3, "text"));
		return list;
	}

	@Override
	public ContentValues toContentValues(PercentIdeaBean idea) {
		ContentValues values = new ContentValues();
		values.put(BOOK_ID, idea.bookId);
		values.put(CHAPTER_ID, idea.chapterId);
		values.put(CHAPTER_NAME, idea.chapterName);
		values.put(REMARK, idea.remark);
		values.put(POSITION_S, idea.positionS);
		values.put(POSITION_E, idea.positionE);
		values.put(SUMMARY, idea.summary);
		values.put(UNIQUE_CHECK, idea.unique);
		long time = idea.style;
		// markTime is taken from the bean's style field; a style of 0 is replaced by the current
		// time in milliseconds.
		values.put(MARK_TIME, time == 0 ? System.currentTimeMillis() : time);
		values.put(PERCENT, idea.percent);
		values.put(NOTE_TYPE, idea.noteType);
		// The floor value is stored in the ext1 column; fromCursor reads it back from there as an
		// int.
		values.put(EXT1, idea.floor);
		return values;
	}

	public ArrayList<PercentIdeaBean> queryByBookId(long bookId) {
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(getTableName());
		sql.append(" where ").append(BOOK_ID).append("=").append(bookId);
		// Newest ideas come first.
		sql.append(" order by ").append(MARK_TIME).append(" desc");
		return queryList(sql.toString());
	}

	/**
	 * 按章节和进度统计书籍的想法数量
	 * @param bookId
	 * @return
	 */
	public HashMap<Integer, HashMap<Double, PercentIdeaStore.IdeaCount>> countNotesByChapter(long bookId){
		// Worked example with rows (chapter, percent, type) sorted as (1,0.2,2), (1,0.2,1),
		// (1,0.5,1), (3,0.5,2). The result is {1:{0.2: total 2, other 1; 0.5: total 1, other 1},
		// 3:{0.5: total 1, other 0}}. On an exception, whatever was counted so far is returned.
		HashMap<Integer, HashMap<Double, PercentIdeaStore.IdeaCount>> res = new HashMap<>();
		Cursor cursor = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ").append(getTableName());
			sb.append(" where ").append(BOOK_ID).append("= ").append(bookId);
			sb.append(" order by ");
			// Grouping depends on this ordering: a new map or count is started only when the
			// chapter or percent differs from the previous row.
			sb.append(CHAPTER_ID).append(",");
			sb.append(PERCENT);
			cursor = getAdapter().rawQuery(sb.toString(), null);

			int chapterId = -1;
			double percent = 0.0d;
			HashMap<Double, PercentIdeaStore.IdeaCount> chapterCounts = null;
			PercentIdeaStore.IdeaCount ideaCount = null;
			while (cursor.moveToNext()) {
				int c = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID));
				double p = cursor.getDouble(cursor.getColumnIndex(PERCENT));
				int noteType = cursor.getInt(cursor.getColumnIndex(NOTE_TYPE));
				if (c != chapterId) {
					chapterCounts = new HashMap<>();
					res.put(c, chapterCounts);
					chapterId = c;
					// 新章节的第一条总是新建计数
					percent = Double.NaN;
				}
				// Percent values are compared exactly, so two values that differ only slightly get
				// separate counts.
				if (p != percent) {
					ideaCount = new PercentIdeaStore.IdeaCount();
					chapterCounts.put(p, ideaCount);
					percent = p;
				}
				ideaCount.totalCount ++;
				// 类型为2的想法不计入otherTypeCount
				if (noteType != 2) {
					ideaCount.otherTypeCount ++;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * 按照章节和进度查询
	 * @param bookId
	 * @param chapterId
	 * @param percent
	 * @param percentEnd
	 * @return
	 */
	public ArrayList<PercentIdeaBean> queryByChapterAndPercent(long bookId, int chapterId, double percent, double percentEnd){
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(getTableName());
		sql.append(" where ").append(BOOK_ID).append("=").append(bookId);
		sql.append(" and ").append(CHAPTER_ID).append("=").append(chapterId);
		// The bounds are inclusive and the upper bound is raised by 1e-16. For 0.25 to 0.5 the SQL
		// ends "percent>=0.25 and percent<= 0.5+0.0000000000000001".
		sql.append(" and ").append(PERCENT).append(">=").append(String.valueOf(percent));
		sql.append(" and ").append(PERCENT).append("<= ").append(percentEnd);
		sql.append("+0.0000000000000001");
		return queryList(sql.toString());
	}

	private ArrayList<PercentIdeaBean> queryList(String sql) {
		// Returns an empty list when nothing matches, and null if rawQuery throws before the list
		// is created.
		ArrayList<PercentIdeaBean> list = null;
		Cursor cursor = null;
		try {
			cursor = getAdapter().rawQuery(sql, null);
			list = new ArrayList<PercentIdeaBean>();
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return list;
	}

	public boolean existsUnique(String unique) {
		Cursor cursor = null;
		int count = 0;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName()).append(" where ").append(UNIQUE_CHECK)
					.append("=?");
			cursor = getAdapter().rawQuery(sql.toString(), new String[]{unique});
			// Any exception leaves count at 0, so the method then returns false.
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return count > 0;
	}

	public PercentIdeaBean query(long id) {
		Cursor cursor = null;
		PercentIdeaBean note = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName()).append(" where ").append(ID_COLUMN)
					.append("=").append(id);
			cursor = getAdapter().rawQuery(sql.toString(), null);
			// Only the first matching row is read; null is returned when there is none.
			if (cursor.moveToFirst()) {
				note = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return note;
	}

	public void delete(long id) {
		try {
			// Removes the row by its autoincrement _id, not by uniquecheck.
			getAdapter().delete(getTableName(), ID_COLUMN + "=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public PercentIdeaBean fromCursor(Cursor cursor) {
		PercentIdeaBean idea = new PercentIdeaBean();
		idea.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
		idea.bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
		idea.chapterId = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID));
		idea.chapterName = cursor.getString(cursor.getColumnIndex(CHAPTER_NAME));
		idea.remark = cursor.getString(cursor.getColumnIndex(REMARK));
		idea.positionS = cursor.getString(cursor.getColumnIndex(POSITION_S));
		idea.positionE = cursor.getString(cursor.getColumnIndex(POSITION_E));
		idea.summary = cursor.getString(cursor.getColumnIndex(SUMMARY));
		idea.unique = cursor.getString(cursor.getColumnIndex(UNIQUE_CHECK));
		// markTime holds what toContentValues wrote from style, or the insert time when style was
		// 0.
		idea.style = cursor.getLong(cursor.getColumnIndex(MARK_TIME));
		idea.percent = cursor.getDouble(cursor.getColumnIndex(PERCENT));
		idea.noteType = cursor.getInt(cursor.getColumnIndex(NOTE_TYPE));
		idea.chapterName = cursor.getString(cursor.getColumnIndex(PercentIdeaDao.CHAPTER_NAME));
		idea.floor = cursor.getInt(cursor.getColumnIndex(PercentIdeaDao.EXT1));
		LOG.I("PercentIdeaBean", "PercentIdeaBean idea.floor:"+idea.floor);
		return idea;
	}

	@Override
	public long update(PercentIdeaBean percentIdeaBean) {
		long id = 0;
		try {
			// Returns the adapter's update result, or 0 on an exception; insert() treats 0 as the
			// signal to add a new row.
			id = getAdapter().update(getTableName(),toContentValues(percentIdeaBean),UNIQUE_CHECK + "=?",
					new String[]{ percentIdeaBean.unique});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public long delete(PercentIdeaBean percentIdeaBean) {
		// Deletes by uniquecheck and returns -1 if the delete throws.
		long id = -1;
		try {
			id = getAdapter().delete(getTableName(), UNIQUE_CHECK + "=?", new String[]{percentIdeaBean.getUnique()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public PercentIdeaBean query(String unique) {
		Cursor cursor = null;
		PercentIdeaBean note = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ").append(getTableName()).append(" where ").append(UNIQUE_CHECK)
					.append("=?");
			cursor = getAdapter().rawQuery(sql.toString(), new String[]{unique});
			// Because uniquecheck is UNIQUE, at most one row can match.
			if (cursor.moveToFirst()) {
				note = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.close(cursor);
		}
		return note;
	}

	@Override
	public String getTableName() {
		return PERCENT_IDEA_TABLE;
	}
}

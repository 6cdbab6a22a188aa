/*
 * Opens the SQLite file at version 3. On first creation it builds the note table and the server
 * idea-count table, each followed by its extra SQL.
 */
package com.dj.qinxian.db2;

import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.bean.BaseDbOpenHelper;
import com.torbedor.iReader.tools.STR;

/**
 * ideas数据库,存储用户笔记和用户笔记数量
 * **/
public class IdeaDbHelper extends BaseDbOpenHelper {

	private static final int DB_VERSION = 3;

		public static final String DB_NAME = "idea.db";

	public IdeaDbHelper(String ext) {
		// When STR.isEmpty(ext) is true the file is idea.db; otherwise ext is prefixed, so "7_"
		// gives "7_idea.db".
		super(IreaderApplication.getInstance(), STR.isEmpty(ext) ? DB_NAME : ext + DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The extra SQL of each DAO runs right after that DAO's table is created.
		db.execSQL(NoteDao.getInstance().getCreateTableSql());
		db.execSQL(NoteDao.getInstance().getExtraSql());
		db.execSQL(ServerIdeaNumDao.getInstance().getCreateTableSql());
		db.execSQL(ServerIdeaNumDao.getInstance().getExtraSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

/*
 * Creates and versions the local SQLite database shca.db with two tables: push records and
 * browsing history. Every column besides the autoincrement key is text.
 */
package cn.obvatra.shca.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * pushlog: 推送记录；ihistory: 浏览记录
 */
public class DataBaseHandler extends SQLiteOpenHelper {
	private static final String DB_NAME = "shca.db";
	private static final int DB_VERSION = 1;

	public DataBaseHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table pushlog (_id integer primary key autoincrement, shopurl text, type text, pushid text, content text, url text, time text)");
		db.execSQL("create table ihistory (_id integer primary key autoincrement, id text, state text, time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables and recreates them, so all stored rows are lost whenever
		// DB_VERSION is raised.
		db.execSQL("drop table if exists pushlog");
		db.execSQL("drop table if exists ihistory");
		onCreate(db);
	}
}

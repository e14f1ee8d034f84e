/*
 * Wraps one SQLite database opened through DataBaseHandler and reads and writes two tables:
 * pushlog for push records and ihistory for entries keyed by id. One instance is kept per process.
 * The constructor opens a writable database and swallows any failure, so most methods call
 * setDatabase first to open it when the field is still null. Readers copy each row into a map
 * keyed by column name, and insertOrModify keeps a single ihistory row per id by deleting before
 * inserting.
 */
package cn.obvatra.shca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDao {
	/**
	 * Created lazily by instance(); the Context from the first call is the one kept, and later
	 * Contexts are ignored.
	 */
	static HistoryDao dao;

	private DataBaseHandler dbHelper;
	private SQLiteDatabase database;

	/**
	 * An exception while opening leaves database null; setDatabase opens it through dbHelper on
	 * later calls.
	 */
	private HistoryDao(Context context) {

		try {
			dbHelper = new DataBaseHandler(context);
			database = dbHelper.getWritableDatabase();

		} catch (Exception e) {

		}

	}

	public static HistoryDao instance(Context context) {
		if (dao == null) {
			dao = new HistoryDao(context);
		}
		return dao;
	}

	/**
	 * Rows come newest first by _id, and the loop copies only the first one before breaking.
	 * Returns null when pushlog has no rows.
	 */
	public HashMap<String, String> getLastPushLog() {
		String sql = "select * from pushlog order by _id desc";
		Cursor cursor = database.rawQuery(sql, new String[] {});
		HashMap<String, String> value = null;
		while (cursor.moveToNext()) {
			value = new HashMap<String, String>();
			value.put("shopurl",
					cursor.getString(cursor.getColumnIndex("shopurl")));
			value.put("type", cursor.getString(cursor.getColumnIndex("type")));
			value.put("pushid",
					cursor.getString(cursor.getColumnIndex("pushid")));
			value.put("content",
					cursor.getString(cursor.getColumnIndex("content")));

			value.put("url", cursor.getString(cursor.getColumnIndex("url")));
			value.put("time", cursor.getString(cursor.getColumnIndex("time")));
			break;
		}
		cursor.close();
		return value;

	}

	public ArrayList<ContentValues> getTop10History() {
		setDatabase();
		ArrayList<ContentValues> valuearray = new ArrayList<ContentValues>();
		// With no ORDER BY, this query does not fix which ten rows come back or in what order.
		String sql = "select * from ihistory limit 10";
		Cursor cursor = database.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			ContentValues value = new ContentValues();

			value.put("id", cursor.getString(cursor.getColumnIndex("id")));
			value.put("state",
					cursor.getString(cursor.getColumnIndex("state")));
			value.put("time", cursor.getString(cursor.getColumnIndex("time")));

			valuearray.add(value);
		}
		cursor.close();
		return valuearray;
	}

	/**
	 * @param values
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insert(ContentValues values) {
		setDatabase();
		return database.insert("pushlog", null, values);
	}

	/**
	 * Any existing row with the same id is deleted first, so repeated calls for one id leave a
	 * single row. An exception in the delete is ignored, and the insert still runs.
	 */
	public long insertOrModify(ContentValues values) {
		setDatabase();
		try {
			if (values != null) {
				String id = values.getAsString("id");
				String sql = "id=?";
				String[] args = { id };
				database.delete("ihistory", sql, args);

			}
		} catch (Exception e) {
		}

		return database.insert("ihistory", null, values);
	}

	public ArrayList<HashMap<String, String>> getAllHistory() {
		setDatabase();
		ArrayList<HashMap<String, String>> valuearray = new ArrayList<HashMap<String, String>>();
		String sql = "select * from ihistory";
		Cursor cursor = database.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			HashMap<String, String> value = new HashMap<String, String>();
			value.put("id", cursor.getString(cursor.getColumnIndex("id")));
			value.put("state",
					cursor.getString(cursor.getColumnIndex("state")));
			value.put("time", cursor.getString(cursor.getColumnIndex("time")));

			valuearray.add(value);
		}
		cursor.close();
		return valuearray;
	}

	/**
	 * Opens the database only when the field is null; later calls reuse the open handle.
	 */
	public void setDatabase() {
		if (database == null) {
			this.database = dbHelper.getWritableDatabase();
		}
	}

	public void closeDb() {
		this.dbHelper.close();
	}

}

/*
 * Stores pending monitor logs in a single-table SQLite database behind a process-wide singleton,
 * with every read and write synchronized on that instance. Rows are inserted one at a time, loaded
 * in ascending id order into a JSON object grouped by type, and deleted by id, either singly or
 * every id up to a given one. If opening the database fails, the handle stays null and each method
 * returns -1 or does nothing.
 */
package com.evsaria.frameworks.core.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorDb {
	private static final Object instanceLock = new Object();
	private static MonitorDb instance;
	/**
	 * The first caller's context builds the instance; later contexts are ignored.
	 */
	public static MonitorDb getInstance(Context context) {
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new MonitorDb(context);
			}
		}
		return instance;
	}

	/**
	 * DB 操作对象
	 */
	private SQLiteDatabase database;

	static final String[] columns = new String[]{ "_id", "monitor_log_type", "monitor_value" };

	/**
	 * DB对象创建
	 * @param context
	 */
	private MonitorDb(Context context) {
		try {
			// Errors are only logged, leaving database null, which each method checks first.
			database = new MonitorDbHelper(context).getWritableDatabase();
		} catch(Throwable t) {
			Log.i("monitorDBHelper","monitor DB build failed");
		}
	}

	/**
	 * 日志插入到SQlite
	 * @param type 日志类型
	 * @param value 日志内容
	 * @return 插入成功的日志id;-1 为失败
	 */
	public synchronized long insertLog(String type, String value) {
		if (database == null) return -1;
		ContentValues cv = new ContentValues();
		cv.put("monitor_log_type", type);
		cv.put("monitor_value", value);
		long id = database.insert("monitor_log", null, cv);
		return id;
	}

	/**
	 * 通过日志id删除日志
	 * @param identifier 日志id
	 * @param top  true 删除此id及之前日志 false 只删除此id日志
	 */
	public synchronized void deleteLogs(long identifier, boolean top) {
		if (database == null) return;


		String[] whereArgs = new String[1];
		whereArgs[0] = String.valueOf(identifier);

		if (top) {
			// With AUTOINCREMENT ids and loadLogs reading the lowest ids first, every id up to the
			// largest loaded belongs to that batch, so this removes exactly the rows just loaded.
			database.delete(
					"monitor_log",
					"_id<= ? ",
					whereArgs);
		} else {
			database.delete(
					"monitor_log",
					"_id= ? ",
					whereArgs);
		}
	}

	/**
	 * 统计满足sql条件的日志条数
	 * @param sql 条件
	 * @return 满足sql条件的日志条数;-1 为失败
	 */
	synchronized long countLogs(String sql) {
		long result = -1;
		Cursor cursor = null;
		if (database != null && database.isOpen()) {
			try {
				String sqlText;
				// The argument is appended after the table name, for example a where clause; null
				// or empty counts every row. Failures return -1.
				if (TextUtils.isEmpty(sql)) {
					sqlText = "select count(*) from monitor_log";
				} else {
					sqlText = "select count(*) from monitor_log "+sql;
				}
				cursor = database.rawQuery(sqlText, null);
				if (cursor.moveToNext()) {
					result = cursor.getLong(0);
				}
			} catch (Exception e) {
			} finally {
				closeCursor(cursor);
			}
		}
		return result;
	}

	private static class MonitorDbHelper extends SQLiteOpenHelper {


		private static final String DATABASE_NAME = "ss_app_monitor.db";
		private static final String LOG_TABLE = "monitor_log";
		private static final String ID = "_id";
		private static final String LOG_TYPE = "monitor_log_type";
		private static final String LOG_VALUE = "monitor_value";
		/** 数据库版本控制  */
		private static final int DATABASE_VERSION = 1;

		public MonitorDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase arg0) {
			try {
				arg0.execSQL("CREATE TABLE " + LOG_TABLE + " ( "
						+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ LOG_TYPE + " VARCHAR, " + LOG_VALUE +" TEXT )");
			} catch (Exception e) {
				Log.e("monitorDBHelper", "monitorDB create failed:"+e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		}
	}

	protected static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}catch(Exception e) {
			Log.e("monitorDBHelper", "cursor close error:"+e);
		}
	}


	/**
	 * 获取日志列表
	 * @param appendTo 日志列表
	 * @param limit 最大条数
	 * @return 最大的日志id
	 */
	public synchronized long loadLogs(JSONObject appendTo, int limit) {
		if (database == null) return -1;

		long lastId = -1;

		Cursor cursor = null;
		Throwable result=null;

		try {
			// A non-positive limit falls back to 100.
			String sLimit = String.valueOf(limit <= 0 ? 100 : limit);

			cursor = database.query("monitor_log", columns, null, null, null, null, "_id ASC", sLimit);

			JSONArray jsonDatas = new JSONArray();
			JSONArray jsonCounts = new JSONArray();
			JSONArray jsonTimers = new JSONArray();
			JSONArray jsonStores = new JSONArray();
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String type = cursor.getString(1);
				String value = cursor.getString(2);

				// lastId is raised before the value is parsed, so rows that fail to parse still
				// count toward the returned id and are removed by a delete up to it.
				if (lastId < id) {
					lastId = id;
				}

				JSONObject obj = null;

				try {
					obj = new JSONObject(value);
					// count, timer and store rows go into their own arrays unchanged; any other
					// type gets log_id and goes under data, and a null type throws here so the row
					// is skipped like bad JSON. Example: rows (1, click) and (2, count) give data
					// with log_id 1, a count array with the second, and a return of 2.
					if(type.equals("count")){
						jsonCounts.put(obj);
					}else if(type.equals("timer")){
						jsonTimers.put(obj);
					}else if(type.equals("store")){
						jsonStores.put(obj);
					}else {
						obj.put("log_id", id);
						jsonDatas.put(obj);
					}

				} catch (Exception e) {
					continue;
				}


			}

			// Keys are added only for non-empty arrays, so a batch where every row failed leaves
			// appendTo empty while still returning a non-negative id.
			if (jsonDatas != null && jsonDatas.length() > 0) {
				appendTo.put("data", jsonDatas);
			}
			if (jsonCounts != null && jsonCounts.length() > 0) {
				appendTo.put("count", jsonCounts);
			}
			if (jsonTimers != null && jsonTimers.length() > 0) {
				appendTo.put("timer", jsonTimers);
			}
			if(jsonStores != null && jsonStores.length() > 0){
				appendTo.put("store", jsonStores);
			}
		} catch (Throwable t) {
			result = t;
		} finally {
			if(result != null) {
				Log.e("monitorDBHelper", "obtain monitor logs failed:"+result.toString());
			}
			closeCursor(cursor);
		}
		// -1 means no row was read.
		return lastId;
	}
}

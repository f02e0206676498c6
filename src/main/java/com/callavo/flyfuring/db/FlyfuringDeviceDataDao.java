package com.callavo.flyfuring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bracelet's day records kept on the phone (table devicedata): one row per user and day
 * (datatime) with the day's data as Base64 (onedaydata, sportdaydata, sleepdaydata), whether the
 * day is over (finishbool "1") and whether it reached the server (synchwebsuccess 1). Callers
 * give the where clause with ? placeholders and its values.
 */
public class FlyfuringDeviceDataDao {
	private static final String TABLE = "devicedata";
	private final Helper helper;

	public FlyfuringDeviceDataDao(Context context) {
		helper = new Helper(context);
	}

	public void addStaticParams(ContentValues values) {
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	public int updateStaticParams(ContentValues values, String where, String[] args) {
		return helper.getWritableDatabase().update(TABLE, values, where, args);
	}

	/** The first row that matches, column by column; an empty map when none does. */
	public Map<String, String> viewStaticParams(String where, String[] args) {
		List<Map<String, String>> rows = listStaticParamsMaps(where, args);
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	public List<Map<String, String>> listStaticParamsMaps(String where, String[] args) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, "datatime");
		try {
			while (c.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					row.put(c.getColumnName(i), c.getString(i));
				}
				rows.add(row);
			}
		} finally {
			c.close();
		}
		return rows;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "flyfuring.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, username text,"
					+ " devicename text, datatime text, onedaydata text, sportdaydata text, sleepdaydata text,"
					+ " finishbool text, synchwebsuccess integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

/*
 * Opens the local SQLite database for sync records and creates its single table of text columns on
 * first use.
 */
package cn.symenia.sync.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME="syncdata.db";
	private static final int DB_VERSION=2;
	private static final String CREATE_TB_SYNC_SQL="CREATE TABLE IF NOT EXISTS  sync_datainfo (syncdt VARCHAR  ,datadt VARCHAR" +
			" ,username VARCHAR ,iswhole VARCHAR,content TEXT) ";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TB_SYNC_SQL);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading from version 1 empties the table rather than dropping it, so CREATE TABLE IF
		// NOT EXISTS then leaves the existing schema as it is; other old versions are left
		// untouched.
		if(oldVersion == 1){
			db.delete("sync_datainfo",null,null);
			db.execSQL(CREATE_TB_SYNC_SQL);
		}

	}

}

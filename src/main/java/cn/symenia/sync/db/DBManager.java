/*
 * Stores and looks up one sync record per pair of data date and username in the sync_datainfo
 * table. The constructor opens a writable database that every method reuses until closeDB is
 * called. insert acts as an upsert: it queries for an existing row by that key and either adds a
 * new row or delegates to update. The int-returning methods return 1 on an accepted call and -1
 * when required fields are null or empty.
 */
package cn.symenia.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private static final String TB_SYNC_NAME="sync_datainfo";
	private SQLiteDatabase db;
	private DBHelper helper;
	
	public DBManager(Context context) {
		helper=new DBHelper(context);
		db=helper.getWritableDatabase();
	}
	/**
	 * Requires datadt, username, syncdt and iswhole to be non-null and non-empty; content may be
	 * null.
	 */
	private boolean check(SyncDataInfo datainfo){
		boolean state=true;
		if(datainfo==null||datainfo.getDatadt()==null
				||"".equals(datainfo.getDatadt())||datainfo.getUsername()==null
				||"".equals(datainfo.getUsername())||datainfo.getSyncdt()==null
				||"".equals(datainfo.getSyncdt())||datainfo.getIswhole()==null
				||"".equals(datainfo.getIswhole()))
			state=false;
		return state;
	}


	/**
	 * Returns -1 for invalid input; otherwise 1, whether a row was added or an existing one
	 * updated.
	 */
	public int insert(SyncDataInfo datainfo){
		int state=-1;
		if(check(datainfo)){
			SyncDataInfo dinfo=findSyncDataInfo(datainfo.getDatadt(), datainfo.getUsername());
			if(dinfo==null){
				ContentValues values = new ContentValues();
				values.put("datadt", datainfo.getDatadt());
				values.put("username", datainfo.getUsername());
				values.put("syncdt", datainfo.getSyncdt());
				values.put("iswhole", datainfo.getIswhole());
				values.put("content", datainfo.getContent());
				db.insert(TB_SYNC_NAME, null, values);
				state=1;
			}else{
				state=update(datainfo);
			}
		}
		return state;
	}
	/**
	 * Rewrites syncdt, iswhole and content of the rows matching datadt and username, and returns 1
	 * even when no row matched.
	 */
	public int update(SyncDataInfo datainfo){
		int state=1;
		if(!check(datainfo)){
			state=-1;
		}else{
			ContentValues values = new ContentValues();
		    values.put("syncdt", datainfo.getSyncdt());
		    values.put("iswhole", datainfo.getIswhole());
		    values.put("content", datainfo.getContent());
		     
		    String whereClause = "datadt =? and username=? ";
		    String[] whereArgs = { datainfo.getDatadt(),datainfo.getUsername() };
		     
		    db.update(TB_SYNC_NAME, values, whereClause, whereArgs);
		}
	     return state;
	}
	public int delete(String datadt,String username){
		int state=1;
		if(datadt==null||"".equals(datadt)||username==null||"".equals(username)){
			state=-1;
		}else{
			String whereClause = "datadt =? and username=? ";
			String[] whereArgs = { datadt,username };
			db.delete(TB_SYNC_NAME, whereClause, whereArgs);
		}
		return state;
	}
	/**
	 * Returns null when either key is null or empty or no row matches; with several matching rows
	 * only the first is read.
	 */
	public SyncDataInfo findSyncDataInfo(String datadt,String username) {
	    SyncDataInfo datainfo = null;
	    if(datadt!=null&&!"".equals(datadt)&&username!=null&&!"".equals(username)){
	    	Cursor c = null;
	    	String columns[] = { "datadt", "username", "syncdt", "iswhole", "content" };
			String selection = "datadt =? and username=? ";
			String[] selectionArgs = { datadt,username};
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			c = db.query(TB_SYNC_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			if (c != null && c.moveToFirst()) {
				datainfo = new SyncDataInfo();
				datainfo.setDatadt(c.getString(c.getColumnIndex("datadt")));
				datainfo.setSyncdt(c.getString(c.getColumnIndex("syncdt")));
				datainfo.setUsername(c.getString(c.getColumnIndex("username")));
				datainfo.setIswhole(c.getString(c.getColumnIndex("iswhole")));
				datainfo.setContent(c.getString(c.getColumnIndex("content")));	
			}
			// Closes the cursor whether or not a row was found.
			if (c != null)
				c.close();
	    }
		return datainfo;
	}
	/**
	 * After this the shared database handle is closed, so this manager should not be used again.
	 */
	public void closeDB(){
		if(db!=null)
    		db.close();
	}
}

/*
 * Wraps one private SharedPreferences file for string values. The handles are static, so the last
 * constructed instance decides the Context for all callers. Until one is built, reads return the
 * default and writes are dropped.
 */
package com.calnenix.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static Context appContext = null;
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null; 

    public PreferenceStore(Context context) {
        appContext = context;
        
        // 存取用户数据
        prefs=appContext.getSharedPreferences("vfuchong",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    public  String getString(String datekey,String defaultv) {
    	 if(null==prefs){
    		 return defaultv;
    	 }else{
    		 return prefs.getString(datekey, defaultv);
    	 }
    }
    
    public void putString(String datekey,String v) {
    	if(null!=editor){
    		editor.putString(datekey, v);
            // commit writes synchronously on the calling thread.
            editor.commit();
    	}
        
    }
}

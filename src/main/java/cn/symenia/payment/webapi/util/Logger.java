/*
 * Writes debug-level Android log messages tagged with this class's fully qualified name.
 */
package cn.symenia.payment.webapi.util;

import android.util.Log;

public class Logger {

    public static void info(String msg){
        Log.d(Logger.class.getName(),msg);
    }
}

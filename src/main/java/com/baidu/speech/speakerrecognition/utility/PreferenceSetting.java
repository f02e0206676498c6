/*
 * Reads and writes string values in one private SharedPreferences file, named by what Util.toMd5
 * returns for FILE_NAME rather than by FILE_NAME itself, so both methods address the same store.
 */
package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.common.util.Util;

/**
 * 持久化SharedPreferences封装类
 */
final class PreferenceSetting {
    private static final String FILE_NAME = "bdttssetting";
    /**
     * Computed once at class load; changing FILE_NAME changes this name, and values written under
     * the old name are no longer read.
     */
    private static final String FILE_NAME_MD5 = Util.toMd5(FILE_NAME.getBytes(), false);

    /**
     * 按key读取存储的String
     *
     * @param context
     *            上下文环境
     * @param key
     *            关键字
     * @param defaultStr
     *            默认字符串
     * @return 存储的字符串
     */
    public static String getString(Context context, String key,
            String defaultStr) {
        SharedPreferences saving = context.getSharedPreferences(FILE_NAME_MD5,
                Context.MODE_PRIVATE);
        return saving.getString(key, defaultStr);
    }

    /**
     * 按key存储相应的的String
     *
     * @param context
     *            上下文环境
     * @param key
     *            关键字
     * @param value
     *            欲存储的字符串
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences saving = context.getSharedPreferences(FILE_NAME_MD5,
                Context.MODE_PRIVATE);
        // commit writes synchronously, blocking the calling thread until the value is stored.
        saving.edit().putString(key, value).commit();
    }

}

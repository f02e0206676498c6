package cn.symenia.sync.util;

import com.google.gson.Gson;

public class JsonUtil {
	private static final Gson GSON = new Gson();

	/** Unreadable JSON throws Gson's unchecked JsonSyntaxException. */
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String objectToJson(Object obj) {
		return GSON.toJson(obj);
	}
}

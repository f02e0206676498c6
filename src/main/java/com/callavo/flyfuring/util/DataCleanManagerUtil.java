package com.callavo.flyfuring.util;

import android.content.Context;

import java.io.File;

/** Clears what the app keeps on the phone. */
public class DataCleanManagerUtil {

	/** Deletes every SharedPreferences file of the app (shared_prefs). */
	public static void cleanSharedPreference(Context context) {
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			if (name.endsWith(".xml")) {
				context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
			}
		}
	}
}

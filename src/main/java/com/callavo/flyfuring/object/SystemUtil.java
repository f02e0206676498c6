package com.callavo.flyfuring.object;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the phone that the share buttons need. */
public class SystemUtil {
	private final Context context;

	public SystemUtil(Context context) {
		this.context = context;
	}

	/** Whether the app with this package name (WeChat's) is installed. */
	public boolean isInstallWx(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

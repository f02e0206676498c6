/*
 * Broadcast receiver whose onReceive reads the incoming intent's "name" string extra and builds a
 * new, empty Intent.
 */
package com.callavo.flyfuring.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	public ConnectionChangeReceiver() {
		super();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getStringExtra("name");
		Intent i = new Intent();
	}
}

package com.callavo.flyfuring.lib;

import android.util.Base64;

import java.util.List;

/**
 * Firmware 20141128 sends a day as two records, its movement (datas[0]) and its sleep
 * (datas[1]), each Base64 in the one-day layout that BluetoothConvertDataUtil.convertData reads
 * (date bytes, then per slot a type byte and two step bytes). parseMovements joins them into the
 * one record of the older firmware: the movement day, with the slots that the sleep record marks
 * as sleep (type 2 light, 3 deep) taken from it.
 */
public class BluetoothMovementParser02 {
	private static final int HEADER = 5;
	private static final int SLOT = 3;

	public String parseMovements(List<String> datas) {
		byte[] day = Base64.decode(datas.get(0), Base64.DEFAULT);
		if (datas.size() > 1 && datas.get(1) != null) {
			byte[] sleep = Base64.decode(datas.get(1), Base64.DEFAULT);
			for (int i = HEADER; i + SLOT <= Math.min(day.length, sleep.length); i += SLOT) {
				if (sleep[i] == 2 || sleep[i] == 3) {
					System.arraycopy(sleep, i, day, i, SLOT);
				}
			}
		}
		return Base64.encodeToString(day, Base64.DEFAULT);
	}
}

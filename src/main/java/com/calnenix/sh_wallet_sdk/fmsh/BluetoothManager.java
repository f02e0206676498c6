package com.calnenix.sh_wallet_sdk.fmsh;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.symenia.quinticble.ApduExternalHandlerCalneNixImpl;

import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * 上海交通卡：取得连到手环安全芯片的NFCOS客户端，以及订单号、金额的显示格式。
 */
public class BluetoothManager {

	private static NfcosClientManager nfcosClientManager = null;

	/**
	 * APDU经蓝牙发到该地址手环的smart卡；同一进程共用一个客户端。
	 */
	public static synchronized NfcosClientManager getInstanceNfcosClientManager(String remoteAddress, Context context) {
		if (nfcosClientManager == null) {
			nfcosClientManager = new NfcosClientManager(
					ApduExternalHandlerCalneNixImpl.getInstance(remoteAddress, context.getApplicationContext()));
		}
		return nfcosClientManager;
	}

	/**
	 * 初始化蓝牙登录：地址为null时用已绑定手环的地址（deviceAddress）。
	 */
	public static NfcosClientManager initLoginFmsh(Context context, String remoteAddress) {
		if (remoteAddress == null) {
			SharedPreferences sp = context.getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE);
			remoteAddress = sp.getString("deviceAddress", "");
		}
		return getInstanceNfcosClientManager(remoteAddress, context);
	}

	/**
	 * 订单号等字节数组转十六进制（小写），null为""
	 */
	public static String bytesToHex(byte[] bytes) {
		return ApduExternalHandlerCalneNixImpl.bytesToHex(bytes);
	}

	/**
	 * 订单号字节数组按无符号整数显示为十进制串，null为""
	 */
	public static String bytesToIntString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return "";
		}
		return new BigInteger(1, bytes).toString();
	}

	/**
	 * 按格式显示金额，如(12.5, "0.00")为"12.50"
	 */
	public static String getDoubleDecimal(Double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}
}

package com.calnenix.sh_wallet_sdk.fmsh;

import java.security.MessageDigest;

/**
 * MD5摘要，返回32位大写十六进制串（调用方按需转小写）。
 */
public class MyMd5Util {

	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}

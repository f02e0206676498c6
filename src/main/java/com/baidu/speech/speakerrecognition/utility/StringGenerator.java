/*
 * Builds digit strings: a fixed 0-9 sequence, a string of distinct random digits, or a string of
 * distinct consecutive-digit pairs.
 */
package com.baidu.speech.speakerrecognition.utility;

import java.util.ArrayList;

public class StringGenerator {
	private static final int RANDOM_NUMBER = 10;
	private static final int PSEUDORANDOM_NUMBER = 9;

	/**
	 * Each entry pairs a digit with its successor; genPseudoRandomString picks entries by index 0
	 * to 8.
	 */
	private static ArrayList<String> strArrayPseudoRandom = new ArrayList<String>();
	static {
		strArrayPseudoRandom.add("01");
		strArrayPseudoRandom.add("12");
		strArrayPseudoRandom.add("23");
		strArrayPseudoRandom.add("34");
		strArrayPseudoRandom.add("45");
		strArrayPseudoRandom.add("56");
		strArrayPseudoRandom.add("67");
		strArrayPseudoRandom.add("78");
		strArrayPseudoRandom.add("89");
	}
	public static String gen0To9String() {
		String result = "0123456789";
		return result;
	}
	public static String genRandomString(int length2generate) {
		boolean [] has_random_no = new boolean[RANDOM_NUMBER];
		String strResult = "";

		// Redraws until it hits an unused digit, so no digit repeats; length 3 might give "407".
		for(int i = 0; i < length2generate; i++) {
			int random_no = -1;
			do {
				random_no = ((int) (Math.random() * 10)) % 10;
			} while(has_random_no[random_no]);
			has_random_no[random_no] = true;
			strResult += String.valueOf(random_no);
		}
		return strResult;
	}
	public static String genPseudoRandomString(int length) {
		// Odd lengths yield an empty string because the output grows two characters at a time.
		if(length % 2 != 0) {
			return "";
		}
		boolean [] has_random_no = new boolean[PSEUDORANDOM_NUMBER];
		String strResult = "";
		int length2generate = length / 2;
		// Picks length / 2 distinct pair indices; length 4 with indices 2 and 7 gives "23" + "78"
		// = "2378".
		for(int i = 0; i < length2generate; i++) {
			int random_no = -1;
			do {
				random_no = ((int) (Math.random() * 10)) % 9;
			} while(has_random_no[random_no]);
			has_random_no[random_no] = true;
			strResult += strArrayPseudoRandom.get(random_no);
		}
		return strResult;
	}


}

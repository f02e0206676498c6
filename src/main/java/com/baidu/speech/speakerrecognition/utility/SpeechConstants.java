/*
 * Shared constants: text encoding, server address, client version, result codes for network
 * requests, and string lengths for sign-up and verification.
 */
package com.baidu.speech.speakerrecognition.utility;

public class SpeechConstants {
	public static final String UTF8 = "utf-8";

	public static String SERVER_URL = "http://speaker-api.example/echo.fcgi";
	public static final String VERSION_NAME = "A1.0.0-10910+";

	public static final int NETWORK_REQUEST_SUCCESS = 2100;
	public static final int ERROR_NETWORK_CONNECT_ERROR =2101;
	public static final int ERROR_RESPONSE_PARSE_ERROR = 2102;
	public static final int ERROR_HTTP_STATUS_ERROR = 2103;
	public static final int ERROR_SERVER_ERROR = 2104;


	/**
	 * Sign-up codes reuse the general values, so NETWORK_SIGN_UP_REQUEST_SUCCESS equals
	 * NETWORK_REQUEST_SUCCESS and ERROR_SIGN_UP_SERVER_ERROR equals ERROR_SERVER_ERROR;
	 * verification codes sit in the 2200 range.
	 */
	public static final int NETWORK_SIGN_UP_REQUEST_SUCCESS = 2100;
	public static final int ERROR_SIGN_UP_SERVER_ERROR = 2104;

	public static final int NETWORK_VERIFY_REQUEST_SUCCESS = 2200;
	public static final int ERROR_VERIFY_SERVER_ERROR = 2204;

	public static final int SIGN_UP_STRING_LENGTH = 8;
	public static final int SIGN_UP_STRING_COUNT = 3;
	public static final int SIGN_UP_VERIFY_CODE_OFFSET = 100;

	/**
	 * Status values sit above the offset: 100 + 1 = 101 and 100 + 2 = 102.
	 */
	public static final int STATUS_RECORD_FINISH = SIGN_UP_VERIFY_CODE_OFFSET + 1;
	public static final int STATUS_UPLOAD_REQUEST_START = SIGN_UP_VERIFY_CODE_OFFSET + 2;

	public static final int VERIFY_STRING_LENGTH = 6;

}

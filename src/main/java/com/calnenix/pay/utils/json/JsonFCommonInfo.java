package com.calnenix.pay.utils.json;

/**
 * 绑卡服务器返回的公共部分：code（200为成功）和msg。
 */
public class JsonFCommonInfo {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}

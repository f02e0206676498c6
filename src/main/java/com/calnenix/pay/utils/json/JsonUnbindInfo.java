/*
 * Holds the string fields of an unbind request, together with the action key and path constants
 * read from ApiConstants.
 */
package com.calnenix.pay.utils.json;

import com.calnenix.pay.model.ApiConstants;

public class JsonUnbindInfo {
	/**
	 * Both constants are passed through format parsing once, when the class loads, as in
	 * JsonCardBindInfo.
	 */
	public static final String KEY = String.format(ApiConstants.unbindAction);
    public static final String ACTION =String.format(ApiConstants.cardUnbindPath);

    String card_num;
    String token;
    String username;
    String nologin;
	public String getCard_num() {
		return card_num;
	}
	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getNologin() {
		return nologin;
	}
	public void setNologin(String nologin) {
		this.nologin = nologin;
	}
	public String getUserName() {
		return username;
	}
	public void setUserName(String username) {
		this.username = username;
	}
}

/*
 * Holds the string fields of a card-bind request, together with the action key and path constants
 * read from ApiConstants.
 */
package com.calnenix.pay.utils.json;

import com.calnenix.pay.model.ApiConstants;

public class JsonCardBindInfo {
    /**
     * String.format called with no arguments still parses its input as a format string: "%%"
     * becomes "%", and a conversion such as "%s" would throw while the class loads, so class
     * initialization would fail.
     */
    public static final String KEY = String.format(ApiConstants.cardBindAction);
    public static final String ACTION =String.format(ApiConstants.cardBindPath);

    String card_num;
    String card_money;
    String verify;
    String token;
    String username;
    String belong;
	String nologin;
	public String getBelong() {
		return belong;
	}
	public void setBelong(String belong) {
		this.belong = belong;
	}
	public String getCard_money() {
		return card_money;
	}
	public void setCard_money(String card_money) {
		this.card_money = card_money;
	}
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
	public String getVerify() {
		return verify;
	}
	public void setVerify(String verify) {
		this.verify = verify;
	}
	/**
	 * The accessor pair is named UserName, but the field it reads and writes is username.
	 */
	public String getUserName() {
		return username;
	}
	public void setUserName(String username) {
		this.username = username;
	}
	public String getNologin() {
		return nologin;
	}
	public void setNologin(String nologin) {
		this.nologin = nologin;
	}
}

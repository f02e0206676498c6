/*
 * A Serializable record of one card trade with date, time, device number, amount and site, all
 * kept as strings. The camelCase accessors read and write the snake_case fields, and toString
 * prints every field under its field name.
 */
package com.calnenix.pay.model;

import java.io.Serializable;

public class CardBaseConsumeInfo implements Serializable{

	private String trade_date;
	private String trade_time;
	private String trade_device_num;
	/**
	 * Stored exactly as given with no unit or number check, so callers parse it themselves.
	 */
	private String trade_money;
	private String trade_site;

	

	public String getTradeDate() {
		return trade_date;
	}

	public void setTradeDate(String trade_date) {
		this.trade_date = trade_date;
	}

	public String getTradeTime() {
		return trade_time;
	}

	public void setTradeTime(String trade_time) {
		this.trade_time = trade_time;
	}

	public String getTradeDeviceNum() {
		return trade_device_num;
	}

	public void setTradeDeviceNum(String trade_device_num) {
		this.trade_device_num = trade_device_num;
	}

	public String getTradeMoney() {
		return trade_money;
	}

	public void setTradeMoney(String trade_money) {
		this.trade_money = trade_money;
	}

	public String getTradeSite() {
		return trade_site;
	}

	public void setTradeSite(String trade_site) {
		this.trade_site = trade_site;
	}

	@Override
	public String toString() {
		return "CardBaseConsumeInfo={trade_date=" + trade_date + ", trade_time=" + trade_time + ", trade_device_num=" + trade_device_num
				+ ", trade_money=" + trade_money + ", trade_site=" + trade_site + "}";
	}

}

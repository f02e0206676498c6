package com.callavo.flyfuring.model;

/**
 * One card transaction of the wallet history (wallet/getRecords): the fields as the server names
 * them, and the month and year that the history list groups them by.
 */
public class TradeWalletBean {
	private String dateValue;
	private String date;
	private String amount;
	private String tradeType;
	private String terminalNo;
	private String overdraftLimit;
	private String tradeSerial;
	private int month;
	private int year;

	public String getDateValue() {
		return dateValue;
	}

	public void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public void setOverdraftLimit(String overdraftLimit) {
		this.overdraftLimit = overdraftLimit;
	}

	public void setTradeSerial(String tradeSerial) {
		this.tradeSerial = tradeSerial;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}
}

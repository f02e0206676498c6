package com.calnenix.pay.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CardRechargeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int account_id; // 帐户ID
	private int card_id; // 卡ID
	private String card_num; // 卡序号
	private String phone; // 手机号
	private String chargestate;

	private String recharge_way;
	private String recharge_money;
	private int recharge_id;
	private String recharge_time;
	private String recharge_date;
	private String ordid;
	private String unbrokentime;
	private String ordstatedesc;
	private String ordstate;
	private String backflag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public int getCard_id() {
		return card_id;
	}

	public void setCard_id(int card_id) {
		this.card_id = card_id;
	}

	public String getCard_num() {
		return card_num;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public String getRecharge_state() {
		return chargestate;
	}

	public void setRecharge_state(String chargestate) {
		this.chargestate = chargestate;
	}

	public String getRecharge_way() {
		return recharge_way;
	}

	public void setRecharge_way(String recharge_way) {
		this.recharge_way = recharge_way;
	}

	public String getRecharge_money() {
		return recharge_money;
	}

	public void setRecharge_money(String recharge_money) {
		this.recharge_money = recharge_money;
	}

	public int getRecharge_id() {
		return recharge_id;
	}

	public void setRecharge_id(int recharge_id) {
		this.recharge_id = recharge_id;
	}

	public String getRecharge_time() {
		return recharge_time;
	}

	public void setRecharge_time(String recharge_time) {
		this.recharge_time = recharge_time;
	}

	public String getRecharge_date() {
		return recharge_date;
	}

	public void setRecharge_date(String recharge_date) {
		this.recharge_date = recharge_date;
	}

	public String getOrdid() {
		return ordid;
	}

	public void setOrdid(String ordid) {
		this.ordid = ordid;
	}

	public String getUnbrokentime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date;
		try {
			date = sdf.parse(recharge_date + recharge_time);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			unbrokentime = format.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return unbrokentime;
	}

	public String getOrdstatedesc() {
		char ordstateChar = '\u0000';
		if (ordstate != null && ordstate.length() == 1) {
			ordstateChar = ordstate.charAt(0);
		}
		switch (ordstateChar) {
		case '\u0030':
			// 未支付
			ordstatedesc = "未支付";
			break;
		case '\u0031':
			// 已支付
			ordstatedesc = "已支付";
			break;
		case '\u0038':
			// 退款申请
			ordstatedesc = "退款申请";
			break;
		case '\u0039':
			// 退款成功
			ordstatedesc = "退款成功";
			break;
		case '\u0041':
			// 退款失败
			ordstatedesc = "退款失败";
			break;
		case '\u0042':
			// 充值中
			if ("2".equals(getChargestate())) {
				ordstatedesc = "待审核";
			} else {
				ordstatedesc = "充值中";
			}
			break;
		case '\u0043':
			// 充值完成
			ordstatedesc = "充值完成";
			break;
		case '\u0044':
			// 充值失败
			ordstatedesc = "充值失败";
			break;
		}
		return ordstatedesc;
	}

	public String getChargestate() {
		return chargestate;
	}

	public void setChargestate(String chargestate) {
		this.chargestate = chargestate;
	}

	public String getOrdstate() {
		return ordstate;
	}

	public void setOrdstate(String ordstate) {
		this.ordstate = ordstate;
	}

	public String getBackflag() {
		return backflag;
	}

	public void setBackflag(String backflag) {
		this.backflag = backflag;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}

package com.calnenix.pay.utils.json;

/**
 * 下单返回的attach：调起微信支付所需的参数（JSON字段名与微信支付一致）。
 */
public class AttachInfo {
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public String getpartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getnoncestr() {
		return noncestr;
	}

	public String gettimestamp() {
		return timestamp;
	}

	public String getsign() {
		return sign;
	}
}

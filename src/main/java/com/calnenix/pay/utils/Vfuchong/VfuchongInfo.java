/*
 * Plain holder for the refund details passed to Vfuchong.refund. refundOrder reads only money,
 * cardno and ordid; the merchant name, institution and phone are just stored.
 */
package com.calnenix.pay.utils.Vfuchong;

public class VfuchongInfo {
	private String Merchant;			//门店名
	private String institution;			//机构号
	/**
	 * Sent unchanged as both the transaction amount and the refund amount, so a refund always
	 * covers this whole value.
	 */
	private String money;				//充值金额
	private String cardno;				//充值卡号
	private String ordid;				//刷刷订单号
	private String phone;				//手机号
	
	public String getMerchant() {
		return Merchant;
	}
	public void setMerchant(String merchant) {
		this.Merchant = merchant;
	}
	public String getInstitution() {
		return institution;
	}
	public void setInstitution(String institution) {
		this.institution = institution;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getOrdid() {
		return ordid;
	}
	public void setOrdid(String ordid) {
		this.ordid = ordid;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}

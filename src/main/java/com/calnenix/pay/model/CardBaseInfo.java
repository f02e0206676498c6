/*
 * Mutable bean for the card and wallet data the recharge screen uses: institution, city and
 * merchant codes, balance in cents and as displayed, customer number, phone and order fields.
 * RechargeFragment2 shows cardYE, cardKH and phone as text and parses srcBalCent as an integer for
 * its 1000-yuan cap, so srcBalCent must stay a plain digit string.
 */
package com.calnenix.pay.model;

public class CardBaseInfo {

	public static String CARD_BASE_INFO_JSON_KEY = "CARDBASEINFOJSONSTR";
	
	private String instid; // 系统机构号   
	private String city; // 城市编码 
	private String payinst; // pos机机构号        
	private String mchntid; // 商户号 
	
	private String cityPinyin; // 城市 
	private String srcBalCent; // 充值卡内余额(分)    
	private String cardKH; // 充值钱包客户号 
	private String cardYE; // 充值钱包余额     
	/**
	 * cardIssue and cityPinyin have setters but no getters; only toString reads them.
	 */
	private String cardIssue;
	
	private String phone;// 充值手机号
	private String txtmat;
	private String order;
	
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getTxtmat() {
		return txtmat;
	}
	public void setTxtmat(String txtmat) {
		this.txtmat = txtmat;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setCardIssue(String cardIssue) {
		this.cardIssue = cardIssue;
	}
	public void setCityPinyin(String cityPinyin) {
		this.cityPinyin = cityPinyin;
	}
	
	public String getPayinst() {
		return payinst;
	}

	public void setPayinst(String payinst) {
		this.payinst = payinst;
	}

	public String getInstid() {
		return instid;
	}

	public void setInstid(String instid) {
		this.instid = instid;
	}

	public String getMchntid() {
		return mchntid;
	}

	public void setMchntid(String mchntid) {
		this.mchntid = mchntid;
	}
	public String getCardKH() {
		return cardKH;
	}

	public void setCardKH(String cardKH) {
		this.cardKH = cardKH;
	}

	public String getCardYE() {
		return cardYE;
	}

	public void setCardYE(String cardYE) {
		this.cardYE = cardYE;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSrcBalCent() {
		return srcBalCent;
	}

	/**
	 * Accepts any string, but RechargeFragment2 passes the stored value to Integer.parseInt, which
	 * throws on null or non-digits.
	 */
	public void setSrcBalCent(String srcBal_cent) {
		this.srcBalCent = srcBal_cent;
	}

	@Override
	public String toString() {
		return "CardBaseInfo={cardKH=" + cardKH + ", cardYE=" + cardYE + ", srcBal_cent=" + srcBalCent + "city="
				+ city + ", cardIssue=" + cardIssue + ", payinst=" + payinst + ", instid=" + instid + ", mchntid="
				+ mchntid + ",city_pinyin=" + cityPinyin + ", Txtmat=" + txtmat
				+ ", phone=" + phone + ", order=" + order  +"}";
	}
	

}

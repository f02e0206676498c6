package com.calnenix.baiduwallet.adapter;

import java.io.Serializable;

/**
 * 一张绑定在手环上的交通卡：列表项、卡片管理和历史记录页面之间传递的卡片信息。
 */
public class DeviceCardInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cardId; // 卡账户ID（服务器端）
	private String cardName; // 卡名称（别名）
	private String cardNum; // 卡编号
	private String cardCityName; // 卡所属城市
	private String cardType; // 卡类型
	private String cardDeviceId; // 所在手环的设备地址

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardCityName() {
		return cardCityName;
	}

	public void setCardCityName(String cardCityName) {
		this.cardCityName = cardCityName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardDeviceId() {
		return cardDeviceId;
	}

	public void setCardDeviceId(String cardDeviceId) {
		this.cardDeviceId = cardDeviceId;
	}
}

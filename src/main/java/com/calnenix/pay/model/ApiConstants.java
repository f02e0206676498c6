/*
 * Holds shared strings for the payment server: API operation names, JSON keys for data,
 * transaction info and signature, an app key, and card bind and unbind route paths.
 */
package com.calnenix.pay.model;

public class ApiConstants {
	public static String orderReqNewApi = "OrderReqNew";
	public static String chargeNewApi = "ChargeNew";
	public static String userLoginApi = "UserLogin";
	public static String orderQueryApi = "OrderQuery";
	public static String orderRefundReqApi = "OrderRefundReq";

	public static String cardBindApi = "CardBind";
	public static String cardManageApi = "CardManage";
	
	public static String getSmsMessageApi = "GetSmsMessage";
	
	// 支付请求和返回json参数key
	public static String dataKey = "data";
	public static String txnInfoKey = "txninfo";
	public static String signCodeKey = "signcode";
	
	public static String appKey = "YOUR_APP_KEY";
	
	// 解绑卡
	public static String unbindAction = "unbind";
	/**
	 * Built once at class load: "r=v1_1_0/card/" + "unbind" gives "r=v1_1_0/card/unbind";
	 * reassigning unbindAction later leaves this unchanged.
	 */
	public static String cardUnbindPath = "r=v1_1_0/card/"+unbindAction;
	
	// 绑卡
	public static String cardBindAction = "cardBind";
	public static String cardBindPath = "r=v1_1_0/card/"+cardBindAction;
}

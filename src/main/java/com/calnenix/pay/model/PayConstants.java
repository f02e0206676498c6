/*
 * Holds pay-type and operation strings, three request codes, and a two-level label map filled once
 * in a static block.
 */
package com.calnenix.pay.model;

import java.util.HashMap;
import java.util.Map;

public class PayConstants {
	public static String weixinPayType = "PAYTYPE_WEIXIN";
	
	public static int requestCodeOne = 12324345;
	public static int requestCodeTwo = 23453453;
	public static int requestCodeThree = 34567232;
	
	public static String operationBle = "OPERATION_BLE";
	public static String operationNfc = "OPERATION_NFC";
	
	// 支付方式值 
	public static String textPayType = "PAYTYPE_TEXT";
	public static String imagePayType = "PAYTYPE_IMAGE";
	
	/**
	 * Starts null; nothing in this class sets it.
	 */
	public static String pendingPayType = null;
	
	/**
	 * 支付方式和支付方式文本对应
	 */
	public static  Map<String,  Map<String, Object>> payTypeLabels = new HashMap<String, Map<String,Object>> ();
	 static{
		 //Weixin
		 Map<String, Object> weichatPayTypeMap = new HashMap<String, Object> ();
		 // Lookup takes two steps: payTypeLabels.get("PAYTYPE_WEIXIN").get("PAYTYPE_TEXT") yields
		 // "微信"; imagePayType has no entry, so its lookup returns null.
		 weichatPayTypeMap.put(PayConstants.textPayType, "微信");
		 payTypeLabels.put(PayConstants.weixinPayType, weichatPayTypeMap); 
	 }
}

/*
 * Holds the event ids that select a call in YjcClientAysncTask and the two keys its parameter map
 * uses.
 */
package com.calnenix.bj_yjc.util;

/**
 * 常量定义
 * 
 */
public class YjcConstant {

	/** 获得钱包首页相关信息 */
	public static final int GET_CALNENIX_WALLET_URL = 1;
	/**
	 * Values 1 to 5 must stay distinct, because they are switch cases in YjcClientAysncTask.
	 */
	public static final int Get_RechargeOrder_URL = 2;
	public static final int Get_RechargeProcess_URL = 3;
	public static final int Get_OrderList_URL = 4;
	public static final int Get_Order_URL = 5;

	public static final String GET_CALNENIX_WALLET_EVENTID = "GET_CALNENIX_WALLET_EVENTID";
	public static final String REQ_OBJECT = "REQ_OBJECT";
}

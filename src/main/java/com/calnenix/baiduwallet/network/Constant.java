package com.calnenix.baiduwallet.network;

import android.content.Context;

/**
 * 钱包模块的常量：写卡任务（FmshBluetoothAysncTask）参数Map的键，以及共享偏好文件名。
 */
public class Constant {
	/** 事件ID：告诉写卡任务要做哪件事 */
	public static final String EVENT_ID = "EVENT_ID";
	/** 订单号 */
	public static final String ORDER_NO = "ORDER_NO";
	/** 订单类型（开卡/充值） */
	public static final String ORDER_TYPE = "ORDER_TYPE";
	/** 每页条数 */
	public static final String ORDER_PAGESIZE = "ORDER_PAGESIZE";
	/** 设备（卡所在手环） */
	public static final String ORDER_DEVICE = "ORDER_DEVICE";
	/** 充值金额，以分为单位 */
	public static final String ORDER_AMOUNT_MONEY_ID = "ORDER_AMOUNT_MONEY_ID";

	/**
	 * 应用的共享偏好文件名，即"包名_preferences"（cn.quatevia_preferences）。
	 */
	public static String getSharedFileKeyName(Context context) {
		return context.getPackageName() + "_preferences";
	}
}

package com.calnenix.pay.utils.Vfuchong;

import android.app.Activity;
import android.content.Context;

import com.calnenix.pay.orderqury.OrdInfo;
import com.calnenix.pay.utils.VfuchongUtl.VfuchongRequest;

/**
 * Static entry points of the recharge SDK. Each call only hands off to VfuchongRequest and returns
 * before any result exists.
 */
public class Vfuchong {
	public Context context;
	
    public Vfuchong(Context context) {  
        this.context = context;  
    }  
	
	/**
	* 描述：SDK接口
	* 刷刷充值-写卡
	* otherWriteCard: 是否为其他写卡方指定的固定格式卡号 (true：是， false：不是)
	* ordInfo: 订单信息
	* deviceId: 设备唯一标识
	*/
	public static void write(Activity activity,boolean otherWriteCard,OrdInfo ordInfo,String deviceId){
		VfuchongRequest.startCardWriting(activity, otherWriteCard, ordInfo, deviceId);
	}

    /**
	* 描述：SDK接口
	* 刷刷充值-查询订单
	* pageSeq: 页码
	* pageRecNum: 获取数量
	* cardNo: 充值卡号
	* callBack: 回调接口
	*/
	public static void getChargeRecordByRequestParams(int pageSeq, int pageRecNum, String cardNo, VfuchongCallBack callBack){
		// Results arrive later on callBack. onComplete gets a List of OrdInfo, and failures reach
		// onError with a VfuchongCallBack code.
		VfuchongRequest.queryChargeRecords(pageSeq,pageRecNum,cardNo,callBack);
	}

	/**
	* 描述：SDK接口
	* 刷刷充值-查询订单
	* pageSeq: 页码
	* pageRecNum: 获取数量
	* cardNo: 充值卡号
	* ordId: 订单号
	* callBack: 回调接口
	*/
	public static void getChargeRecordByRequestParams(int pageSeq, int pageRecNum, String cardNo,String ordId, VfuchongCallBack callBack){
		VfuchongRequest.queryChargeRecordsByOrdid(pageSeq,pageRecNum,cardNo,ordId,callBack);
	}

	/**
	* 描述：SDK接口
	* 刷刷充值-退款
	* Voucherno：第三方退款订单号
	* Vinfo：退款信息
	* callBack: 回调接口
	*/
	public static void refund(String Voucherno,VfuchongInfo Vinfo,VfuchongCallBack callBack){
		// The result arrives later on callBack. On success onComplete receives the Integer
		// SUCCEED, not a list.
		VfuchongRequest.refundOrder(Voucherno,Vinfo,callBack);
	}
}

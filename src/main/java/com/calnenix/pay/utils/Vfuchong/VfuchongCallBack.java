/*
 * Base listener for query and refund results: onError receives one of the four status codes below,
 * onComplete receives the payload, and context is the Context the requests run under.
 */
package com.calnenix.pay.utils.Vfuchong;

import android.content.Context;

/**
 * 第三方写卡回调
 *
 * @param <T> 订单明细/只退款返回成功标识
 */

public abstract class VfuchongCallBack<T>{
	public static final int SUCCEED = 1;			//退款成功状态
	public static final int RDFUNDERROR = 2;		//退款异常状态
	public static final int NONETWORK = 3;			//网络异常状态
	public static final int ORDERQUERYERROR = 4; //订单查询操作失败状态

    public Context context;
    
    public VfuchongCallBack(Context context) {  
        this.context = context;  
    }  
    /*失败返回状态码*/
	public void onError(int code){
    	
	}
	
	public void onComplete(T data){
    	
	}
	
}

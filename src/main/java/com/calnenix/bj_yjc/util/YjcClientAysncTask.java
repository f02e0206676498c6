/*
 * Runs one web API call off the main thread and routes its result back to a caller's
 * YjcCallBackUI. The caller passes a map holding the event id from YjcConstant and the request
 * object under REQ_OBJECT. The map may also hold progress indicators and a FINISH_ACTIVITY flag.
 * doInBackground picks the BmacClient method by event id. onPostExecute then reads the response's
 * return code and either calls the callback or shows an error dialog through onerrordialog, which
 * may in turn call back with null or finish the activity.
 */
package com.calnenix.bj_yjc.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.symenia.payment.webapi.BmacClient;
import cn.symenia.payment.webapi.bean.BaseResp;
import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoReq;
import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoResp;
import cn.symenia.payment.webapi.bean.bmac.GetOrderListReq;
import cn.symenia.payment.webapi.bean.bmac.GetOrderListResp;
import cn.symenia.payment.webapi.bean.bmac.GetOrderReq;
import cn.symenia.payment.webapi.bean.bmac.GetOrderResp;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderReq;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderResp;
import cn.symenia.payment.webapi.bean.bmac.RechargeProcessReq;
import cn.symenia.payment.webapi.bean.bmac.RechargeProcessResp;

import com.calnenix.baiduwallet.util.FoxDialogInterface;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.baiduwallet.util.FoxCalnenixLoadingInterface;

import java.util.Map;

public class YjcClientAysncTask extends AsyncTask<Map<String, Object>, Map<String, Object>, Object> {

	/**
	 * Kept from doInBackground so the dialog handlers can tell which call failed.
	 */
	Integer eventId = 0;
	Map<String, Object> paramsMap = null;
	FoxProgressbarInterface foxProgressbarInterface;
	FoxCalnenixLoadingInterface foxCalnenixLoadingInterface;
	//   配合事件的FINISHI标识
	Integer finishInt = 0;
	/**
	 * Message shown by onerrordialog; onPostExecute replaces it for some return codes.
	 */
	String comment = "抱歉，网络不稳定或者蓝牙断开或者系统临时维护，暂时无法充值，请您稍后再试";
	Context context;

	YjcCallBackUI yjcCallBackUI;

	public YjcClientAysncTask(Context context,
			YjcCallBackUI fmshCallBackUI) {
		this.yjcCallBackUI = fmshCallBackUI;
		this.context = context;
	}

	/**
	 * 按事件ID调用对应接口
	 */
	@Override
	protected Object doInBackground(Map<String, Object>... btns) {
		BmacClient bmacClient = new BmacClient();
		// Only the first map is read, and each task instance runs one call.
		paramsMap = btns[0];
		Object result = null;
		eventId = (Integer) paramsMap.get(YjcConstant.GET_CALNENIX_WALLET_EVENTID);
		foxProgressbarInterface = (FoxProgressbarInterface) paramsMap.get("foxProgressbarInterface");
		foxCalnenixLoadingInterface = (FoxCalnenixLoadingInterface) paramsMap.get("foxCalnenixLoadingInterface");
		// May be null. Only a value of 1 makes the error dialog finish the activity.
		finishInt = (Integer) paramsMap.get("FINISH_ACTIVITY");
		try {
			// An event id with no matching case leaves result null, which onPostExecute treats as
			// a failure.
			switch (eventId) {
			case YjcConstant.GET_CALNENIX_WALLET_URL:
				GetAccountInfoReq getAccountInfoReq = (GetAccountInfoReq) paramsMap.get(YjcConstant.REQ_OBJECT);
				GetAccountInfoResp getAccountInfoResp = bmacClient.getAccountInfo(getAccountInfoReq);
				result = getAccountInfoResp;
				break;
			case YjcConstant.Get_RechargeOrder_URL:
				RechargeOrderReq rechargeOrderReq = (RechargeOrderReq) paramsMap.get(YjcConstant.REQ_OBJECT);
				RechargeOrderResp rechargeOrderResp = bmacClient.rechargeOrder(rechargeOrderReq);

				result = rechargeOrderResp;
				break;
			case YjcConstant.Get_RechargeProcess_URL:
				RechargeProcessReq rechargeProcessReq = (RechargeProcessReq) paramsMap.get(YjcConstant.REQ_OBJECT);
				RechargeProcessResp rechargeProcessResp = bmacClient.rechargeProcess(rechargeProcessReq);

				result = rechargeProcessResp;
				break;

			case YjcConstant.Get_OrderList_URL:
				GetOrderListReq getOrderListReq = (GetOrderListReq) paramsMap.get(YjcConstant.REQ_OBJECT);
				GetOrderListResp getOrderListResp = bmacClient.getOrderList(getOrderListReq);

				result = getOrderListResp;
				break;
			case YjcConstant.Get_Order_URL:
				GetOrderReq getOrderReq = (GetOrderReq) paramsMap.get(YjcConstant.REQ_OBJECT);
				GetOrderResp getOrderResp = bmacClient.getOrderList(getOrderReq);

				result = getOrderResp;
				break;
			}
		} catch (Exception e) {
			// Any exception from the call also leaves result null.
			onerrordialog(comment, true);
		}
		return result;
	}

	/**
	 * Stops whichever progress indicators were passed, then shows a two-button dialog whose
	 * buttons act the same. When returnUi is set, a recharge order or recharge process call gets a
	 * null callback so its caller sees the failure. A FINISH_ACTIVITY value of 1 closes the
	 * activity. Exceptions here, such as a context that is not an Activity, are dropped without a
	 * dialog.
	 */
	private void onerrordialog(String comment, boolean returnUi) {
		try {
			if (null != foxCalnenixLoadingInterface) {
				foxCalnenixLoadingInterface.stopProgressBar();
			}
			if (null != foxProgressbarInterface) {
				foxProgressbarInterface.stopProgressBar();
			}
			final Activity acitivity = (Activity) context;
			FoxDialogInterface.commonnDialog("友情提示",
					comment, "确定", "取消", context, new FoxDialogInterface.CallBackDialog() {

						@Override
						public void handleDialogResultOk(DialogInterface dialog, int which) {
							if (returnUi
									&& (eventId == YjcConstant.Get_RechargeProcess_URL || eventId == YjcConstant.Get_RechargeOrder_URL)) {
								yjcCallBackUI.yjcExcuteUI(null);
							}
							if (null != finishInt && finishInt == 1) {
								acitivity.finish();

							}

						}

						@Override
						public void handleDialogResultCancle(DialogInterface dialog, int which) {
							if (returnUi
									&& (eventId == YjcConstant.Get_RechargeProcess_URL || eventId == YjcConstant.Get_RechargeOrder_URL)) {
								yjcCallBackUI.yjcExcuteUI(null);
							}
							if (null != finishInt && finishInt == 1) {
								acitivity.finish();
							}
						}

					});
		} catch (Exception e) {
		}

	}

	/**
	 * Implemented by callers. It receives the response on success, or null after a failed recharge
	 * call.
	 */
	public interface YjcCallBackUI {
		public void yjcExcuteUI(Object obj);
	}

	/**
	 * 不同内容不同显示
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Return codes decide the outcome. 0000 and 10922 pass the response to the callback.
		// 10927, 10920 and 10930 show their own message with returnUi false, so no null callback
		// follows. Any other code, or a null result, shows the generic message with returnUi true.
		// For example, 10930 on a recharge order shows the balance message and finishes the
		// activity only if FINISH_ACTIVITY is 1.
		super.onPostExecute(result);
		// Restores the generic message as the default for codes that match nothing.
		comment = "抱歉，网络不稳定或者蓝牙断开或者系统临时维护，暂时无法充值，请您稍后再试";
		if (null == result) {
			onerrordialog(comment, true);
		} else {
			if (null != result) {
				// Every response type is read as a BaseResp to get its return code.
				BaseResp resp = (BaseResp) result;
				if (resp.getReturnCode().equals("0000")) {
					yjcCallBackUI.yjcExcuteUI(result);
					return;
				}
				if (resp.getReturnCode().equals("10927")) {
					// 交易时扣款失败！
					comment = "对不起，交易时扣款失败!";
					onerrordialog(comment, false);
					return;
				}
				if (resp.getReturnCode().equals("10930")) {
					// 抱歉，余额不足！
					comment = "对不起，您的余额不足!";
					onerrordialog(comment, false);
					return;
				}
				if (resp.getReturnCode().equals("10920")) {
					comment = "对不起，交易时扣款失败!";
					onerrordialog(comment, false);
					return;
				}
				if (resp.getReturnCode().equals("10922")) {
					// This message is set but not shown, since the response goes to the callback.
					comment = "充值后续失败等待用户退款";
					yjcCallBackUI.yjcExcuteUI(result);
					return;
				}
				onerrordialog(comment, true);
			}
		}

	}

}

package com.calnenix.sh_wallet_sdk.fmsh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;

import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上海交通卡的TSM/卡片操作：按参数Map里的事件ID（Constant.EVENT_ID）在后台调用NFCOS客户端，
 * 结果在主线程交给FmshCallBackUI。
 * 10 未完成的充值订单 List&lt;BusinessOrder&gt;；11 充值订单申请 MainOrder；12 充值写卡 Boolean；
 * 13 处理未决（unsettled）订单 Boolean；14 查询主订单 MainOrder；15 按类型查询订单 List&lt;BusinessOrder&gt;；
 * 16 开卡订单申请 MainOrder；17 开卡 FaceID；19 卡片FaceID（未激活为"EnumCardAppStatus"）；
 * 21 交易记录 List&lt;BusinessOrder&gt;；22 查询业务订单 BusinessOrder；23 申请发票验证码 String；24 申请退款 Integer。
 * 出错时停止参数里的进度框；调用方判空的事件（10、12、13、15、17、19）回调null，其余提示后不回调。
 */
public class FmshBluetoothAysncTask extends AsyncTask<Map<String, Object>, Integer, Object> {

	private static final EnumCardAppType CARD_APP_TYPE = EnumCardAppType.CARD_APP_TYPE_SH;
	private Integer eventId = 0;
	private FoxProgressbarInterface foxProgressbarInterface;
	private boolean error = false;
	private FmshCallBackUI fmshCallBackUI;
	private Context context;

	public FmshBluetoothAysncTask(FmshCallBackUI fmshCallBackUI, Context context) {
		this.fmshCallBackUI = fmshCallBackUI;
		this.context = context;
	}

	public interface FmshCallBackUI {
		public void fmshExcuteUI(Object result);
	}

	@Override
	protected Object doInBackground(Map<String, Object>... params) {
		Map<String, Object> paramsMap = params[0];
		eventId = (Integer) paramsMap.get(Constant.EVENT_ID);
		foxProgressbarInterface = (FoxProgressbarInterface) paramsMap.get("foxProgressbarInterface");
		String deviceAddress = (String) paramsMap.get(Constant.ORDER_DEVICE);
		if (!WalletUtil.isNotNullAndEmpty(deviceAddress)) {
			deviceAddress = context.getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE)
					.getString("deviceAddress", "");
		}
		byte[] orderNo = (byte[]) paramsMap.get(Constant.ORDER_NO);
		try {
			NfcosClientManager manager = BluetoothManager.getInstanceNfcosClientManager(deviceAddress, context);
			switch (eventId) {
			case 10: // 可继续写卡的充值订单
				List<BusinessOrder> unsolved = new ArrayList<BusinessOrder>();
				for (BusinessOrder order : manager.getBusinessOrders(CARD_APP_TYPE, 1, EnumBusinessOrderType.ORDER_TYPE_RECHARGE)) {
					EnumOrderStatus state = order.getTradeState();
					if (state == EnumOrderStatus.hasPaid || state == EnumOrderStatus.failure || state == EnumOrderStatus.unsettled) {
						unsolved.add(order);
					}
				}
				return unsolved;
			case 11:
				Integer amount = (Integer) paramsMap.get(Constant.ORDER_AMOUNT_MONEY_ID);
				return manager.applyRecharge(CARD_APP_TYPE, amount, EnumRechargeMode.UNIONPAY);
			case 12:
				return manager.recharge(CARD_APP_TYPE, orderNo);
			case 13:
				return manager.doUnsolvedOrder(CARD_APP_TYPE, orderNo);
			case 14:
				return manager.getMainOrder(orderNo);
			case 15:
			case 21:
				Integer pageNo = (Integer) paramsMap.get(Constant.ORDER_PAGESIZE);
				EnumBusinessOrderType orderType = (EnumBusinessOrderType) paramsMap.get(Constant.ORDER_TYPE);
				return manager.getBusinessOrders(CARD_APP_TYPE, pageNo, orderType);
			case 16:
				return manager.applyIssue(CARD_APP_TYPE, EnumRechargeMode.UNIONPAY);
			case 17:
				manager.issueCard(CARD_APP_TYPE, orderNo);
				return manager.getFaceID(CARD_APP_TYPE);
			case 19:
				if (manager.getCardAppState(CARD_APP_TYPE) == EnumCardAppStatus.STATUS_ACTIVATE) {
					return manager.getFaceID(CARD_APP_TYPE);
				}
				return "EnumCardAppStatus";
			case 22:
				return manager.getBusinessOrder(orderNo);
			case 23:
				return manager.applyInvoiceToken(orderNo);
			case 24:
				return manager.applyRefund(orderNo);
			}
		} catch (Exception e) {
			Log.e("FmshBluetoothAysncTask", "event " + eventId, e);
		}
		error = true;
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (!error) {
			fmshCallBackUI.fmshExcuteUI(result);
			return;
		}
		if (foxProgressbarInterface != null) {
			foxProgressbarInterface.stopProgressBar();
		}
		switch (eventId) {
		case 10:
		case 12:
		case 13:
		case 15:
		case 17:
		case 19:
			fmshCallBackUI.fmshExcuteUI(null);
			break;
		default:
			WalletUtil.Toast(context, "抱歉，网络不稳定或者蓝牙断开或者系统临时维护，请您稍后再试");
		}
	}
}

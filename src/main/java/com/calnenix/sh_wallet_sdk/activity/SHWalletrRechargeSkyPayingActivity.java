package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PayOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;

import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

/**
 * 上海交通卡开卡付款：申请开卡订单（开卡+首次充值），银联支付，订单已支付后进入开卡写卡页面。
 */
public class SHWalletrRechargeSkyPayingActivity extends Activity implements View.OnClickListener {

	private LinearLayout title_left;
	private TextView title_text, title_right, title_left_botton1, title_left_botton2;
	private TextView sky_opencard_amount_id, sky_recharge_amount_id, sky_amount_total_amount_id;
	private TextView wallet_button_sycn;
	private MainOrder mainOrder;
	private FoxProgressbarInterface foxProgressbarInterface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_sky_pay_recharge_activity);
		intview();
	}

	private void intview() {
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("开卡付款");
		sky_opencard_amount_id = (TextView) findViewById(R.id.sky_opencard_amount_id);
		sky_recharge_amount_id = (TextView) findViewById(R.id.sky_recharge_amount_id);
		sky_amount_total_amount_id = (TextView) findViewById(R.id.sky_amount_total_amount_id);
		wallet_button_sycn = (TextView) findViewById(R.id.wallet_button_sycn);
		wallet_button_sycn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(title_left)) {
			this.onBackPressed();
		} else if (v.equals(wallet_button_sycn)) {
			applyOpenCardOrder();
		}
	}

	/**
	 * 申请开卡订单，显示金额后调用银联支付插件
	 */
	public void applyOpenCardOrder() {
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this, "正在加载中...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constant.EVENT_ID, 16);
		params.put("foxProgressbarInterface", foxProgressbarInterface);
		new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
			@Override
			public void fmshExcuteUI(Object result) {
				foxProgressbarInterface.stopProgressBar();
				mainOrder = (MainOrder) result;
				int total = 0;
				for (BusinessOrder businessOrder : mainOrder.getBusinessOrders()) {
					String money = BluetoothManager.getDoubleDecimal(businessOrder.getAmount() / 100.0, "0.00") + "元";
					if (businessOrder.getBusinessOrderType() == EnumBusinessOrderType.ORDER_TYPE_ISSUE) {
						sky_opencard_amount_id.setText(money);
					} else if (businessOrder.getBusinessOrderType() == EnumBusinessOrderType.ORDER_TYPE_RECHARGE) {
						sky_recharge_amount_id.setText(money);
					}
					total += businessOrder.getAmount();
				}
				sky_amount_total_amount_id.setText(BluetoothManager.getDoubleDecimal(total / 100.0, "0.00") + "元");
				startPayUiPlugin(mainOrder);
			}
		}, this).execute(params);
	}

	public void startPayUiPlugin(MainOrder mainOrder) {
		String upTn = null;
		for (PayOrder payOrder : mainOrder.getPayOrders()) {
			if (payOrder.getChannel() == EnumRechargeMode.UNIONPAY) {
				upTn = payOrder.getThirdPayInfo();
			}
		}
		if (upTn != null) {
			if (UPPayAssistEx.startPay(this, null, null, upTn, "00") == -1) {
				UPPayAssistEx.installUPPayPlugin(this);
			}
		} else {
			WalletUtil.Toast(this, "订单申请，获取银联流水号失败");
		}
	}

	/**
	 * 银联支付插件返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if ("success".equalsIgnoreCase(str)) {
			handleSuccessPay();
		} else if ("fail".equalsIgnoreCase(str)) {
			WalletUtil.Toast(this, "支付失败！");
		} else if ("cancel".equalsIgnoreCase(str)) {
			WalletUtil.Toast(this, "你已取消了本次订单的支付！");
		}
	}

	/**
	 * 查询开卡订单，已支付则进入开卡写卡页面
	 */
	public void handleSuccessPay() {
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this, "正在加载中...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constant.EVENT_ID, 14);
		params.put(Constant.ORDER_NO, mainOrder.getId());
		params.put("foxProgressbarInterface", foxProgressbarInterface);
		new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
			@Override
			public void fmshExcuteUI(Object result) {
				foxProgressbarInterface.stopProgressBar();
				MainOrder paidOrder = (MainOrder) result;
				if (paidOrder.getState() == EnumOrderStatus.hasPaid) {
					SapiApplication application = (SapiApplication) getApplicationContext();
					application.mainOrder = paidOrder;
					startActivity(new Intent(SHWalletrRechargeSkyPayingActivity.this, SHWalletrRechargeSkyWritingActivity.class));
					finish();
				} else {
					WalletUtil.Toast(SHWalletrRechargeSkyPayingActivity.this, "订单尚未支付成功");
				}
			}
		}, this).execute(params);
	}
}

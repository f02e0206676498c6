/*
 * Runs the second step of a card recharge: it shows the card number, city and balance saved in
 * shared preferences along with notices, then pays through the UnionPay plugin. Pressing the pay
 * button starts a background task with event 11 and the amount in fen. Its callback stores the
 * returned MainOrder and launches the plugin with the UNIONPAY transaction number. The plugin's
 * result comes back through onActivityResult, and on success a second task (event 14) checks the
 * order. A paid order opens the write-card screen. The mainOrder field is set by the first
 * callback and read by handleSuccessPay, so that order of calls is required.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PayOrder;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;

import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

public class SHWalletrRechargePaying2Activity extends Activity implements View.OnClickListener, Protocol.CallBack {

	private TextView wallet_button_sycn;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private LinearLayout title_left;
	private TextView title_right;
	private TextView title_text;
	private String needSendMobile = null;
	ProgressBar progressBar;
	
	/**
	 * Fills the screen from the intent extras, the application's commentMap and the shared
	 * preferences. Each view must be found after setContentView, which onCreate does first.
	 */
	private void intview() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar3);	
		
		Intent intent = this.getIntent();
		needSendMobile = intent.getStringExtra("needSendMobile");

		this.mobile = intent.getStringExtra("mobile");
		String kindTip =intent.getStringExtra("kindTip");
		String tip = intent.getStringExtra("tip");
		SapiApplication app = (SapiApplication) this.getApplication();
		String notice = (String) app.commentMap.get("second_notice");
		// The commentMap value replaces the kindTip read from the intent, so the label shows the
		// intent value only if neither is set, and then an empty string.
		kindTip = (String) app.commentMap.get("second_tips");
		// Kept as text here; lightPayWallet parses it and converts it to fen when the button is
		// pressed.
		this.recharge_money = intent.getStringExtra("recharge_money");// 以元为单位

		 TextView wallet_pay_tips_id = (TextView)
		 findViewById(R.id.wallet_pay_tips_id);
		 if (notice == null) {
			 notice = "为方便日后您对卡片进行挂失和管理，首次充值需要将您卡片和手机号绑定";
		 }
		 wallet_pay_tips_id.setText(notice);

		 TextView wallet_pay_kindtips_id = (TextView) findViewById(R.id.wallet_pay_kindtips_id);
		 if (kindTip == null) {
			 kindTip = "";
		 }
		 wallet_pay_kindtips_id.setText(kindTip);

		telephone_edit_id = (TextView) findViewById(R.id.telephone_edit_id);

		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);

		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("付款");// 付款

		wallet_button_sycn = (TextView) findViewById(R.id.wallet_button_sycn);

		wallet_button_sycn.setOnClickListener(this);

		SharedPreferences preferences = this.getSharedPreferences(
				"cn.quatevia_preferences", Context.MODE_APPEND);
		// Missing keys read as empty strings, which the isNotNullAndEmpty checks below use to skip
		// filling the card number and balance views.
		blindDeviceId = preferences.getString("deviceAddress", "");
		deviceSerial = preferences.getString("deviceSerial", "");
		deviceCardId = preferences.getString("deviceCardId", "");
		deviceOtherMoney = preferences.getString("deviceOtherMoney", "");
		deviceCity = preferences.getString("deviceCity", "");
		username = preferences.getString("username", "");

		telephone_edit_id.setText(username);
		phoneNum = username;// 并将手机号保存保存到全局变量中

		devicecard_id = (TextView) findViewById(R.id.devicecard_id);// 卡号
		// Splits the card number after eight characters and appends an asterisk, so "1234567890"
		// shows as "12345678 90*". It needs at least eight characters for substring(0, 8).
		if (WalletUtil.isNotNullAndEmpty(deviceCardId)) {
			devicecard_id.setText(deviceCardId.substring(0, 8) + " "
					+ deviceCardId.substring(8) + "*");
		}
		devicecard_city = (TextView) findViewById(R.id.devicecard_city);// 城市
		devicecard_city.setText(deviceCity);

		devicecard_othermoney = (TextView) findViewById(R.id.devicecard_othermoney);// 余额
		// The balance text is parsed as a double and formatted with the "0.00" pattern, so "5.5"
		// is shown as "5.50元".
		if (WalletUtil.isNotNullAndEmpty(deviceOtherMoney)) {
			devicecard_othermoney.setText(BluetoothManager.getDoubleDecimal(
					Double.valueOf(Double.valueOf("" + deviceOtherMoney)),
					"0.00") + "元");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wallet_pay2_recharge_activity);
		this.intview();
	}

	/**
	 * Protocol callback that only hides the inline progress bar, whatever the message or URL.
	 */
	@Override
	public void getMessage(String infomation, String url) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private TextView telephone_edit_id;
	private TextView devicecard_id;
	private TextView devicecard_city;
	private TextView devicecard_othermoney;

	/**
	 * Set to true when the pay button is clicked.
	 */
	private Boolean boolSearchBluetooth = false;// 表示正在搜索蓝牙。

	@Override
	public void onClick(View v) {
		// The back area behaves like the system back key. The pay button starts order creation.
		if (v.equals(title_left)) {
			this.onBackPressed();
		} else if (v.equals(wallet_button_sycn)) {
			boolSearchBluetooth = true;
			lightPayWallet();
		} 
	}

	/**
	 * After the default handling finishes this screen, it explicitly reopens the first recharge
	 * step.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this,SHWalletrRechargePayingActivity.class);
		this.startActivity(intent); 
		this.finish();
	}

	private String recharge_money = null;// 需要充值的额度
	private String mobile = null;
	// 支付
	private String orderNo = null;// 订单号
	private String blindDeviceId;// 设备mac地址
	private String deviceSerial;// 设备序列号
	// 卡号
	private String deviceCardId;
	private String deviceOtherMoney;
	private String deviceCity;
	private String username;
	private String phoneNum;// 手机号

	/**
	 * This field is replaced by each of the two tasks. The callbacks read the field when they run,
	 * so they stop whichever bar it holds at that moment.
	 */
	private FoxProgressbarInterface foxProgressbarInterface = null;
	
	/**
	 * 点亮钱包
	 */
	public void lightPayWallet() {
		//显示进度框
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this, "正在加载中...");
		// The task reads its event id, the amount and the progress bar from this map.
		Map<String, Object> sendMessage = new HashMap<String, Object>();
		sendMessage.put(Constant.EVENT_ID, 11);
		//以分为单位
		sendMessage.put(Constant.ORDER_AMOUNT_MONEY_ID, (int) Math.round(Double.valueOf(recharge_money) * 100));
		sendMessage.put("foxProgressbarInterface", foxProgressbarInterface);
 
		// Gets the task result cast to MainOrder and keeps it in the field and in the application
		// before the plugin starts. handleSuccessPay later reads the field for the order number.
		FmshBluetoothAysncTask.FmshCallBackUI fmshCallBackUI=new FmshBluetoothAysncTask.FmshCallBackUI(){
			@Override
			public void fmshExcuteUI(Object result) {
				foxProgressbarInterface.stopProgressBar();
				mainOrder = (MainOrder) result;
				SapiApplication sapiApplication = (SapiApplication) getApplicationContext();
				sapiApplication.mainOrder = mainOrder;
				//完成对应的处理之后，需要调用银联的UI插件进行支付	
				startPayUiPlugin(mainOrder);
			}
		};
		
		@SuppressWarnings("unchecked")
		FmshBluetoothAysncTask task=new FmshBluetoothAysncTask(fmshCallBackUI,SHWalletrRechargePaying2Activity.this); 
		task.execute(sendMessage);// 执行到doInBackground里面去	
	}
	private MainOrder mainOrder;
	/**
	 * 启动银联支付的UI插件
	 * @param mainOrder
	 */
	public void startPayUiPlugin(MainOrder mainOrder){
		String upTn =null;
		// Scans every pay order for the UNIONPAY channel. If more than one matches, the last one's
		// third-party info is used.
		for (PayOrder payOrder : mainOrder.getPayOrders()) {
			if (payOrder.getChannel() == EnumRechargeMode.UNIONPAY) {//如果是银联支付，则启动银联支付UI插件
				upTn = payOrder.getThirdPayInfo();
			}
		}
		if (upTn!=null) {
			// The transaction number from the order is the only order data passed to the plugin.
			// The two null arguments leave the other plugin parameters unset.
			int payUiInfo = UPPayAssistEx.startPay(this, null, null, upTn, "00");
			if (payUiInfo==-1) {//如果没有安装支付插件，则进行安装
				UPPayAssistEx.installUPPayPlugin(this); 
			}
		}else {
			// Without a transaction number nothing is shown to the user, because sendMessage only
			// writes a log entry.
			sendMessage(9, "订单申请，获取银联流水号失败");
		}
		
	}
	/**
	 * 银联支付，执行到银联的ui时返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.onActivityResultForPay(requestCode, resultCode, data);
	}
	
	/**
	 * 如果使用的是银联的UI插件，那么返回的结果，走到这里来
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResultForPay(int requestCode, int resultCode, Intent data) {
		// A null intent ends handling here, so no task runs and the screen stays as it is.
		super.onActivityResult(requestCode, resultCode, data) ;
		if(data== null){
			return;
		}

		// The pay_result text is matched case-insensitively against three values. Any other value,
		// including null, is ignored.
		String str = data.getExtras().getString("pay_result") ;  
		if("success".equalsIgnoreCase(str)){//支付成功
			//将返回的参数，重新提交给后台
			handleSuccessPay();
			
		}else if("fail".equalsIgnoreCase(str)){//支付失败
			sendMessage(9, "支付失败！");
			
		}else if("cancel".equalsIgnoreCase(str)){//你取消了本次订单的支付
			sendMessage(9, "你已取消了本次订单的支付！");
			
		}
	}  
	/**
	 * 发消息提示
	 * @param mode
	 * @param msg
	 */
	public void sendMessage(int mode ,String msg){
		// Mode is only appended to the log tag, so mode 9 logs under "银联支付9".
		Log.e("银联支付"+mode, msg);
	}
	
	/**
	 * 处理支付成功，把参数返回给后台
	 */
	public void handleSuccessPay(){
		//显示进度框
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this, "正在加载中...");
		Map<String, Object> sendMsg = new HashMap<String, Object>();
		// Event 14 carries the order number of the first business order from the MainOrder saved
		// by lightPayWallet's callback. That callback must have run before the plugin result
		// arrives.
		sendMsg.put(Constant.EVENT_ID, 14);
		sendMsg.put(Constant.ORDER_NO, mainOrder.getBusinessOrders()[0].getOrder());
		sendMsg.put("foxProgressbarInterface", foxProgressbarInterface);
		FmshBluetoothAysncTask.FmshCallBackUI fmshCallBackUI=new FmshBluetoothAysncTask.FmshCallBackUI(){
			@Override
			public void fmshExcuteUI(Object result) {
				foxProgressbarInterface.stopProgressBar();
				MainOrder mainOrder2 = (MainOrder) result;
				// Only a paid order moves on. Any other state stops the progress bar and says so
				// on this screen.
				if (mainOrder2.getState() == EnumOrderStatus.hasPaid) { 
					SapiApplication sapi = (SapiApplication) getApplicationContext();
					// The first business order is kept in the application for the write-card
					// screen that opens next.
					sapi.businessOrder = mainOrder2.getBusinessOrders()[0];
					//银联充值页面的点击友盟统计开始
					MobclickAgent.onEvent(SHWalletrRechargePaying2Activity.this, "Yinlian_recharge_click",
							"上海银联充值第三步支付成功");
					// 订单已支付，进入写卡页面
					Intent intent = new Intent(SHWalletrRechargePaying2Activity.this, SHWalletrRechargeWriteCardActivity.class);
					SHWalletrRechargePaying2Activity.this.startActivity(intent);
					// Finishing removes this screen, so back from the write-card screen doesn't
					// come here.
					SHWalletrRechargePaying2Activity.this.finish();
				} else {
					WalletUtil.Toast(SHWalletrRechargePaying2Activity.this, "订单尚未支付成功");
				}
			}
		};
		@SuppressWarnings("unchecked")
		FmshBluetoothAysncTask task=new FmshBluetoothAysncTask(fmshCallBackUI, SHWalletrRechargePaying2Activity.this); 
		task.execute(sendMsg);// 执行到doInBackground里面去
	}

}

/*
 * Shows the recharge-amount screen for a stored transit card and leads the user into payment.
 * Creation reads the card number, city and balance from shared preferences, displays them, and
 * posts the balance to the denominations service. The reply arrives in getMessage, which fills the
 * amount grid or shows a reload link. Clicking a usable grid entry sets chooseItem and enables the
 * confirm button. Confirming runs a Bluetooth task that looks for unfinished orders, then either
 * shows a dialog to resume the first one or opens the next payment screen with the chosen price.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.activity.BaiduWalletrRechargePaying2Activity;
import com.calnenix.baiduwallet.activity.BaiduWalletrRechargeWriteCardActivity;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.adapter.WalletMoneyGirdViewAdapter;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.DialogUtil;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Protocol.CallBack so each request started with this activity as callback reports back
 * through getMessage, where the method argument is the request address and selects the branch.
 */
public class SHWalletrRechargePayingActivity extends Activity implements
		View.OnClickListener, Protocol.CallBack {

	/**
	 * Shown while the denomination request is pending; getMessage hides it on every callback,
	 * whichever branch runs.
	 */
	ProgressBar progressBar;
	/**
	 * wallet_history_money_last holds the value text of the grid cell currently highlighted, or
	 * null when nothing is selected, so the next click can restore its unfocused look.
	 */
	private TextView title_text, wallet_history_money_now,
			wallet_history_money_last, wallet_money_reloading,
			wallet_money_pic_web, title_right, title_left_botton1,
			title_left_botton2, recharge_notice_id, recharge_tips_id;
	/**
	 * Confirm button. It starts disabled and grey, and is enabled only after a usable denomination
	 * is clicked. On a non-success reply it also shows the error message as its text.
	 */
	TextView wallet_button_sycn;
	private LinearLayout title_left, title_right_button_linear;
	/**
	 * Map of the last usable grid entry clicked; its "actualPrice" becomes the recharge_money
	 * extra passed to the next screen.
	 */
	private Map<String, Object> chooseItem;
	private RelativeLayout recharge_pay_rel1_id, recharge_pay_rel2_id;
	private GridView gridview;
	/**
	 * Card data read from preferences, with "" when a key is missing; deviceOtherMoney is the card
	 * balance as a decimal string, used for display, the request and the 1000 limit check.
	 */
	private String blindDeviceId, deviceSerial, deviceOtherMoney, deviceCardId,
			deviceCity;
	private Drawable drawableGridview;
	private TextView devicecard_id, devicecard_city, devicecard_othermoney;
	/**
	 * Created anew on each confirm, handed to the Bluetooth task through its params, and stopped
	 * in that task's UI callback.
	 */
	private FoxProgressbarInterface foxProgressbarInterface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wallet_pay_recharge_activity);
		// Must follow setContentView, since intview looks up views in that layout.
		intview();
	}

	/**
	 * Sets the starting state: the loading panel (rel2) is visible, the amount panel (rel1) is
	 * hidden until denominations arrive, and the confirm button is disabled.
	 */
	private void intview() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar3);
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right_button_linear = (LinearLayout) findViewById(R.id.title_right_button_linear);
		title_right_button_linear.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("交易记录");
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("选择金额");

		wallet_button_sycn = (TextView) findViewById(R.id.wallet_button_sycn);
		wallet_button_sycn.setOnClickListener(this);
		wallet_button_sycn
				.setBackgroundResource(R.drawable.rounded_gray_wallet);
		wallet_button_sycn.setEnabled(false);

		recharge_notice_id = (TextView) findViewById(R.id.recharge_notice_id);
		recharge_tips_id = (TextView) findViewById(R.id.recharge_tips_id);

		recharge_pay_rel2_id = (RelativeLayout) findViewById(R.id.recharge_pay_rel2_id);
		recharge_pay_rel2_id.setVisibility(View.VISIBLE);
		recharge_pay_rel1_id = (RelativeLayout) findViewById(R.id.recharge_pay_rel1_id);
		recharge_pay_rel1_id.setVisibility(View.GONE);
		wallet_money_pic_web = (TextView) findViewById(R.id.wallet_money_pic_web);
		wallet_money_reloading = (TextView) findViewById(R.id.wallet_money_reloading);
		// Same preferences file that onClick re-reads when opening the history screen.
		SharedPreferences sp = getSharedPreferences(
				"cn.quatevia_preferences", Context.MODE_APPEND);
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");
		deviceCardId = sp.getString("deviceCardId", "");
		deviceOtherMoney = sp.getString("deviceOtherMoney", "");
		deviceCity = sp.getString("deviceCity", "");

		devicecard_id = (TextView) findViewById(R.id.devicecard_id);
		// Splits the card number after eight characters and appends "*", e.g. "1234567890" shows
		// as "12345678 90*".
		if (WalletUtil.isNotNullAndEmpty(deviceCardId)) {
			devicecard_id.setText(deviceCardId.substring(0, 8) + " "
					+ deviceCardId.substring(8) + "*");
		}

		devicecard_city = (TextView) findViewById(R.id.devicecard_city);
		devicecard_city.setText(deviceCity);

		devicecard_othermoney = (TextView) findViewById(R.id.devicecard_othermoney);
		// Balance is shown with two decimals and a yuan suffix, e.g. "12.5" becomes "12.50元".
		if (WalletUtil.isNotNullAndEmpty(deviceOtherMoney)) {
			devicecard_othermoney.setText(BluetoothManager.getDoubleDecimal(
					Double.valueOf(Double.valueOf("" + deviceOtherMoney)),
					"0.00") + "元");
		}

		// Starts the denomination request; the grid is built later, when the reply reaches
		// getMessage.
		miscCheckAndQuery();
	}

	/**
	 * Called on each successful reply, so a reload replaces the adapter and data. The click
	 * listener is what sets chooseItem.
	 */
	public void initGridView(List<Map<String, Object>> denominationList) {
		gridview = (GridView) findViewById(R.id.gridview);
		WalletMoneyGirdViewAdapter walletMoneyGirdViewAdapter = new WalletMoneyGirdViewAdapter(
				this);
		walletMoneyGirdViewAdapter.setData(denominationList);
		gridview.setAdapter(walletMoneyGirdViewAdapter);
		// 设置点击事件
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onResume() {
		// Re-applies only the text color of the selected cell when the activity returns to the
		// front; the background is left as it is.
		if (wallet_history_money_last != null) {
			wallet_history_money_last.setTextColor(getResources().getColor(
					R.color.wallet_button_money_num));
		}
		super.onResume();
		// Analytics session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 事件处理
	@Override
	public void onClick(View v) {
		if (v.equals(title_left)) {
			this.onBackPressed();
		} else if (v.equals(title_right_button_linear)) {
			// Card fields are re-read from preferences at click time. The history screen receives
			// a DeviceCardInfo with a fixed city, id "100" and card type "2", matching the
			// cardType 2 that miscCheckAndQuery sends.
			Intent intent = new Intent(this, SHWalletHistoryActivity.class);
			Bundle bundle = new Bundle();
			SharedPreferences sp = getSharedPreferences(
					"cn.quatevia_preferences",
					Context.MODE_APPEND);
			blindDeviceId = sp.getString("deviceAddress", "");
			deviceSerial = sp.getString("deviceSerial", "");
			deviceOtherMoney = sp.getString("deviceOtherMoney", "");
			String username = sp.getString("username", "");
			deviceCardId = sp.getString("deviceCardId", "");
			DeviceCardInfo deviceCardInfo = new DeviceCardInfo();
			deviceCardInfo.setCardCityName("上海");
			deviceCardInfo.setCardId("100");
			deviceCardInfo.setCardName("" + username + "的卡");
			deviceCardInfo.setCardNum(deviceCardId);
			deviceCardInfo.setCardType("2");
			deviceCardInfo.setCardDeviceId(blindDeviceId);
			bundle.putSerializable("DeviceCardInfo", deviceCardInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.equals(wallet_money_reloading)) {
			// Reload: shows the loading image again, hides the reload link, and reissues the
			// denomination request.
			wallet_money_pic_web
					.setBackgroundResource(R.drawable.loading_wallet_money);
			wallet_button_sycn
					.setBackgroundResource(R.drawable.rounded_gray_wallet);
			wallet_money_reloading.setVisibility(View.GONE);
			wallet_money_reloading.setOnClickListener(this);
			miscCheckAndQuery();
		} else if (v.equals(wallet_button_sycn)) {
			// Confirming does not go straight to payment; it first checks the card over Bluetooth
			// for unfinished orders.
			walletCheckAccount();
		}
	}

	/**
	 * 更新公告内容、UI等
	 * 
	 * @param ret
	 * @param errorMsg
	 * @param denominationList
	 */
	public void updateNoticeAndUI(String ret, String errorMsg,
			List<Map<String, Object>> denominationList, String notice,
			String tipsParam) {
		// Both branches reset the button to grey; only a non-"0000" code also replaces the button
		// text with errorMsg.
		if ("0000".equals(ret)) {
			// 初始状态
			wallet_button_sycn
					.setBackgroundResource(R.drawable.rounded_gray_wallet);
		} else {
			wallet_button_sycn
					.setBackgroundResource(R.drawable.rounded_gray_wallet);
			wallet_button_sycn.setText(errorMsg);
		}
		// The notice and tips shown come from the application's commentMap entries "first_notice"
		// and "first_tips".
		SapiApplication sapiApplication = (SapiApplication) this
				.getApplication();
		notice = (String) sapiApplication.commentMap.get("first_notice");
		String tips = (String) sapiApplication.commentMap.get("first_tips");
		recharge_notice_id.setText("通知：" + notice);
		recharge_tips_id.setText(tips);
		initGridView(denominationList);
	}

	// 有返回
	@Override
	public void onBackPressed() {
		// After the default back handling, this explicitly opens SHWalletrRechargeActivity and
		// finishes, so back always returns to that screen.
		super.onBackPressed();
		Intent intent = new Intent(this, SHWalletrRechargeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void getMessage(String infomation, String method) {
		progressBar.setVisibility(View.GONE);
		if (method.equals("https://api.wallet-host.example/web/wallet/denominations")) {
			// A non-empty reply switches to the amount panel before parsing. Gson turns the JSON
			// object into a map, so nested objects become maps and lists become lists.
			if (WalletUtil.isNotNullAndEmpty(infomation)) {
				recharge_pay_rel1_id.setVisibility(View.VISIBLE);
				recharge_pay_rel2_id.setVisibility(View.GONE);
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				Map<String, Object> orderMap = new Gson().fromJson(infomation,
						type);
				if (WalletUtil.isNotNullAndEmpty(orderMap)
						&& orderMap.size() > 0) {
					// 返回码返回信息
					String ret = (String) orderMap.get("returnCode");
					String msg = (String) orderMap.get("returnMsg");
					// Any return code except 6200027 fills the notice and grid. With 6200027 the
					// panel has already switched, but no grid is built.
					if (!"6200027".equals(ret)) {
						List<Map<String, Object>> denominationList = (List<Map<String, Object>>) orderMap
								.get("denominationList");
						String noticeContent = "欢迎使用刷刷手环充值，每日23点-4点暂停充值";
						String tipsContent = "温馨提示：充值需要消耗手环较大电量，请确保手环电量充足";
						updateNoticeAndUI(ret, msg, denominationList,
								noticeContent, tipsContent);
					}
				}
			} else {
				// An empty or null reply restores the loading panel with the failure image and
				// wires the reload link to onClick.
				recharge_pay_rel2_id.setVisibility(View.VISIBLE);
				recharge_pay_rel1_id.setVisibility(View.GONE);
				wallet_money_pic_web
						.setBackgroundResource(R.drawable.loading_wallet_money_false);
				wallet_button_sycn
						.setBackgroundResource(R.drawable.rounded_gray_wallet);
				wallet_money_reloading.setVisibility(View.VISIBLE);
				wallet_money_reloading.setOnClickListener(this);
			}

		}else if(method.equals("https://chong.baidu.com/ebbp/ajax/prePay/check")){
			// Handles the pre-pay check reply. Its "content" object carries the result code, tip
			// texts, mobile and the pending order.
			if(WalletUtil.isNotNullAndEmpty(infomation)){
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				Map<String, Object> orderMap = new Gson().fromJson(infomation,
						type);
				//获取结果
				Map<String, Object> orderMap2 = (Map<String, Object>) orderMap.get("content");
				String resultNumCode = (String) orderMap2.get("resultNumCode");
				String tip = (String) orderMap2.get("tip");
				String kindTip = (String) orderMap2.get("kindTip");
				String mobile = (String) orderMap2.get("mobile");
				Log.e("tip=", tip == null ? "" : tip);
				Log.e("kindTip=", kindTip == null ? "" : kindTip);
				final Map<String, Object> orderInfoDto2 = (Map<String, Object>) orderMap2.get("orderInfoDto");
				// 有未完成的订单
				if ("6500017".equals(resultNumCode)) {
					DialogUtil.alertDialogDelete(this, R.string.prompt,
							R.string.wallet_card_unfinish_onbutton, R.string.cancel,
							R.string.wallet_card_unfinish_dialog_content,
							R.string.wallet_card_unfinish_dialog_content_comment,
							new DialogUtil.DialogUtilCallBack() {
								@Override
								public void okFuncBack() {
									if (WalletUtil
											.isNotNullAndEmpty(orderInfoDto2)) {
										String orderNo = (String) orderInfoDto2.get("orderNo");
										String money = (String) orderInfoDto2.get("orderAmount");
										String time = (String) orderInfoDto2.get("modifyTime");
										Intent intent = new Intent(
												SHWalletrRechargePayingActivity.this,
												BaiduWalletrRechargeWriteCardActivity.class);
										intent.putExtra("orderNo", orderNo);
										intent.putExtra("UN_FINISH", "1");
										intent.putExtra("UN_FINISH_MONEY", money);
										intent.putExtra("UN_FINISH_TIME",
												time.substring(0, time.length() - 3));
										startActivity(intent);
										finish();
									}
								}

								@Override
								public void cancleFuncBack() {

								}
							});
				} else if (WalletUtil.isNotNullAndEmpty(chooseItem)) {
					Intent intent = new Intent(this,
							BaiduWalletrRechargePaying2Activity.class);
					if ("6500018".equals(resultNumCode)) {
						intent.putExtra("needSendMobile", "1");
					} else {
						intent.putExtra("needSendMobile", "0");
					}
					intent.putExtra("recharge_money", "" + chooseItem.get("actualPrice"));
					intent.putExtra("tip", tip);
					intent.putExtra("kindTip", kindTip);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
					finish();
				} else {
					WalletUtil.Toast(this, "请选择充值面额");
				}
			}
		}
	}

	/**
	 * Each call sends a new request; the reply is delivered to getMessage through the callback
	 * argument.
	 */
	public void miscCheckAndQuery() {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accessToken", WalletUtil.getToken(this));
		// 2上海
		params.put("cardType", 2);
		// 卡内余额
		params.put("balance", "" + BluetoothManager.getDoubleDecimal(
				WalletUtil.isNotNullAndEmpty(deviceOtherMoney) ? Double
						.valueOf("" + deviceOtherMoney) : 0, "0.00"));
		// The request parameters are nested under the "SHANGHAI_OTHER_POST" key rather than sent
		// at the top level.
		Map<String, Object> paramsSH = new HashMap<String, Object>();
		paramsSH.put("SHANGHAI_OTHER_POST", params);
		new Protocol(this,
				"https://api.wallet-host.example/web/wallet/denominations", paramsSH, this);
	}

	/**
	 * Runs event 10 on the Bluetooth task. The callback treats its data as the card's unfinished
	 * orders: null does nothing beyond stopping the progress, an empty list continues to a new
	 * order, and a non-empty list shows the resume dialog.
	 */
	public void walletCheckAccount() {
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this, "正在加载中...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constant.EVENT_ID, 10);// 事件ID
		params.put("foxProgressbarInterface", foxProgressbarInterface);
		new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
			@Override
			public void fmshExcuteUI(Object data) {
				foxProgressbarInterface.stopProgressBar();
				List<BusinessOrder> unBusinessOrders = (List<BusinessOrder>) data;
				if (unBusinessOrders != null) {
					if (unBusinessOrders.size() > 0) {
						unResolveOrderDialog(unBusinessOrders);
					} else {
						handleNewOrder();
					}
				}
			}

		}, this).execute(params);
	}

	// 获取未完成订单
	BusinessOrder orderInfoDto = null;

	// 未全部处理的订单
	public void unResolveOrderDialog(List<BusinessOrder> unBusinessOrders) {
		// Keeps only the first order; the caller passes a non-empty list.
		for (BusinessOrder businessOrder : unBusinessOrders) {
			orderInfoDto = businessOrder;
			break;
		}
		// Order amounts are in hundredths, so 5000 becomes 50.0. With a stored balance of "960.00"
		// the sum is 1010, which exceeds 1000, so only the limit toast is shown.
		Double lastMoney = orderInfoDto.getAmount() / 100.0;
		// 上次待充值金额
		double oldMoney = lastMoney;
		// 卡余额加未处理订单金额
		Double dmoney = (!WalletUtil.isNotNullAndEmpty(deviceOtherMoney) ? 0 : Double
				.valueOf(deviceOtherMoney))
				+ oldMoney;
		if (dmoney > 1000) {
			WalletUtil
					.Toast(this,
							"您当前卡余额和未处理订单金额超过上海公共交通卡限额1000元，如有疑问请前往交易记录页面联系客服。");
		} else {
			// 临时存储当前订单
			SapiApplication application = (SapiApplication) getApplicationContext();
			application.businessOrder = orderInfoDto;
			String content = "您有" + unBusinessOrders.size()
					+ "笔未完成的交易，请完成第一笔交易~";
			DialogUtil.alertDialogStringParams(this, R.string.prompt,
					R.string.wallet_card_unfinish_onbutton, R.string.cancel,
					content,
					R.string.wallet_card_unfinish_dialog_content_comment,
					new DialogUtil.DialogUtilCallBack() {
						@Override
						public void okFuncBack() {
							if (WalletUtil
									.isNotNullAndEmpty(orderInfoDto)) {
								Intent intent = new Intent(
										SHWalletrRechargePayingActivity.this,
										SHWalletrRechargeWriteCardActivity.class);
								intent.putExtra("UN_FINISH", "1");
								startActivity(intent);
								finish();
							}

						}

						@Override
						public void cancleFuncBack() {

						}
					});
		}

	}

	// 全部处理后的订单
	public void handleNewOrder() {
		// Needs a selected denomination; its actualPrice and fixed tip strings go to
		// SHWalletrRechargePaying2Activity, and an analytics event is logged first.
		if (WalletUtil.isNotNullAndEmpty(chooseItem)) {
			// 上海银联充值第二步选择金额-点击
			MobclickAgent.onEvent(this, "Yinlian_recharge_click",
					"上海银联充值第二步选择金额");
			Intent intent = new Intent(this,
					SHWalletrRechargePaying2Activity.class);
			intent.putExtra("recharge_money", "" + chooseItem.get("actualPrice"));//应付金额
			intent.putExtra("tip", "上海tip");
			intent.putExtra("kindTip", "上海kindtip");
			startActivity(intent);
			finish();
		} else {
			WalletUtil.Toast(this, "请选择充值面额");
		}
	}

	/**
	 * 设置gridView点击事件
	 * 
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(final AdapterView<?> arg0, View arg1,
				final int arg2, long arg3) {
			// Each grid item is a denomination map from the adapter; "canUse" decides whether it
			// can be selected.
			@SuppressWarnings("unchecked")
			Map<String, Object> item = (Map<String, Object>) arg0
					.getItemAtPosition(arg2);
			// canUse: 是否能够充值，false不允许，true允许
			Boolean boolUse = (Boolean) item.get("canUse");
			// Unusable entry: shows the fixed limit message, clears the previous highlight,
			// disables the button and sets wallet_history_money_last to null.
			if (!boolUse) {
				// 用户提示
				String s = (String) item.get("errorMsg"); // 卡余额超限
				WalletUtil
						.Toast(SHWalletrRechargePayingActivity.this,
								"您当前卡余额和待充值金额超过上海公共交通卡限额1000元，如有疑问请前往交易记录页面联系客服。");
				// 初始化点击充值按钮
				if (wallet_history_money_last != null) {
					wallet_history_money_last.setTextColor(getResources()
							.getColor(R.color.wallet_button_side));
					wallet_history_money_last.setBackground(getResources()
							.getDrawable(R.drawable.gridview_unfocused));
				}
				wallet_button_sycn.setEnabled(false);
				wallet_button_sycn
						.setBackgroundResource(R.drawable.rounded_gray_wallet);
				wallet_history_money_last = null;
				return;
			} else {
				// Usable entry: un-highlights the previous cell, highlights this cell's value
				// text, then records the cell and item and enables the confirm button.
				wallet_history_money_now = (TextView) arg1
						.findViewById(R.id.recharge_pay_value_id);
				// last==null初始值
				if (wallet_history_money_last != null) {
					wallet_history_money_last.setTextColor(getResources()
							.getColor(R.color.wallet_button_side));
					wallet_history_money_last.setBackground(getResources()
							.getDrawable(R.drawable.gridview_unfocused));
				}
				wallet_history_money_now.setTextColor(getResources().getColor(
						R.color.white));
				wallet_history_money_now.setBackgroundColor(getResources()
						.getColor(R.color.wallet_dialog_ok));
				wallet_history_money_last = wallet_history_money_now;
				chooseItem = item;
				wallet_button_sycn.setEnabled(true);
				wallet_button_sycn
						.setBackgroundResource(R.drawable.rounded_change_wallet);
			}

		}
	}
}

/*
 * Shows the result of a transit-card recharge order and offers follow-up actions based on that
 * order's state. onCreate calls intview, which reads the order and page mode from the shared
 * SapiApplication object and card details from preferences, then starts handleSuccessPay. That
 * async task fetches the order again, and its callback fills the page through updatePage or
 * updateHistoryPage. Those methods wire the buttons to helpers that start more async tasks:
 * getInvoiceToken, doRefund and sendUnWritepage. The invoice token is stored in the same
 * preference file under the order's hex key, which is how updateHistoryPage finds it later.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;

import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;
import com.calnenix.baiduwallet.activity.BaiduWalletrRechargeWriteCardActivity;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxDialogInterface;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the Protocol.CallBack, through getMessage, which ignores what it receives.
 */
public class SHWalletWritecardFinishActivity extends Activity implements OnClickListener, Protocol.CallBack {
	private TextView detail_card_num_id;
	private TextView detail_icon_status, detail_card_dotime_id;
	private TextView title_right, title_text, detail_card_name_id;
	private TextView detail_order_num_id, detail_status_error_comment, detail_status_comment;
	private LinearLayout wallet_finish_button_line, wallet_finish_button_success_line, wallet_finish_getInvoiceToken_success_line;
	private TextView wallet_finish_back_main_id, wallet_finish_join_id, wallet_finish_id,
			detail_card_dotime_name_id, wallet_card_order_id, finish_comment_id;
	private TextView order_left_button_id, order_right_button_id;
	/**
	 * Read only by the failure branch of updatePage, where its text is shown only if it contains
	 * the word for failure.
	 */
	private String errorMsgContent;
	private String username, resultNumCode;
	private TextView title_left_botton1, title_left_botton2;
	private LinearLayout title_left; // 标题栏左边按钮1
	/**
	 * Copied from the application at startup, then replaced by the order returned from
	 * handleSuccessPay; every page and action method reads its amount, state and order bytes.
	 */
	private BusinessOrder businessOrder;
	/**
	 * True selects updatePage (the result after a recharge); false selects updateHistoryPage (an
	 * order opened from the transaction records).
	 */
	private Boolean boolNormalDetail = true;
	private GifView gf2;
	/**
	 * Card number, city and stored balance, as strings read from the preference file in intview;
	 * deviceOtherMoney is parsed as a Double when the balance is updated or checked.
	 */
	private String deviceCardId, deviceCity, deviceOtherMoney;
	private String finishOrdermapJson, instructionNo;
	private String cardUsername;
	/**
	 * Invoice pickup text from the application's commentMap; a status prefix is added to it before
	 * display.
	 */
	private String invoiceAddress;
	private RelativeLayout detail_order_num_id_rel;
	private String deviceSerial;
	private String blindDeviceId; // 设备地址
	/**
	 * Sent by goFinishOrder as the orderNo extra to the write-card screen.
	 */
	private String orderNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_mycard_writecard_finish_activity);
		// Binds views and starts the order query, so the page content fills in only when that
		// async callback runs.
		intview();
	}

	@SuppressWarnings("unchecked")
	private void intview() {
		SapiApplication baiduRechargePayApplication = (SapiApplication) getApplicationContext();

		// Shared through the application object instead of the Intent, so whoever starts this
		// screen must set these fields first.
		businessOrder = baiduRechargePayApplication.businessOrder; // 充值订单信息
		boolNormalDetail = baiduRechargePayApplication.boolNormalDetail;
		cardUsername = baiduRechargePayApplication.cardNameApp;
		invoiceAddress = (String) baiduRechargePayApplication.commentMap
				.get("invoiceAddress");

		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("交易结果"); // 章节标题

		detail_icon_status = (TextView) findViewById(R.id.detail_icon_status);
		detail_card_dotime_id = (TextView) findViewById(R.id.detail_card_dotime_id);
		detail_card_name_id = (TextView) findViewById(R.id.detail_card_name_id);
		detail_card_num_id = (TextView) findViewById(R.id.detail_card_num_id);
		detail_order_num_id = (TextView) findViewById(R.id.detail_order_num_id);
		detail_status_comment = (TextView) findViewById(R.id.detail_status_comment);
		detail_status_error_comment = (TextView) findViewById(R.id.detail_status_error_comment);
		wallet_finish_button_line = (LinearLayout) findViewById(R.id.wallet_finish_button_line);
		wallet_finish_back_main_id = (TextView) findViewById(R.id.wallet_finish_back_main_id);
		wallet_finish_join_id = (TextView) findViewById(R.id.wallet_finish_join_id);

		wallet_finish_button_success_line = (LinearLayout) findViewById(R.id.wallet_finish_button_success_line);
		wallet_finish_id = (TextView) findViewById(R.id.wallet_finish_id);
		detail_card_dotime_name_id = (TextView) findViewById(R.id.detail_card_dotime_name_id);
		detail_order_num_id_rel = (RelativeLayout) findViewById(R.id.detail_order_num_id_rel);
		wallet_card_order_id = (TextView) findViewById(R.id.wallet_card_order_id); // 字段名称
		wallet_card_order_id.setText("订单号"); // 改变名称
		// This preference file holds the card and device values read here; updatePage,
		// getInvoiceToken and updateHistoryPage use the same file.
		SharedPreferences sp = getSharedPreferences(
				"cn.quatevia_preferences", Context.MODE_APPEND);
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");

		deviceOtherMoney = sp.getString("deviceOtherMoney", "");
		deviceCardId = sp.getString("deviceCardId", "");
		deviceCity = sp.getString("deviceCity", "");

		username = sp.getString("username", "");

		wallet_finish_getInvoiceToken_success_line = (LinearLayout) findViewById(R.id.wallet_finish_getInvoiceToken_success_line);
		finish_comment_id = (TextView) findViewById(R.id.finish_comment_id);
		order_left_button_id = (TextView) findViewById(R.id.order_left_button_id);
		order_left_button_id.setText("常见问题帮助");
		order_left_button_id.setOnClickListener(this);
		order_right_button_id = (TextView) findViewById(R.id.order_right_button_id);
		order_right_button_id.setOnClickListener(this);
		order_right_button_id.setText("意见反馈");

		// Link texts and targets used by onClick and the call buttons; they are set before
		// handleSuccessPay so they are ready when its callback builds the page.
		faqContent = "常见异常情况解答";
		faqUrl = "http://api.wallet-service.example/web/wallet/faq";
		feedContent = "反馈意见";
		feedUrl = "http://api.wallet-service.example/web/feedback/create";
		serviceContent = "拨打客服热线";
		serviceUrl = "4000000000";
		// Queries the order; the page stays unfilled until that task returns.
		handleSuccessPay();
	}

	/**
	 * Protocol.CallBack method with an empty body, so results sent here leave the page unchanged.
	 */
	public void getMessage(String infomation, String url) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can time how long this page is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		// The access token comes from a different preference file than the card data, named by
		// Constant.getSharedFileKeyName.
		SharedPreferences sp = getSharedPreferences(
				Constant.getSharedFileKeyName(this),
				Context.MODE_PRIVATE);
		String accessToken = sp.getString("accessToken", "");
		// The title back area ends the screen; the help and feedback buttons open a web view with
		// a title, a URL and the access token.
		if (v.equals(title_left)) {
			onBackPressed();
		} else if (v.equals(order_right_button_id)) {
			Intent intent = new Intent(this, BaiduWalletWebviewActivity.class);
			intent.putExtra("title", feedContent);
			intent.putExtra("url", feedUrl);
			intent.putExtra("accessToken", accessToken);
			startActivity(intent);
		} else if (v.equals(order_left_button_id)) {
			Intent intent = new Intent(this, BaiduWalletWebviewActivity.class);
			intent.putExtra("title", faqContent);
			intent.putExtra("url", faqUrl);
			intent.putExtra("accessToken", accessToken);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// backToMain only calls finish, so super.onBackPressed then runs on a finishing activity.
		backToMain();
		super.onBackPressed();
	}

	/**
	 * Fills the result page after a recharge. It sets the shared detail fields, then branches on
	 * success versus any other state. Success records the new balance; any other state records a
	 * failure and offers a call to the service line.
	 */
	public void updatePage() {
		String errorMsg = "";
		String accountAlias = cardUsername; // 卡名称
		String accountNo = deviceCardId; // 卡编号
		// Trade date and time are joined into one string before formatting; the last three
		// characters of the result are dropped when it is shown.
		String modifyTime = WalletUtil.getNowTimeFormat9(businessOrder.getTradeDate() + businessOrder.getTradeTime());
		EnumOrderStatus enumOrderStatus = businessOrder.getTradeState();
        String orderStatusMsg = "";
        // Any state other than success, including a null state, gets the failure text here; a null
        // state then skips the whole block below.
        if (enumOrderStatus == EnumOrderStatus.success) {
            orderStatusMsg = "充值成功";
        } else {
            orderStatusMsg = "充值失败";

        }
		// The stored amount is divided by 100 for display in 元, so an amount of 5000 shows as 50.
		String orderAmount = businessOrder.getAmount() / 100 + "";
		if (WalletUtil.isNotNullAndEmpty(enumOrderStatus)) {
			// 订单状态========
			detail_status_error_comment.setText(errorMsg);
			detail_card_dotime_id.setText(modifyTime.substring(0, modifyTime.length() - 3));
			detail_card_name_id.setText(accountAlias);
			detail_card_num_id.setText(accountNo + "*(上海)");
			detail_status_comment.setText(orderStatusMsg + orderAmount + "元");
			// The order number is stored as bytes and turned into a digit string for display.
			detail_order_num_id.setText(BluetoothManager.bytesToIntString(businessOrder.getOrder()));

			// On success, the help and feedback buttons are hidden and the success button row
			// replaces the failure row.
			if (enumOrderStatus == EnumOrderStatus.success) {
				MobclickAgent.onEvent(this, "Yinlian_recharge_success_click", "上海银联充值成功");
				order_left_button_id.setVisibility(View.GONE);
				order_right_button_id.setVisibility(View.GONE);
				detail_icon_status.setBackgroundResource(R.drawable.detail_success);
				detail_status_comment.setText("充值成功" + orderAmount + "元");

				// 记录充值成功，保存在系统中
				SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				// WalletErrorTimes is reset to 0 on success and set to 1 in the failure branch;
				// BOOL_UPDATE_MAINPAGE is set to "1" here.
				editor.putInt("WalletErrorTimes", 0); // 记录当前状态为成功
				editor.putString("BOOL_UPDATE_MAINPAGE", "1");

				SapiApplication baiduRechargePayApplication = (SapiApplication) getApplicationContext();
				// If this order was pending when the page opened (boolUnsettled), the stored
				// balance is written back unchanged and the flag is cleared. Otherwise the order
				// amount is added; for example, a stored "20" and an order of 5000 (50) give
				// "70.0".
				if (baiduRechargePayApplication.boolUnsettled) {//处理未处理订单
					editor.putString("deviceOtherMoney", "" + Double.valueOf(deviceOtherMoney));
					baiduRechargePayApplication.boolUnsettled = false;
				} else {
					editor.putString("deviceOtherMoney", "" + (Double.valueOf(deviceOtherMoney) + Double.valueOf(orderAmount)));
				}
				// commit writes synchronously, so the new balance and flags are saved before the
				// page changes.
				editor.commit();
				detail_status_error_comment.setText(""); // 清空错误提示

				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_id.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						backToMain();
					}
				});
			} else {
				// The same analytics event id is used for failure, with a different label text.
				MobclickAgent.onEvent(this, "Yinlian_recharge_success_click", "上海银联充值失败");

				// 记录充值失败
				SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putInt("WalletErrorTimes", 1); // 记录当前状态为失败
				editor.commit();

				detail_icon_status.setBackgroundResource(R.drawable.detail_error);
				wallet_finish_button_line.setVisibility(View.VISIBLE);
				wallet_finish_button_success_line.setVisibility(View.GONE);
				// A message counts only if it contains the failure word; otherwise a generic
				// apology is shown.
				if (errorMsgContent != null && errorMsgContent.contains("失败")) {
					detail_status_comment.setText(errorMsgContent);
				} else {
					detail_status_comment.setText("抱歉,充值失败");
				}

				wallet_finish_back_main_id.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						backToMain();
					}
				});
				wallet_finish_join_id.setText(serviceContent);
				// The service button starts an ACTION_CALL Intent that dials serviceUrl directly.
				wallet_finish_join_id.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + serviceUrl));
						startActivity(intent);
					}
				});
			}
		}
	}

	public void backToMain() {
		finish();
	}

	/**
	 * Opens the transaction history for this card, passing a DeviceCardInfo built from the city
	 * and card number in preferences with an empty name, then closes this screen.
	 */
	public void toHistory() {
		Intent intent = new Intent(this, com.calnenix.sh_wallet_sdk.activity.SHWalletHistoryActivity.class);
		Bundle b = new Bundle();
		DeviceCardInfo deviceCardInfo = new DeviceCardInfo();
		deviceCardInfo.setCardCityName(deviceCity);
		deviceCardInfo.setCardName(""); // 卡名称
		deviceCardInfo.setCardNum(deviceCardId); // 卡编号

		b.putSerializable("DeviceCardInfo", deviceCardInfo);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	/**
	 * Turns the main button into a call to the service number; updateHistoryPage uses this for
	 * refunded, closed, waiting and unknown states.
	 */
	public void orderTelephone() {
		wallet_finish_id.setText(serviceContent);
		wallet_finish_id.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + serviceUrl));
				startActivity(intent);
			}
		});
	}

	/**
	 * Sets the given view to reopen the write-card screen in unfinished mode, passing the money
	 * and time it receives, and closes this screen when clicked.
	 */
	public void goFinishOrder(TextView textview, final String money, final String time) {
		textview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						SHWalletWritecardFinishActivity.this,
						BaiduWalletrRechargeWriteCardActivity.class);
				intent.putExtra("orderNo", orderNo);
				intent.putExtra("UN_FINISH", "1");
				intent.putExtra("UN_FINISH_MONEY", money);
				intent.putExtra("UN_FINISH_TIME", time);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * One progress bar field is shared by getInvoiceToken and doRefund, and each callback stops
	 * it. A second call before the first returns replaces the field, so the first dialog can be
	 * left running.
	 */
	private FoxProgressbarInterface foxProgressbarInterface = null;

	/**
	 * Requests event 22 for this order's bytes through the Bluetooth async task; the callback gets
	 * the fresh order object.
	 */
	public void handleSuccessPay() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constant.EVENT_ID, 22); // 事件ID
		params.put(Constant.ORDER_NO, businessOrder.getOrder());
		FmshBluetoothAysncTask fmshBluetoothAysncTask = new FmshBluetoothAysncTask(
				new FmshBluetoothAysncTask.FmshCallBackUI() {
					public void fmshExcuteUI(Object object) {
						// The task's result is cast to BusinessOrder, so the task must return that
						// type for event 22.
						BusinessOrder newBusinessOrder = (BusinessOrder) object;
						// 保留原订单的发票状态
						newBusinessOrder.setInvoiceStatus(businessOrder.getInvoiceStatus());
						// The invoice status is copied from the old order first, because the page
						// methods read it from the new one.
						businessOrder = newBusinessOrder;
						if (boolNormalDetail) {
							updatePage();
						} else {
							updateHistoryPage();
						}
					}
				}, this);
		fmshBluetoothAysncTask.execute(params);
	}

	/**
	 * Asks for an invoice token with event 23 and the main order number. On success it hides the
	 * normal button row and shows the invoice row with the token. The token is also saved so
	 * updateHistoryPage can show it on a later visit without asking again.
	 */
	public void getInvoiceToken() { // 获取发票验证码
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this, "正在加载中...");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constant.EVENT_ID, 23); // 事件ID
		params.put(Constant.ORDER_NO, businessOrder.getMainOrder());
		// The progress bar is passed into the task's parameters as well as kept in the field, so
		// both can reach the same dialog.
		params.put("foxProgressbarInterface", foxProgressbarInterface);
		FmshBluetoothAysncTask fmshBluetoothAysncTask = new FmshBluetoothAysncTask(
				new FmshBluetoothAysncTask.FmshCallBackUI() {
					public void fmshExcuteUI(Object object) {
						foxProgressbarInterface.stopProgressBar();
						wallet_finish_button_success_line.setVisibility(View.GONE);
						wallet_finish_getInvoiceToken_success_line.setVisibility(View.VISIBLE);

						TextView invoice_order_num_id = (TextView) findViewById(R.id.invoice_order_num_id);
						TextView invoice_card_order_id2 = (TextView) findViewById(R.id.invoice_card_order_id2);

						String invoiceToken = (String) object;
						Editor editor = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND).edit();
						// The key is the hex form of the order bytes; updateHistoryPage reads this
						// key to decide between showing the token and offering the request button.
						editor.putString(BluetoothManager.bytesToHex(businessOrder.getOrder()), invoiceToken);
						editor.commit();

						invoice_order_num_id.setText(invoiceToken);
						String bytesToIntString = BluetoothManager.bytesToIntString(businessOrder.getOrder());
						// The prefix is added to the field itself, so each successful call puts
						// another prefix in front.
						invoiceAddress = "发票验证码申请成功，" + invoiceAddress;
						invoice_card_order_id2.setText(invoiceAddress);
					}
				}, this);
		fmshBluetoothAysncTask.execute(params);
	}

	/**
	 * Starts a refund request with event 24 and the main order number. On return it greys the
	 * comment box, turns off clicks on the main button and shows a submitted notice.
	 */
	public void doRefund() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constant.EVENT_ID, 24); // 事件ID
		params.put(Constant.ORDER_NO, businessOrder.getMainOrder());
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this, "正在加载中...");
		params.put("foxProgressbarInterface", foxProgressbarInterface);
		FmshBluetoothAysncTask fmshBluetoothAysncTask = new FmshBluetoothAysncTask(
				new FmshBluetoothAysncTask.FmshCallBackUI() {
					public void fmshExcuteUI(Object object) {
						finish_comment_id.setBackground(getResources().getDrawable(R.drawable.rounded_gray_wallet));
						wallet_finish_id.setClickable(false);
						foxProgressbarInterface.stopProgressBar();

						Integer back = (Integer) object;
						finish_comment_id.setVisibility(View.VISIBLE);
						finish_comment_id.setText("您好，您的退款申请已提交，退款结果将在10个工作日以内给出，请关注。");
					}
				}, this);
		fmshBluetoothAysncTask.execute(params);
	}
	//点击待充值
	public void sendUnWritepage() {
		// Checks the card limit before offering to finish the recharge: stored balance plus this
		// order's amount must not go over 1000. For example, a balance of 950.5 and an order of
		// 10000 (100) give 1050.5, so only a toast is shown and the button keeps its earlier text
		// and listener.
		Double lastMoney = Double.valueOf(businessOrder.getAmount() / 100);
		// A null balance counts as 0 here.
		Double dmoney = Double.valueOf(deviceOtherMoney == null ? "0": deviceOtherMoney) + lastMoney;
		if (dmoney> 1000) {
			WalletUtil.Toast(this,"您当前卡余额和未处理订单金额超过上海公共交通卡限额1000元，如有疑问请前往交易记录页面联系客服。");
		} else {
			wallet_finish_id.setText("待充值");
			wallet_finish_id.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SapiApplication baiduRechargePayApplication = (SapiApplication) getApplicationContext();
					// Puts the order into the application object, because the write-card screen
					// reads it from there, not from the Intent.
					baiduRechargePayApplication.businessOrder = businessOrder;// 把订单保存到Application中

					Intent intent = new Intent(SHWalletWritecardFinishActivity.this,
							SHWalletrRechargeWriteCardActivity.class);
					// UN_FINISH set to "1" tells the write-card screen to work on this existing
					// order.
					intent.putExtra("UN_FINISH", "1");
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Set once in intview and read by onClick, the call buttons and the failure branch of
	 * updatePage.
	 */
	String faqContent = null;
	String faqUrl = null;
	String feedContent = null;
	String feedUrl = null;
	String serviceContent = null;
	String serviceUrl = null;

	/*
	 * 从卡交易记录从里面进来，需要重新交易记录页面的
	 */
	public void updateHistoryPage() {
		String errorMsg = "";
		String accountAlias = cardUsername; // 卡名称
		String accountNo = deviceCardId; // 卡编号
		// Same time formatting and same shared fields as updatePage. Here the status text comes
		// from the enum's own description, and a null state yields an empty string.
		String modifyTime = WalletUtil.getNowTimeFormat9(businessOrder.getTradeDate() + businessOrder.getTradeTime());
		EnumOrderStatus enumOrderStatus = businessOrder.getTradeState();
        String orderStatusMsg =  enumOrderStatus == null ? "" : enumOrderStatus.getDesc();
		String orderAmount = businessOrder.getAmount() / 100 + "";

		// A null state skips the whole page update, leaving the layout as it was set in intview.
		if (WalletUtil.isNotNullAndEmpty(enumOrderStatus)) {
			// 订单状态====
			detail_status_error_comment.setText(errorMsg);
			detail_card_dotime_id.setText(modifyTime.substring(0, modifyTime.length() - 3));
			detail_card_name_id.setText(accountAlias);
			detail_card_num_id.setText(accountNo + "*(上海)");

			detail_status_comment.setText(orderStatusMsg + orderAmount + "元");
			detail_order_num_id.setText(BluetoothManager.bytesToIntString(businessOrder.getOrder()));

			// The success button row is shown for every state; each branch below then sets what
			// its main button says and does.
			wallet_finish_button_success_line.setVisibility(View.VISIBLE);
			wallet_finish_button_line.setVisibility(View.GONE);
			if (enumOrderStatus==EnumOrderStatus.success) {
				orderStatusMsg = "充值成功" + orderAmount + "元";

				detail_icon_status.setBackgroundResource(R.drawable.detail_success);
				// Hidden first on success; only the branch that still needs an invoice token makes
				// it visible again.
				wallet_finish_id.setVisibility(View.GONE);

				// 判断能否申请发票
				if (businessOrder.getBusinessOrderType() != EnumBusinessOrderType.ORDER_TYPE_ISSUE
						|| businessOrder.getAmount() != 3000
						&& businessOrder.getBusinessOrderType() == EnumBusinessOrderType.ORDER_TYPE_ISSUE) {
					// The invoice block is reached unless the order is an ORDER_TYPE_ISSUE order
					// with an amount of exactly 3000, because && binds tighter than ||. A 3000
					// issue order is skipped, while a 5000 issue order or any other order type
					// enters.
					SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
					String invoiceToken = sp.getString(BluetoothManager.bytesToHex(businessOrder.getOrder()), "");
					// 申请发票逻辑
					if ((invoiceToken != null && !invoiceToken.equals(""))
							|| businessOrder.getInvoiceStatus() != 0) {
						// A saved token or a nonzero invoice status counts as already requested,
						// so the invoice row replaces the button row.
						wallet_finish_button_success_line.setVisibility(View.GONE);
						wallet_finish_getInvoiceToken_success_line.setVisibility(View.VISIBLE);
						TextView invoice_order_num_id = (TextView) findViewById(R.id.invoice_order_num_id);
						TextView invoice_card_order_id2 = (TextView) findViewById(R.id.invoice_card_order_id2);
						String bytesToIntString = BluetoothManager.bytesToIntString(businessOrder.getOrder());

						invoice_order_num_id.setText(invoiceToken);
						// Status 0 with a token shows the token with the pickup text. Any nonzero
						// status shows only a collected message and hides the token row.
						if (businessOrder.getInvoiceStatus() == 0) {
							invoiceAddress = "发票验证码申请成功，" + invoiceAddress;
						} else {
							invoiceAddress = "发票已领取成功。";
							RelativeLayout invoice_order_num_id_rel = (RelativeLayout) findViewById(R.id.invoice_order_num_id_rel);
							invoice_order_num_id_rel.setVisibility(View.GONE);
							invoice_order_num_id.setVisibility(View.GONE);
						}
						invoice_card_order_id2.setText(invoiceAddress);
					} else {
						// With no token and status 0, the main button becomes an invoice request
						// that asks for confirmation before calling getInvoiceToken.
						wallet_finish_id.setVisibility(View.VISIBLE);
						wallet_finish_id.setText("索要发票");
						wallet_finish_id.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								FoxDialogInterface.commonnDialog("提示",
										"Hi，您好！领取发票，需要凭借验证码，到光大银行上海任一网点领取发票。你是否决定领取发票呢？",
										"确定", "取消",
										SHWalletWritecardFinishActivity.this,
										new FoxDialogInterface.CallBackDialog() {
											public void handleDialogResultOk(
													DialogInterface dialog,
													int which) {
												// Only the OK choice starts the request; cancel does
												// nothing.
												getInvoiceToken();
											}
											public void handleDialogResultCancle(DialogInterface dialog, int which) {
											}
										});
							}
						});
					}
				}
			} else if (enumOrderStatus==(EnumOrderStatus.failure)) {
				// Failed, paid, and unsettled orders all route to sendUnWritepage, which may
				// replace this label after checking the card limit.
				detail_icon_status.setBackgroundResource(R.drawable.detail_error);
				wallet_finish_id.setText("待充值");
				sendUnWritepage();
			} else if (enumOrderStatus==(EnumOrderStatus.hasPaid)) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_wait);
				wallet_finish_id.setText("待充值");
				sendUnWritepage();
			} else if (enumOrderStatus==(EnumOrderStatus.hasRefunded)) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_backmoney);
				// Refunded, closed, refund, pay failure, waiting, recharging, dubious and unknown
				// states all turn the main button into a service call.
				orderTelephone();
			} else if (enumOrderStatus==(EnumOrderStatus.invalid)) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				orderTelephone();
			} else if (enumOrderStatus==(EnumOrderStatus.unsettled)) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_error);
				wallet_finish_id.setText("待充值");
				sendUnWritepage();
			} else if (enumOrderStatus == EnumOrderStatus.notPay) {
				// notPay changes only the icon, so the main button keeps its layout text and has
				// no listener.
				detail_icon_status.setBackgroundResource(R.drawable.detail_error);
			} else if (enumOrderStatus == (EnumOrderStatus.apilyForRefund)) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_backmoney);
				orderTelephone();
			} else if (enumOrderStatus == (EnumOrderStatus.refundFailure)) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				orderTelephone();
			}else if(enumOrderStatus == (EnumOrderStatus.payFailure)){
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
			    orderTelephone();}
			else if (enumOrderStatus == EnumOrderStatus.waitForPay) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_wait);
				orderTelephone();
			} else if (enumOrderStatus==(EnumOrderStatus.recharging)) {
				orderTelephone();
				detail_icon_status.setBackgroundResource(R.drawable.detail_wait);

			} else if (enumOrderStatus==(EnumOrderStatus.dubious)) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_error);
				orderTelephone();

				// Only the dubious state adds a notice that the result is still pending.
				finish_comment_id.setVisibility(View.VISIBLE);
				finish_comment_id.setText("您好，您的订单状态无法确认，订单结果将在10个工作日以内给出，请关注。");
			} else if (enumOrderStatus==(EnumOrderStatus.unknown)) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				orderTelephone();
			}
		}
	}
}

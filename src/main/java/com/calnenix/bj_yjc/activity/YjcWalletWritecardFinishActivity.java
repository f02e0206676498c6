/*
 * Shows the outcome of a transit-card recharge order and offers the next step for it. On creation
 * the screen checks for an order response held on the application object. If there is one,
 * updatePageHistory renders it at once. If not, handleSuccessPay fetches the order by the number
 * in the intent, and updatePage renders the result. Both renderers switch on order state 0–7 to
 * choose the icon, the status text and one action button. That button can re-request the recharge
 * order (getRechargeOrder) or ask for a refund (backRechargeOrder). Those paths end in
 * handleSuccessPay0, which re-fetches the order and renders it through updatePageHistory, so the
 * fields getOrderResp, orderNum and orderNo are shared and overwritten by each step.
 */
package com.calnenix.bj_yjc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symenia.payment.webapi.bean.bmac.GetOrderReq;
import cn.symenia.payment.webapi.bean.bmac.GetOrderResp;
import cn.symenia.payment.webapi.bean.bmac.OrderConstantStatus;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderReq;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderResp;

import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;
import com.calnenix.baiduwallet.activity.BaiduWalletrRechargeWriteCardActivity;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol.CallBack;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.bj_yjc.util.YjcClientAysncTask;
import com.calnenix.bj_yjc.util.YjcClientAysncTask.YjcCallBackUI;
import com.calnenix.sh_wallet_sdk.activity.SHWalletHistoryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own clicks for the title back area and the two help buttons, and implements CallBack
 * only through an empty getMessage.
 */
public class YjcWalletWritecardFinishActivity extends Activity implements
		OnClickListener, CallBack {

	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private LinearLayout title_left;
	private TextView title_right;
	private TextView title_text;

	private TextView detail_icon_status;
	private TextView detail_card_dotime_id;
	private TextView detail_card_name_id;
	private TextView detail_card_num_id;
	private TextView detail_order_num_id;
	private RelativeLayout detail_order_num_id_rel;
	private TextView detail_status_comment;
	private TextView detail_status_error_comment;
	/**
	 * Order number used by the action buttons. It starts as the intent extra "YJC_Ordernum" and is
	 * replaced by a held or re-fetched order's number.
	 */
	private String orderNum;
	private TextView wallet_card_order_id;
	/**
	 * Set together with orderNum when an order is already held or has been re-fetched.
	 * updatePageHistory shows it, and goFinishOrder reads it at click time.
	 */
	private String orderNo = null;
	private LinearLayout wallet_finish_button_line;
	private TextView wallet_finish_back_main_id;
	private TextView wallet_finish_join_id;

	private LinearLayout wallet_finish_button_success_line;
	private TextView wallet_finish_id;

	private TextView detail_card_dotime_name_id;
	private String username;

	private TextView readcard_stop_id;
	private GifView gf2;
	/**
	 * Order being displayed. It must be non-null before updatePage or updatePageHistory runs,
	 * because both read its date, state and amount directly.
	 */
	private GetOrderResp getOrderResp;
	private Boolean boolNormalDetail = true;
	private String errorMsgContent;
	/**
	 * Stored username followed by the suffix "的卡". For a username "abc" this gives "abc的卡"; an
	 * empty username leaves only the suffix.
	 */
	private String cardUsername;
	private LinearLayout wallet_finish_getInvoiceToken_success_line;
	private TextView finish_comment_id;
	private String finishOrdermapJson;
	private String resultNumCode;
	private String instructionNo;
	/**
	 * These four device fields come from the "cn.quatevia_preferences" store in intview and are
	 * empty strings when a key is missing.
	 */
	private String deviceCardId;
	private String blindDeviceId;
	private String deviceSerial;
	private String deviceOtherMoney;
	private String deviceCity;
	/**
	 *  常见问题
	 */
	private TextView order_left_button_id;
	/**
	 * 意见反馈
	 */
	private TextView order_right_button_id;

	/**
	 * Each content/url pair holds a web-view title and its target. serviceUrl is instead the
	 * number dialled by orderTelephone.
	 */
	String faqContent = null;
	String faqUrl = null;

	String feedContent = null;
	String feedUrl = null;

	String serviceContent = null;
	String serviceUrl = null;
	private String invoiceAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// intview must run after setContentView, because it looks up every view by id and may
		// start a network fetch that later writes into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_mycard_writecard_finish_activity);
		intview();
	}




	/**
	 * 初始化
	 */
	private void intview() {
		// An order response left on the application object by an earlier screen decides which
		// render path intview takes below.
		SapiApplication sapiapplication = (SapiApplication) getApplicationContext();
		getOrderResp = sapiapplication.getOrderResp;
		orderNum = this.getIntent().getStringExtra("YJC_Ordernum");
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.VISIBLE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);

		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("交易结果");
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

		wallet_card_order_id = (TextView) findViewById(R.id.wallet_card_order_id);
		wallet_card_order_id.setText("订单号");

		SharedPreferences blindCardPreference = this.getSharedPreferences(
				"cn.quatevia_preferences", Context.MODE_APPEND);
		// Device details are read once here, with "" as the default for every key.
		blindDeviceId = blindCardPreference.getString("deviceAddress", "");
		deviceSerial = blindCardPreference.getString("deviceSerial", "");
		deviceOtherMoney = blindCardPreference.getString("deviceOtherMoney", "");
		deviceCardId = blindCardPreference.getString("deviceCardId", "");
		deviceCity = blindCardPreference.getString("deviceCity", "");
		username = blindCardPreference.getString("username", "");

		cardUsername = username + "的卡";

		wallet_finish_getInvoiceToken_success_line = (LinearLayout) findViewById(R.id.wallet_finish_getInvoiceToken_success_line);
		finish_comment_id = (TextView) findViewById(R.id.finish_comment_id);
		
		order_left_button_id=(TextView) findViewById(R.id.order_left_button_id);
		order_left_button_id.setText("常见问题帮助");
		order_left_button_id.setOnClickListener(this);
		
		order_right_button_id=(TextView) findViewById(R.id.order_right_button_id);
		order_right_button_id.setOnClickListener(this);
		order_right_button_id.setText("意见反馈");
		
		faqContent = "常见异常情况解答";
		faqUrl = "http://api001.wallet-service.example/web/wallet/faq";
		feedContent = "反馈意见";
		feedUrl = "http://api001.wallet-service.example/web/feedback/create";
		serviceContent = "拨打客服热线";
		serviceUrl = "4000123456";
		// With no held order, the title shows "返回" and the order is fetched asynchronously by the
		// intent's number, so the views stay unfilled until updatePage runs in the callback. With
		// a held order, its number replaces the intent's one and the page renders immediately.
		if (getOrderResp == null) {
			title_left_botton2.setText("返回");
			title_left_botton1.setVisibility(View.GONE);
			title_left_botton2.setVisibility(View.VISIBLE);
			handleSuccessPay(orderNum);
		} else {
			title_left_botton1.setVisibility(View.VISIBLE);
			title_left_botton2.setVisibility(View.GONE);
			orderNum = getOrderResp.getOrderNo();
			orderNo = orderNum;
			updatePageHistory();
		}

	}

	@Override
	public void getMessage(String jsonopt, String opt) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired so the analytics session covers only the
		// time this screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Reads the access token from the shared file whose name Constant supplies, defaulting to
		// "". The token is passed to the web view with the title and URL for the feedback or FAQ
		// page.
		SharedPreferences preferences = getSharedPreferences(Constant
				.getSharedFileKeyName(this), Activity.MODE_PRIVATE);
		String accessToken = preferences.getString("accessToken", "");
		if (v.equals(title_left)) {
			onBackPressed();
		}else  if (v.equals(order_right_button_id)) {
			Intent ut = new Intent(YjcWalletWritecardFinishActivity.this,
					BaiduWalletWebviewActivity.class);
			ut.putExtra("title", feedContent);
			ut.putExtra("url", feedUrl);
			ut.putExtra("accessToken", accessToken);
			startActivity(ut);
		} else  if (v.equals(order_left_button_id)) {
			Intent ut = new Intent(YjcWalletWritecardFinishActivity.this,
					BaiduWalletWebviewActivity.class);
			ut.putExtra("title", faqContent);
			ut.putExtra("url", faqUrl);
			ut.putExtra("accessToken", accessToken);
			startActivity(ut);
		}
	}

	@Override
	public void onBackPressed() {
		// backToMain calls finish(), and the default back handling then runs as well.
		backToMain();
		super.onBackPressed();
	}

	/**
	 * 根据订单状态刷新页面
	 */
	public void updatePage() {
		String errorMsg = "";
		String accountAlias = cardUsername;
		String accountNo = deviceCardId;
		String modifyTime = WalletUtil
				.getNowTimeFormat01(WalletUtil.getDate1(getOrderResp
						.getRechargeDate() * 1000l));
		Integer enumOrderStatus = getOrderResp.getOrderState();
		String orderStatusMsg = null;
		String orderAmount = "" + getOrderResp.getRechargeAmount();
		// Nothing is filled in when the state is null or judged empty by WalletUtil; the views
		// keep their layout defaults.
		if (WalletUtil.isNotNullAndEmpty(enumOrderStatus)) {// 订单状态查询
			detail_status_error_comment.setText(errorMsg);
			// Drops the last three characters of the formatted time, so that string must be at
			// least three characters long.
			detail_card_dotime_id.setText(modifyTime.substring(0,
					modifyTime.length() - 3));
			detail_card_name_id.setText(accountAlias);
			detail_card_num_id.setText(accountNo + "*(北京)");
			// Each of cases 0–7 replaces this status text with its own.
			detail_status_comment.setText(orderStatusMsg + orderAmount + "元");
			detail_order_num_id.setText(orderNum);
			// The FAQ and feedback buttons are hidden for every state that reaches this point.
			order_left_button_id.setVisibility(View.GONE);
			order_right_button_id.setVisibility(View.GONE);
			switch (enumOrderStatus) {
			// State 0 stores the error flag and offers "继续充值". The click starts the recharge
			// request and finishes this screen straight away, while the request's callback runs
			// afterwards.
			case 0:
				orderStatusMsg = "充值异常";
				// WalletErrorTimes is set to 1, not incremented, and written with commit so it is
				// on disk before the UI continues. States 0, 2, 3, 5, 6 and 7 all do this; 1 and 4
				// do not.
				SharedPreferences errorBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor errorBlindcardEditor = errorBlindCardPreference.edit();
				errorBlindcardEditor.putInt("WalletErrorTimes", 1);
				errorBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_id.setText("继续充值");
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								getRechargeOrder(orderNum, YjcWalletWritecardFinishActivity.this);
								YjcWalletWritecardFinishActivity.this.finish();
							}
						});
				break;
			// Success shows the amount; "返回首页" simply finishes this screen.
			case 1:
				orderStatusMsg = "充值成功";
				detail_icon_status
						.setBackgroundResource(R.drawable.detail_success);
				detail_status_comment.setText(orderStatusMsg + orderAmount
						+ "元");
				detail_status_error_comment.setText("");
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_id.setText("返回首页");
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								backToMain();
							}
						});
				break;
			// State 2 stores the error flag and offers only a return that closes the screen.
			case 2:
				orderStatusMsg = "充值异常";
				SharedPreferences errorCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor errorcardEditor = errorCardPreference.edit();
				errorcardEditor.putInt("WalletErrorTimes", 1);
				errorcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_id
						.setText("返回首页");
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								backToMain();
							}
						});
				break;
			// State 3 puts the amount in the text and wires the button to backRechargeOrder. The
			// screen stays open, so the refund result can redraw it.
			case 3:
				orderStatusMsg = "申请退款" + orderAmount + "元";
				SharedPreferences backMoneyBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor backMoneyBlindcardEditor = backMoneyBlindCardPreference
						.edit();
				backMoneyBlindcardEditor.putInt("WalletErrorTimes", 1);
				backMoneyBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_id
						.setText("申请退款");
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								backRechargeOrder(orderNum, YjcWalletWritecardFinishActivity.this);
							}
						});
				break;
			// State 4 does not set the button label, so the button keeps whatever text it already
			// had, and the click closes the screen.
			case 4:
				orderStatusMsg = "充值失败";
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				detail_status_comment.setText(orderStatusMsg);
				detail_status_error_comment.setText("");
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								backToMain();
							}
						});
				break;
			// State 5 offers "重新写卡" without finishing. The recharge callback either moves on to
			// the writing screen or redraws this one.
			case 5:
				orderStatusMsg = "充值异常";
				SharedPreferences errorFinishBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor errorfinishBlindcardEditor = errorFinishBlindCardPreference
						.edit();
				errorfinishBlindcardEditor.putInt("WalletErrorTimes", 1);
				errorfinishBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_id.setText("重新写卡");
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								getRechargeOrder(orderNum, YjcWalletWritecardFinishActivity.this);
							}
						});
				break;
			// States 6 and 7 store the error flag and close on click. State 7 alone uses the
			// success icon.
			case 6:
				orderStatusMsg = "充值异常";
				SharedPreferences errorfinishBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor errorfinishrBlindcardEditor = errorfinishBlindCardPreference
						.edit();
				errorfinishrBlindcardEditor.putInt("WalletErrorTimes", 1);
				errorfinishrBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								backToMain();
							}
						});
				break;
			case 7:
				orderStatusMsg = "退款成功";
				SharedPreferences finishErrorBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor finisherrorBlindcardEditor = finishErrorBlindCardPreference
						.edit();
				finisherrorBlindcardEditor.putInt("WalletErrorTimes", 1);
				finisherrorBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_success);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								backToMain();
							}
						});
				break;
			}
		}
	}

	/**
	 * 继续充值 查询充值需要的APDUS命令
	 * 
	 * @param context
	 */
	public void getRechargeOrder(String orderno, final Activity context) {
		RechargeOrderReq rechargeOrderReq = new RechargeOrderReq();
		rechargeOrderReq.setOrderNo(orderno);
		rechargeOrderReq.setAccessToken(WalletUtil.getToken(context));
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("GET_CALNENIX_WALLET_EVENTID", 2);
		mapReq.put("REQ_OBJECT", rechargeOrderReq);
		// Writes the order number to the log at error level.
		Log.e("充值订单号", rechargeOrderReq.getOrderNo());
		YjcClientAysncTask yjcClientAysncTask = new YjcClientAysncTask(
				context, new YjcCallBackUI() {
					@Override
					public void yjcExcuteUI(Object object) {
						final SapiApplication sapiApplication = (SapiApplication) getApplicationContext();
						if (object != null) {
							sapiApplication.rechargeOrderResp = (RechargeOrderResp) object;
							if (sapiApplication.rechargeOrderResp.getApdus() != null
									&& sapiApplication.rechargeOrderResp
											.getApdus().length > 0) {
								Intent utIntent = new Intent(YjcWalletWritecardFinishActivity.this,
										YJCWalletrRechargeSkyWritingActivity.class);
								startActivity(utIntent);
								YjcWalletWritecardFinishActivity.this.finish();
							} else {
								handleSuccessPay0(orderno);
							}
						} else {
							handleSuccessPay0(orderno);
						}
					}
				});
		yjcClientAysncTask.execute(mapReq);
	}

	/**
	 * "Back to main" only closes this activity, returning to whatever screen started it.
	 */
	public void backToMain() {
		finish();
	}

	/**
	 * Opens the history screen for the stored card. The DeviceCardInfo carries the preference city
	 * and card number with an empty name, and this screen then finishes.
	 */
	public void toHistory() {
		Intent localIntent = new Intent(this, SHWalletHistoryActivity.class);

		Bundle localBundle = new Bundle();
		DeviceCardInfo deviceCardinFo = new DeviceCardInfo();
		deviceCardinFo.setCardCityName(this.deviceCity);
		deviceCardinFo.setCardName("");
		deviceCardinFo.setCardNum(this.deviceCardId);

		localBundle.putSerializable("DeviceCardInfo", deviceCardinFo);
		localIntent.putExtras(localBundle);

		startActivity(localIntent);
		finish();
	}

	/**
	 * Repoints the shared action button to dial serviceUrl with ACTION_CALL, which the platform
	 * allows only with the CALL_PHONE permission.
	 */
	public void orderTelephone() {
		wallet_finish_id.setText(serviceContent);
		wallet_finish_id
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + serviceUrl));
						startActivity(intent);
					}
				});
	}

	/**
	 * Makes the given view reopen the write-card screen for an unfinished order. It passes
	 * orderNo, the flag "1" and the given money and time. orderNo is read when clicked, so a later
	 * re-fetch changes what is sent.
	 */
	public void goFinishOrder(TextView textview, final String money,
			final String time) {
		textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent(YjcWalletWritecardFinishActivity.this,
						BaiduWalletrRechargeWriteCardActivity.class);

				localIntent.putExtra("orderNo", orderNo);
				localIntent.putExtra("UN_FINISH", "1");
				localIntent.putExtra("UN_FINISH_MONEY", money);
				localIntent.putExtra("UN_FINISH_TIME", time);
				startActivity(localIntent);
				YjcWalletWritecardFinishActivity.this.finish();
			}
		});
	}
	
	/**
	 * Fetches one order by number under event id 5, with FINISH_ACTIVITY set to 1 in the request
	 * map. The result replaces getOrderResp and is drawn by updatePage.
	 */
	public void handleSuccessPay(final String orderNumber) {
		GetOrderReq getOrderReq = new GetOrderReq();
		getOrderReq.setOrderNo(orderNumber);
		getOrderReq.setAccessToken(WalletUtil.getToken(this));

		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("GET_CALNENIX_WALLET_EVENTID", 5);
		mapReq.put("REQ_OBJECT", getOrderReq);
		mapReq.put("FINISH_ACTIVITY", 1);

		YjcClientAysncTask yjcClientAysncTask = new YjcClientAysncTask(this,
				new YjcCallBackUI() {

					@Override
					public void yjcExcuteUI(Object object) {
						GetOrderResp getOrderResp = (GetOrderResp) object;
						YjcWalletWritecardFinishActivity.this.getOrderResp = getOrderResp;
						updatePage();
					}
				});
		yjcClientAysncTask.execute(mapReq);
	}
	
	/**
	 * Sends the same request as handleSuccessPay, but the callback also sets orderNum and orderNo
	 * to the requested number and draws with updatePageHistory. That makes it the common end point
	 * after a recharge or refund attempt.
	 */
	public void handleSuccessPay0(final String orderNumber) {
		GetOrderReq getOrderReq = new GetOrderReq();
		getOrderReq.setOrderNo(orderNumber);
		getOrderReq.setAccessToken(WalletUtil.getToken(this));

		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("GET_CALNENIX_WALLET_EVENTID", 5);
		mapReq.put("REQ_OBJECT", getOrderReq);
		mapReq.put("FINISH_ACTIVITY", 1);

		YjcClientAysncTask yjcClientAysncTask = new YjcClientAysncTask(this,
				new YjcCallBackUI() {

					@Override
					public void yjcExcuteUI(Object object) {
						GetOrderResp getOrderResp = (GetOrderResp) object;
						YjcWalletWritecardFinishActivity.this.getOrderResp = getOrderResp;
						YjcWalletWritecardFinishActivity.this.orderNum = orderNumber;
						YjcWalletWritecardFinishActivity.this.orderNo = orderNumber;
						updatePageHistory();
					}
				});
		yjcClientAysncTask.execute(mapReq);
	}
	
	/**
	 * 申请退款
	 * 
	 * @param context
	 */
	public void backRechargeOrder(String orderno, final Activity context) {
		RechargeOrderReq rechargeOrderReq = new RechargeOrderReq();

		rechargeOrderReq.setOrderNo(orderno);
		rechargeOrderReq.setAccessToken(WalletUtil.getToken(context));
		Map<String, Object> mapReq = new HashMap<String, Object>();
		mapReq.put("GET_CALNENIX_WALLET_EVENTID", 2);
		mapReq.put("REQ_OBJECT", rechargeOrderReq);
		Log.e("退款订单号", rechargeOrderReq.getOrderNo());
		final FoxProgressbarInterface foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(context, "正在退款中...");
		mapReq.put("foxProgressbarInterface", foxProgressbarInterface);

		YjcClientAysncTask yjcClientAysncTask = new YjcClientAysncTask(context,
				new YjcCallBackUI() {
					@Override
					public void yjcExcuteUI(Object object) {

						if (object != null) {
							foxProgressbarInterface.stopProgressBar();
							detail_icon_status.setBackgroundResource(R.drawable.detail_success);
							detail_status_comment.setText("退款成功");
							wallet_finish_button_success_line.setVisibility(View.GONE);
							wallet_finish_button_line.setVisibility(View.GONE);
							handleSuccessPay0(orderno);
						} else {
							handleSuccessPay0(orderno);
						}
					}
				});
		yjcClientAysncTask.execute(mapReq);
	}
	/**
	 * Renders a held or re-fetched order. Status text comes from OrderConstantStatus for the
	 * state, the order number shown is orderNo, and the icons include wait and refund variants.
	 * Only states 0, 3 and 5 keep an action button; all other cases hide both button rows.
	 */
	public void updatePageHistory() {
		String errorMsg = "";
		final String accountAlias = cardUsername;
		String accountNo = deviceCardId;
		String modifyTime = WalletUtil
				.getNowTimeFormat01(WalletUtil.getDate1(getOrderResp
						.getRechargeDate() * 1000l));
		Integer enumOrderStatus = getOrderResp.getOrderState();
		String orderStatusMsg = null;
		String orderAmount = "" + getOrderResp.getRechargeAmount();
		if (WalletUtil.isNotNullAndEmpty(enumOrderStatus)) {// 订单状态查询
			detail_status_error_comment.setText(errorMsg);
			detail_card_dotime_id.setText(modifyTime.substring(0,
					modifyTime.length() - 3));
			detail_card_name_id.setText(accountAlias);
			detail_card_num_id.setText(accountNo + "*(北京)");
			detail_status_comment.setText(orderStatusMsg + orderAmount + "元");
			detail_order_num_id.setText(orderNo);
			order_left_button_id.setVisibility(View.GONE);
			order_right_button_id.setVisibility(View.GONE);
			// The label is looked up once before the switch. Cases append the amount where it
			// matters, such as 1, 3 and 7.
			orderStatusMsg = OrderConstantStatus
					.getOrderStatusComment(getOrderResp.getOrderState());
			switch (enumOrderStatus) {
			// State 0 shows the wait icon, but the button behaves as in updatePage: it re-requests
			// the recharge and finishes this screen.
			case 0:
				SharedPreferences errorBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor errorBlindcardEditor = errorBlindCardPreference.edit();
				errorBlindcardEditor.putInt("WalletErrorTimes", 1);
				errorBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_wait);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_id.setText("继续充值");
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								getRechargeOrder(orderNum, YjcWalletWritecardFinishActivity.this);
								YjcWalletWritecardFinishActivity.this.finish();
							}
						});
				break;
			// State 1 writes no error flag and leaves no button, so the user leaves through the
			// title bar or back key.
			case 1:
				detail_icon_status.setBackgroundResource(R.drawable.detail_success);
				detail_status_comment.setText(orderStatusMsg + orderAmount
						+ "元");
				detail_status_error_comment.setText("");
				wallet_finish_button_success_line.setVisibility(View.GONE);
				wallet_finish_button_line.setVisibility(View.GONE);
				break;
			case 2:
				SharedPreferences errorCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor errorcardEditor = errorCardPreference.edit();
				errorcardEditor.putInt("WalletErrorTimes", 1);
				errorcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_wait);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_button_success_line.setVisibility(View.GONE);
				wallet_finish_button_line.setVisibility(View.GONE);
				break;
			// State 3 shows the refund icon and the amount, and its button starts
			// backRechargeOrder.
			case 3:
				SharedPreferences backMoneyBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor backMoneyBlindcardEditor = backMoneyBlindCardPreference
						.edit();
				backMoneyBlindcardEditor.putInt("WalletErrorTimes", 1);
				backMoneyBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_backmoney);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				detail_status_comment.setText(orderStatusMsg + orderAmount
						+ "元");
				wallet_finish_id
						.setText("申请退款");
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								backRechargeOrder(orderNum, YjcWalletWritecardFinishActivity.this);
							}
						});
				break;
			case 4:
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
				detail_status_comment.setText(orderStatusMsg);
				detail_status_error_comment.setText("");
				wallet_finish_button_success_line.setVisibility(View.GONE);
				wallet_finish_button_line.setVisibility(View.GONE);
				break;
			// State 5 offers a card rewrite through getRechargeOrder and keeps this screen open
			// for the callback's outcome.
			case 5:
				SharedPreferences errorFinishBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor errorfinishBlindcardEditor = errorFinishBlindCardPreference
						.edit();
				errorfinishBlindcardEditor.putInt("WalletErrorTimes", 1);
				errorfinishBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_wait);
				wallet_finish_button_line.setVisibility(View.GONE);
				wallet_finish_button_success_line.setVisibility(View.VISIBLE);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_id.setText("重新写卡");
				wallet_finish_id
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								getRechargeOrder(orderNum, YjcWalletWritecardFinishActivity.this);
							}
						});
				break;
			// States 6 and 7 record the error flag and show no buttons; 6 uses the refund icon,
			// and 7 uses the success icon with the amount.
			case 6:
				SharedPreferences errorfinishBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor errorfinishrBlindcardEditor = errorfinishBlindCardPreference
						.edit();
				errorfinishrBlindcardEditor.putInt("WalletErrorTimes", 1);
				errorfinishrBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_backmoney);
				detail_status_comment.setText(orderStatusMsg);
				wallet_finish_button_success_line.setVisibility(View.GONE);
				wallet_finish_button_line.setVisibility(View.GONE);
				break;
			case 7:
				SharedPreferences finishErrorBlindCardPreference = this
						.getSharedPreferences("cn.quatevia_preferences",
								Context.MODE_PRIVATE);
				Editor finisherrorBlindcardEditor = finishErrorBlindCardPreference
						.edit();
				finisherrorBlindcardEditor.putInt("WalletErrorTimes", 1);
				finisherrorBlindcardEditor.commit();
				detail_icon_status.setBackgroundResource(R.drawable.detail_success);
				detail_status_comment.setText(orderStatusMsg + orderAmount
						+ "元");
				wallet_finish_button_success_line.setVisibility(View.GONE);
				wallet_finish_button_line.setVisibility(View.GONE);
				break;
			}
		}
	}
}

/*
 * Shows one recharge order's details: its status icon, time, account, order number, amount and
 * error text, plus FAQ, feedback and service-call actions. The order arrives as JSON in the
 * launching Intent, or through getMessage when the bill-detail request answers, and both paths
 * feed updatePage. updatePage fills the shared faq, feed and service fields that the click
 * handlers read later, so those handlers only work after it has run. A status of 22 turns the sync
 * button into a link to the card-writing recharge screen, passing along this order's number,
 * amount and trimmed time.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BaiduWalletrOrderDetailActivity extends Activity implements
		View.OnClickListener, Protocol.CallBack
{
	/**
	 * These content/url pairs are set by updatePage, from the order map or from built-in
	 * fallbacks, and read when the FAQ, feedback and call buttons are clicked.
	 */
	String faqContent = null;
	String faqUrl = null;
	String feedContent = null;
	String feedUrl = null;
	String serviceContent = null;
	String serviceUrl = null;
	/**
	 * Set by updatePage and read by the continue-order click listener when it fires, not when the
	 * listener is attached.
	 */
	private String orderNo = null;
	private TextView title_text, title_right, title_left_botton1,
			title_left_botton2, order_left_button_id, order_right_button_id,
			detail_card_dotime_id, detail_card_name_id, detail_card_num_id,
			detail_order_num_id, detail_status_comment,
			detail_status_error_comment;
	private LinearLayout title_left;
	private TextView detail_icon_status, wallet_order_button_sycn,
			readcard_stop_id;
	private GifView gf2;
	private String blindDeviceId,deviceSerial,deviceCardId,deviceOtherMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_mycard_history_detail_activity);
		intview();
	}

	/**
	 * Runs once from onCreate; the page is filled immediately only when the Intent carries
	 * non-empty order JSON.
	 */
	private void intview() {

		Intent intent = getIntent();
		String OrderMapJson = intent.getStringExtra("OrderMapJson");
		Map<String, Object> finishOrderMap = null;
		// Gson parses into a plain Map, so nested objects come back as maps and each field keeps
		// its JSON type.
		if (WalletUtil.isNotNullAndEmpty(OrderMapJson)) {

			finishOrderMap = new Gson().fromJson(OrderMapJson,
					new TypeToken<Map<String, Object>>() {
					}.getType());
		}
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		// Orders still waiting to be recharged hide the left title button
		if (OrderMapJson != null && OrderMapJson.contains("待充值")) {

			// The check runs on the raw JSON text, so the button is hidden whenever that substring
			// appears anywhere in the payload.
			title_left_botton1.setVisibility(View.GONE);
		}

		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);

		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("交易详情");
		detail_icon_status = (TextView) findViewById(R.id.detail_icon_status);
		detail_card_dotime_id = (TextView) findViewById(R.id.detail_card_dotime_id);
		detail_card_name_id = (TextView) findViewById(R.id.detail_card_name_id);
		detail_card_num_id = (TextView) findViewById(R.id.detail_card_num_id);
		detail_order_num_id = (TextView) findViewById(R.id.detail_order_num_id);
		detail_status_comment = (TextView) findViewById(R.id.detail_status_comment);
		detail_status_error_comment = (TextView) findViewById(R.id.detail_status_error_comment);
		wallet_order_button_sycn = (TextView) findViewById(R.id.wallet_order_button_sycn);

		// These device values are read into fields here each time the page is built.
		SharedPreferences sp = getSharedPreferences(
				"cn.quatevia_preferences", Context.MODE_APPEND);
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");
		deviceCardId = sp.getString("deviceCardId", "");
		
		// With no usable map nothing is drawn, and the detail views keep their layout defaults.
		if (WalletUtil.isNotNullAndEmpty(finishOrderMap)
				&& finishOrderMap.size() > 0) {
			updatePage(finishOrderMap);
		}

	}

	/**
	 * Protocol callback; only responses from the bill query detail URL are handled, and all others
	 * are ignored.
	 */
	@Override
	public void getMessage(String infomation, String url) {

		if (url.equals("https://chong.baidu.com/ebbp/query/ajax/orderInfo/billQueryDetail")) {

			if (WalletUtil.isNotNullAndEmpty(infomation)) {
				Map<String, Object> orderMap = new Gson().fromJson(infomation,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				if (WalletUtil.isNotNullAndEmpty(orderMap)
						&& orderMap.size() > 0) {
					String s = (String) orderMap.get("ret");
					String s1 = (String) orderMap.get("msg");
					// The order fields sit under "content" in the response, so only that inner map
					// goes to updatePage.
					Map<String, Object> orderMap2 = (Map<String, Object>) orderMap
							.get("content");
					updatePage(orderMap2);
				}

			}
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		Integer other;
		other = R.id.add_new_card;
		// The FAQ and feedback views are looked up only in updatePage; before that they are null,
		// so clicks can match only the title-left view.
		if (v.equals(title_left)) {
			onBackPressed();
		} else if (v.equals(order_right_button_id)) {
			Intent intent = new Intent(BaiduWalletrOrderDetailActivity.this,
					BaiduWalletWebviewActivity.class);
			// The feedback page also receives the stored access token, which is an empty string if
			// none is saved.
			SharedPreferences sp = getSharedPreferences(
					Constant.getSharedFileKeyName(this), 0);
			String accessToken = sp.getString("accessToken", "");
			intent.putExtra("title", feedContent);
			intent.putExtra("url", feedUrl);
			intent.putExtra("accessToken", accessToken);
			startActivity(intent);

		} else if (v.equals(order_left_button_id)) {
			Intent intent = new Intent(BaiduWalletrOrderDetailActivity.this,
					BaiduWalletWebviewActivity.class);
			intent.putExtra("title", faqContent);
			intent.putExtra("url", faqUrl);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Reads every field as a String, so the order JSON must carry them as strings; it may run more
	 * than once, and each run overwrites the shared fields.
	 */
	@SuppressWarnings("unchecked")
	public void updatePage(Map<String, Object> map) {
		if (WalletUtil.isNotNullAndEmpty(map) && map.size() > 0) {
			String status = (String) map.get("orderStatus");
			String orderStatusMsg = (String) map.get("orderStatusMsg");
			String modifyTime = (String) map.get("modifyTime");
			String accountNo = (String) map.get("accountNo");
			String accountAlias = (String) map.get("accountAlias");
			String zone = (String) map.get("zone");
			this.orderNo = (String) map.get("orderNo");
			String orderAmount = (String) map.get("orderAmount");
			String errorMsg = (String) map.get("subErrorMsg");
			String s = (String) map.get("currency");
			// -------------服务电话------
			Map<String, Object> servicePhoneNo = (Map<String, Object>) map
					.get("servicePhoneNo");
			// A missing or empty sub-map falls back to built-in text and target, so the buttons
			// always get a label.
			if (WalletUtil.isNotNullAndEmpty(servicePhoneNo)) {
				serviceContent = (String) servicePhoneNo.get("content");
				serviceUrl = (String) servicePhoneNo.get("url");
			} else {
				serviceContent = "拨打客服热线";
				serviceUrl = "4000000000";
			}

			// -------faq-------
			Map<String, Object> faqMap = (Map<String, Object>) map.get("faq");
			if (WalletUtil.isNotNullAndEmpty(faqMap)) {
				faqContent = (String) faqMap.get("content");
				faqUrl = (String) faqMap.get("url");
			} else {
				faqContent = "常见异常情况解答";
				faqUrl = "http://api.walletapp.example/web/wallet/faq";
			}
			// -------------feed-------------------
			Map<String, Object> feedMap = (Map<String, Object>) map.get("feed");
			if (WalletUtil.isNotNullAndEmpty(feedMap)) {
				feedContent = (String) feedMap.get("content");
				feedUrl = (String) feedMap.get("url");
			} else {
				feedContent = "反馈意见";
				feedUrl = "http://api.walletapp.example/web/feedback/create";
			}
			// ------------------更新UI---------------------------
			order_left_button_id = (TextView) findViewById(R.id.order_left_button_id);
			order_left_button_id.setText(faqContent);
			order_left_button_id.setOnClickListener(this);
			order_right_button_id = (TextView) findViewById(R.id.order_right_button_id);
			order_right_button_id.setText(feedContent);
			order_right_button_id.setOnClickListener(this);

			// This label is later replaced for the statuses listed below; for other codes it keeps
			// the service text.
			wallet_order_button_sycn.setText(serviceContent);

			// Without a status only the action buttons are refreshed; the detail text and icon
			// stay unchanged.
			if (WalletUtil.isNotNullAndEmpty(status)) {
				// ----错误信息-----
				detail_status_error_comment.setText(errorMsg);
				// -----日期-----
				detail_card_dotime_id.setText(modifyTime.substring(0,
						modifyTime.length() - 3));
				// 名字-----
				detail_card_name_id.setText(accountAlias);
				// -----卡号-
				detail_card_num_id.setText(accountNo + "*(" + zone + ")");
				// --交易流水号---
				detail_order_num_id.setText(orderNo);
				// ---订单状态----
				detail_status_comment.setText(orderStatusMsg + orderAmount
						+ "元");
				// Each status code picks an icon and decides whether the sync button becomes a
				// call button, a continue button or nothing.
				switch (Integer.valueOf(status)) {
				// -----导致订单失败-----------
				case 26:// 失败
					detail_icon_status
							.setBackgroundResource(R.drawable.detail_error);
					wallet_order_button_sycn.setVisibility(View.VISIBLE);
					wallet_order_button_sycn
							.setText(R.string.wallet_order_telephone);
					orderTelephone(wallet_order_button_sycn);
					break;
				case 44:// 退款
					detail_icon_status
							.setBackgroundResource(R.drawable.detail_backmoney);
					break;
				case 11:// 已关闭
					detail_icon_status
							.setBackgroundResource(R.drawable.detail_close);
					wallet_order_button_sycn.setVisibility(View.VISIBLE);
					wallet_order_button_sycn
							.setText(R.string.wallet_order_telephone);
					orderTelephone(wallet_order_button_sycn);
					break;
				case 51:// 已关闭(用户主动关闭)
					detail_icon_status
							.setBackgroundResource(R.drawable.detail_close);
					wallet_order_button_sycn.setVisibility(View.VISIBLE);
					wallet_order_button_sycn
							.setText(R.string.wallet_order_telephone);
					orderTelephone(wallet_order_button_sycn);
					break;
				// The time passed on is trimmed the same way as the displayed time, by dropping
				// the last three characters, so a value ending in ":45" loses those three
				// characters.
				case 22:// 待充值
					detail_icon_status
							.setBackgroundResource(R.drawable.detail_wait);
					wallet_order_button_sycn.setVisibility(View.VISIBLE);
					wallet_order_button_sycn
							.setText(R.string.wallet_order_finish);
					goFinishOrder(wallet_order_button_sycn,orderAmount,modifyTime.substring(0,modifyTime.length() - 3));
					break;
				case 24:// 退款成功
					detail_icon_status
							.setBackgroundResource(R.drawable.detail_backmoney);
					wallet_order_button_sycn.setVisibility(View.VISIBLE);
					wallet_order_button_sycn
							.setText(R.string.wallet_order_telephone);
					orderTelephone(wallet_order_button_sycn);
					break;
				// A successful order needs no help links, so both the FAQ and feedback buttons are
				// hidden.
				case 33:// 充值成功
					detail_icon_status
							.setBackgroundResource(R.drawable.detail_success);
					order_left_button_id.setVisibility(View.GONE);
					order_right_button_id.setVisibility(View.GONE);
					break;

				// Unknown codes, and 44 above, leave the sync button's visibility and click
				// behaviour as the layout set them.
				default:
					break;
				}

			}
		}

	}

	/**
	 * Replaces the view's click listener with one that dials the service number.
	 */
	public void orderTelephone(TextView textview) {

		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// serviceUrl is read when the click happens, so it reflects the last updatePage
				// run; ACTION_CALL starts the call directly rather than opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ serviceUrl));
				startActivity(intent);
			}
		});

	}
	/**
	 * money and time are captured when the listener is attached, but orderNo is read from the
	 * field at click time.
	 */
	public void goFinishOrder(TextView textview,final String money,final String time) {

		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View doUnFinishView) 
			{
				Intent intent = new Intent(
						BaiduWalletrOrderDetailActivity.this,
						BaiduWalletrRechargeWriteCardActivity.class);
				
				intent.putExtra("orderNo", orderNo);
				// "1" marks the recharge screen's launch as continuing an unfinished order and not
				// a new one.
				intent.putExtra("UN_FINISH", "1");
				intent.putExtra("UN_FINISH_MONEY", money);
				intent.putExtra("UN_FINISH_TIME",time);
				startActivity(intent);
				// This detail page closes after the hand-off, so pressing back from the recharge
				// screen does not return to it.
				BaiduWalletrOrderDetailActivity.this.finish();
			}
		});

	}
}

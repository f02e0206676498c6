/*
 * Shows the result page of a card top-up order and lets the user leave it, open help or feedback
 * pages, or contact support. onCreate sets the layout, and intview gathers the intent extras and
 * the cached device values. The order details come either from a JSON map passed in the intent or
 * from a server query whose reply arrives in getMessage; both paths end in updatePage. updatePage
 * fills the labels, stores the help, feedback and service targets in fields, and picks the success
 * or failure layout. onClick and the button listeners read those fields, so they depend on
 * updatePage having run first.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.Protocol.CallBack;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BaiduWalletWritecardFinishActivity extends Activity implements OnClickListener, CallBack {
	/**
	 * Fallback help and feedback pages, used when the order data has no faq or feed entry. Their
	 * hosts also decide in onClick whether the access token is passed along.
	 */
	private static final String DEFAULT_FAQ_URL = "http://api001.example/web/wallet/faq";
	private static final String DEFAULT_FEED_URL = "http://api001.example/web/feedback/create";
	private GifView gf2;
	private TextView title_text, title_left_botton1, title_left_botton2;
	private LinearLayout title_left;
	private TextView title_right;
	private TextView detail_icon_status;
	private TextView detail_card_dotime_id;
	private TextView detail_card_name_id;
	private TextView detail_card_num_id;
	private TextView detail_order_num_id;
	private TextView detail_status_comment, detail_status_error_comment;
	private LinearLayout wallet_finish_button_line;// 两个按钮
	private TextView wallet_finish_back_main_id, wallet_finish_join_id;// 失败时的两个按钮
	private LinearLayout wallet_finish_button_success_line;// 一个按钮
	private TextView wallet_finish_id;// 一个按钮
	/**
	 * Filled from the intent in intview. resultNumCode and instructionNo together choose the
	 * success branch in updatePage, and orderNo is the key for the server query and for resuming
	 * an unfinished order.
	 */
	private String finishOrdermapJson, orderNo = null, errorMsgContent, resultNumCode, instructionNo;
	/**
	 * Cached device values from the shared preferences file. A successful top-up adds the order
	 * amount to deviceOtherMoney, and deviceCity and deviceCardId are passed to the history
	 * screen.
	 */
	private String deviceSerial, deviceOtherMoney, blindDeviceId, deviceCardId, deviceCity;
	private TextView order_left_button_id, order_right_button_id;

	/*
	 * 交易失败的异常处理
	 */
	String faqContent = null, faqUrl = null;
	/**
	 * Label and target of the feedback and service buttons. Like the faq pair, they stay null
	 * until updatePage runs, then hold either the server's values or the built-in fallbacks.
	 */
	String feedContent = null, feedUrl = null;
	String serviceContent = null, serviceUrl = null;
	private TextView detail_card_dotime_name_id;
	private RelativeLayout detail_order_num_id_rel;
	private TextView readcard_stop_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before intview, because intview looks up every view by id.
		setContentView(R.layout.wallet_mycard_writecard_finish_activity);
		this.intview();

	}

	/**
	 * Reads the intent extras and the cached device values from "cn.quatevia_preferences". It
	 * renders at once when the intent carries a non-empty order map; otherwise it queries the
	 * server and rendering waits for getMessage.
	 */
	private void intview() {

		Intent intent = getIntent();
		orderNo = intent.getStringExtra("orderNo");
		resultNumCode = intent.getStringExtra("resultNumCode");
		finishOrdermapJson = intent.getStringExtra("FinishOrdermapJson");

		errorMsgContent = intent.getStringExtra("errorMsgContent");
		instructionNo = intent.getStringExtra("instructionNo");
		Map<String, Object> finishOrderMap = null;
		// An absent or empty extra skips parsing and leaves the map null, so the server query
		// below is used instead.
		if (WalletUtil.isNotNullAndEmpty(finishOrdermapJson)) {
			Gson gson = new Gson();// Gson的创建

			// The anonymous TypeToken subclass keeps the generic Map<String, Object> type, so Gson
			// builds a map; JSON numbers become Double values and nested objects become nested
			// maps.
			finishOrderMap = gson.fromJson(finishOrdermapJson, new TypeToken<Map<String, Object>>() {
			}.getType());
		}
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		// Only the first left title button is shown. The click listener goes on the whole left
		// container, so onClick compares against title_left rather than the inner text views.
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("交易结果");

		detail_icon_status = (TextView) this.findViewById(R.id.detail_icon_status);

		detail_card_dotime_id = (TextView) this.findViewById(R.id.detail_card_dotime_id);

		detail_card_name_id = (TextView) this.findViewById(R.id.detail_card_name_id);

		detail_card_num_id = (TextView) this.findViewById(R.id.detail_card_num_id);

		detail_order_num_id = (TextView) this.findViewById(R.id.detail_order_num_id);

		detail_status_comment = (TextView) this.findViewById(R.id.detail_status_comment);

		detail_status_error_comment = (TextView) this.findViewById(R.id.detail_status_error_comment);

		wallet_finish_button_line = (LinearLayout) this.findViewById(R.id.wallet_finish_button_line);
		// 失败时的两个按钮
		wallet_finish_back_main_id = (TextView) this.findViewById(R.id.wallet_finish_back_main_id);

		wallet_finish_join_id = (TextView) this.findViewById(R.id.wallet_finish_join_id);

		wallet_finish_button_success_line = (LinearLayout) this.findViewById(R.id.wallet_finish_button_success_line);

		wallet_finish_id = (TextView) this.findViewById(R.id.wallet_finish_id);

		detail_card_dotime_name_id = (TextView) this.findViewById(R.id.detail_card_dotime_name_id);

		detail_order_num_id_rel = (RelativeLayout) this.findViewById(R.id.detail_order_num_id_rel);
		// Reads the same preferences file that updatePage later writes the error counter and the
		// balance into.
		SharedPreferences sharedPrefs = getSharedPreferences("cn.quatevia_preferences", Activity.MODE_APPEND);

		blindDeviceId = sharedPrefs.getString("deviceAddress", "");
		deviceSerial = sharedPrefs.getString("deviceSerial", "");
		deviceOtherMoney = sharedPrefs.getString("deviceOtherMoney", "");
		deviceCardId = sharedPrefs.getString("deviceCardId", "");
		deviceCity = sharedPrefs.getString("deviceCity", "");

		// A map passed by the caller is rendered directly. Otherwise orderNo is sent to the
		// server, and the page stays unfilled until getMessage receives the reply.
		if (WalletUtil.isNotNullAndEmpty(finishOrderMap) && finishOrderMap.size() > 0) {
			updatePage(finishOrderMap);
		} else {
			getOrderDetailInfo(orderNo);
		}

	}

	@Override
	public void getMessage(final String infomation, String url) {
		// Only handles non-empty replies to the order-detail request. A reply for any other URL,
		// or an empty one, leaves the page as it is.
		if (url.equals("https://chong.baidu.com/ebbp/query/ajax/orderInfo/billQueryDetail") && WalletUtil.isNotNullAndEmpty(infomation)) {
			Gson gson = new Gson();// Gson的创建

			Map<String, Object> orderMap = gson.fromJson(infomation, new TypeToken<Map<String, Object>>() {
			}.getType());

			if (WalletUtil.isNotNullAndEmpty(orderMap) && orderMap.size() > 0) {

				String ret = (String) orderMap.get("ret");
				String msg = (String) orderMap.get("msg");

				// The order fields sit under the reply's content object, which Gson has already
				// turned into a nested map. updatePage ignores it when it is null or empty.
				Map<String, Object> contentMap = (Map<String, Object>) orderMap.get("content");

				updatePage(contentMap);

			}

		}

	}

	@Override
	public void onResume() {

		super.onResume();
		// Analytics session tracking needs onResume and onPause to be paired on the same activity.
		MobclickAgent.onResume(BaiduWalletWritecardFinishActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(BaiduWalletWritecardFinishActivity.this);
	}

	@Override
	public void onClick(View v) {
		// The token is read on every click, from a preferences file whose name comes from
		// Constant.
		String accessToken = getSharedPreferences(Constant.getSharedFileKeyName(this), MODE_PRIVATE).getString("accessToken", "");
		// The help and feedback buttons are compared against fields set in updatePage. Before that
		// the fields are null, so those branches never match.
		if (v.equals(title_left)) {
			onBackPressed();
		} else if (v.equals(this.order_right_button_id)) {
			// 反馈意见
			Intent intent = new Intent(this, BaiduWalletWebviewActivity.class);
			intent.putExtra("title", this.feedContent);
			intent.putExtra("url", this.feedUrl);
			// The token is attached only when the feedback page is on the same host as the default
			// one. A server-supplied URL on another host opens without it.
			if (isSameHost(this.feedUrl, DEFAULT_FEED_URL)) {
				intent.putExtra("accessToken", accessToken);
			}
			startActivity(intent);
		} else if (v.equals(this.order_left_button_id)) {
			Intent intent = new Intent(this, BaiduWalletWebviewActivity.class);
			intent.putExtra("title", this.faqContent);
			intent.putExtra("url", this.faqUrl);
			if (isSameHost(this.faqUrl, DEFAULT_FAQ_URL)) {
				intent.putExtra("accessToken", accessToken);
			}

			startActivity(intent);

		}

	}

	/**
	 * Returns true only for an http or https URL whose host matches the reference host, ignoring
	 * case. For example, an https URL naming the same host in upper case matches. The same host
	 * under ftp does not match, and null or a relative path gives false.
	 */
	private static boolean isSameHost(String url, String reference) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		// The reference is parsed on each call, and its own scheme is not checked.
		return host.equalsIgnoreCase(Uri.parse(reference).getHost());
	}

	@Override
	public void onBackPressed() {
		// backToMain calls finish before the default back handling, which also finishes the
		// activity, so both lead to the same exit.
		backToMain();
		super.onBackPressed();
	}

	/**
	 * Fills the page from one order map; a null or empty map leaves everything untouched. Missing
	 * faq, feed or servicePhoneNo entries fall back to fixed labels and targets, so once a
	 * non-empty map arrives the buttons always get a text and a target.
	 */
	public void updatePage(Map<String, Object> map) {
		if (WalletUtil.isNotNullAndEmpty(map) && map.size() > 0) {
			String status, orderStatusMsg, modifyTime, accountNo, accountAlias, zone, orderNo, orderAmount, errorMsg, currency;
			status = (String) map.get("orderStatus");
			orderStatusMsg = (String) map.get("orderStatusMsg");
			modifyTime = (String) map.get("modifyTime");
			accountNo = (String) map.get("accountNo");
			accountAlias = (String) map.get("accountAlias");
			zone = (String) map.get("zone");
			// This local orderNo shadows the field, so the field keeps the intent value that
			// goFinishOrder sends.
			orderNo = (String) map.get("orderNo");
			orderAmount = (String) map.get("orderAmount");
			errorMsg = (String) map.get("subErrorMsg");
			currency = (String) map.get("currency");

			// The url of servicePhoneNo holds either a web address or a phone number. The failure
			// button later chooses between the history screen and a phone call by checking for the
			// text http.
			Map<String, Object> servicePhoneNo = (Map<String, Object>) map.get("servicePhoneNo");
			if (WalletUtil.isNotNullAndEmpty(servicePhoneNo)) {
				serviceContent = (String) servicePhoneNo.get("content");
				serviceUrl = (String) servicePhoneNo.get("url");
			} else {
				serviceContent = "拨打客服热线";
				serviceUrl = "4000000000";
			}

			// faq的结果展示
			Map<String, Object> faqMap = (Map<String, Object>) map.get("faq");
			if (WalletUtil.isNotNullAndEmpty(faqMap)) {
				faqContent = (String) faqMap.get("content");
				faqUrl = (String) faqMap.get("url");
			} else {
				faqContent = "常见异常情况解答";
				faqUrl = DEFAULT_FAQ_URL;
			}
			// 意见反馈
			Map<String, Object> feedMap = (Map<String, Object>) map.get("feed");
			if (WalletUtil.isNotNullAndEmpty(feedMap)) {
				feedContent = (String) feedMap.get("content");
				feedUrl = (String) feedMap.get("url");
			} else {
				feedContent = "反馈意见";
				feedUrl = DEFAULT_FEED_URL;
			}

			// 两个按钮展示
			order_left_button_id = (TextView) this.findViewById(R.id.order_left_button_id);
			order_left_button_id.setText(faqContent);
			order_left_button_id.setOnClickListener(this);
			order_right_button_id = (TextView) this.findViewById(R.id.order_right_button_id);
			order_right_button_id.setText(feedContent);
			order_right_button_id.setOnClickListener(this);

			// Without an orderStatus, the button targets are set but no detail label or result
			// layout changes.
			if (WalletUtil.isNotNullAndEmpty(status)) {

				detail_status_error_comment.setText(errorMsg);
				// date
				detail_card_dotime_id.setText(modifyTime.substring(0, modifyTime.length() - 3));

				// 卡名
				detail_card_name_id.setText(accountAlias);
				// 卡号
				detail_card_num_id.setText(accountNo + "*" + "(" + zone + ")");
				// 订单号
				detail_order_num_id.setText(orderNo);
				// order状态
				detail_status_comment.setText(orderStatusMsg + orderAmount + "元");
				// Success needs both intent codes to match. Any other pair, including missing
				// extras, takes the failure branch whatever orderStatus the map holds.
				if ("6000000".equals(resultNumCode) && "0000".equals(instructionNo)) {
					MobclickAgent.onEvent(this, "Baidu_recharge_success_click", "百度充值成功");
					order_left_button_id.setVisibility(View.GONE);
					order_right_button_id.setVisibility(View.GONE);
					/* 成功的时候, */
					// 成功的图标
					detail_icon_status.setBackgroundResource(R.drawable.detail_success);

					// Replaces the status text set just above with the success wording.
					detail_status_comment.setText("充值成功" + orderAmount + "元");
					// 成功时,次数清零
					SharedPreferences.Editor editor = getSharedPreferences("cn.quatevia_preferences", 0).edit();
					editor.putInt("WalletErrorTimes", 0);
					editor.putString("BOOL_UPDATE_MAINPAGE", "1");
					editor.putString("deviceOtherMoney", (Double.valueOf(deviceOtherMoney).doubleValue() + Double.valueOf(orderAmount).doubleValue()) + "");
					// commit writes synchronously, so the new balance is stored before the user
					// can leave this page.
					editor.commit();
					detail_status_error_comment.setText("");
					// 返回主页
					wallet_finish_button_success_line.setVisibility(View.VISIBLE);
					wallet_finish_button_line.setVisibility(View.GONE);
					wallet_finish_id.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							backToMain();

						}
					});
				} else {
					MobclickAgent.onEvent(this, "Baidu_recharge_success_click", "百度充值失败");
					SharedPreferences.Editor editor = getSharedPreferences("cn.quatevia_preferences", 0).edit();
					// A failure sets the error counter to 1 rather than adding to it.
					editor.putInt("WalletErrorTimes", 1);
					editor.commit();
					detail_icon_status.setBackgroundResource(R.drawable.detail_error);

					wallet_finish_button_line.setVisibility(View.VISIBLE);
					wallet_finish_button_success_line.setVisibility(View.GONE);
					// The caller's error text is shown only when it contains the word for failure;
					// otherwise a fixed apology is shown.
					if (errorMsgContent.contains("失败")) {
						detail_status_comment.setText(errorMsgContent);
					} else {
						detail_status_comment.setText("抱歉,充值失败");
					}

					wallet_finish_back_main_id.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							backToMain();

						}
					});
					// serviceUrl is read when the button is clicked, not captured here, so the
					// click uses the value from the latest updatePage call.
					wallet_finish_join_id.setText(serviceContent);
					wallet_finish_join_id.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (serviceUrl.contains("http")) {
								toHistory();
							} else {
								orderTelephone();
							}

						}
					});

				}

			}
		}

	}

	/**
	 * Only closes this activity; no result is passed back.
	 */
	public void backToMain() {
		this.finish();
	}

	/**
	 * Opens the history screen for the cached card with an empty card name, then closes this page
	 * so that back does not return here.
	 */
	public void toHistory() {

		Intent history_intent = new Intent(this, BaiduWalletHistoryActivity.class);

		Bundle bundle = new Bundle();
		DeviceCardInfo deviceCardInfo = new DeviceCardInfo();
		deviceCardInfo.setCardCityName(deviceCity);
		deviceCardInfo.setCardName("");
		deviceCardInfo.setCardNum(deviceCardId);
		bundle.putSerializable("DeviceCardInfo", deviceCardInfo);
		history_intent.putExtras(bundle);

		startActivity(history_intent);
		this.finish();

	}

	// 返回拨打电话
	public void orderTelephone() {
		// ACTION_CALL dials serviceUrl at once, which on Android needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + serviceUrl));
		startActivity(intent);

	}

	/*
	 * 未完成状态下,返回时的处理
	 */
	public void goFinishOrder(TextView textview, final String money, final String time) {
		// Makes the given view reopen the write-card screen for this order in unfinished mode,
		// passing money and time unchanged, then closes this page.
		textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent finishintent = new Intent(BaiduWalletWritecardFinishActivity.this, BaiduWalletrRechargeWriteCardActivity.class);
				finishintent.putExtra("orderNo", orderNo);
				finishintent.putExtra("UN_FINISH", "1");
				finishintent.putExtra("UN_FINISH_MONEY", money);

				finishintent.putExtra("UN_FINISH_TIME", time);
				startActivity(finishintent);
				BaiduWalletWritecardFinishActivity.this.finish();
			}
		});
	}

	/*
	 * 回单接口:
	 */
	public void getOrderDetailInfo(String orderNo) {

		SharedPreferences sharedPrefs = getSharedPreferences("cn.quatevia_preferences", Activity.MODE_APPEND);

		String SESSION_BDUSS = sharedPrefs.getString("SESSION_BDUSS", "");
		String SESSION_PTOKEN = sharedPrefs.getString("SESSION_PTOKEN", "");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderNo", orderNo);
		params.put("returnType", "2");
		params.put("mobileType", "2");

		params.put("ua", WalletUtil.getUA(this));
		// The session value from preferences goes under the key Cookie in the form BDUSS=value.
		// Protocol then sends the request with this activity as callback. Its reply reaches
		// getMessage under the same URL string, which is how getMessage recognises it.
		params.put("Cookie", "BDUSS=" + SESSION_BDUSS);
		// 后台调用接口并返回相应内容
		new Protocol(BaiduWalletWritecardFinishActivity.this, "https://chong.baidu.com/ebbp/query/ajax/orderInfo/billQueryDetail", params, BaiduWalletWritecardFinishActivity.this);

	}

}

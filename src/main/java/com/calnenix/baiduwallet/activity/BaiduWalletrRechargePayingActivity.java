/*
 * Lets the user choose a top-up amount for the card saved in shared preferences, then hands that
 * amount to the payment flow. On creation it reads the card number, city and balance from
 * preferences, shows them, and posts a card query. The getMessage callback tells replies apart by
 * request URL and fills the notice, the tips and the amount grid. Tapping a usable grid cell
 * records chooseItem and enables the sync button. When the user is logged in, that button posts a
 * pre-pay check, whose reply either offers to resume an unfinished order or passes the chosen
 * amount on. Both requests go through Protocol with this activity as the callback, and each shows
 * the progress bar until getMessage runs.
 */
package com.calnenix.baiduwallet.activity;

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

import com.baidu.sapi2.SapiAccountManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.adapter.WalletMoneyGirdViewAdapter;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.BaiduLoginUtil;
import com.calnenix.baiduwallet.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduWalletrRechargePayingActivity extends Activity implements View.OnClickListener, Protocol.CallBack {
	/**
	 * Denomination map of the last usable grid cell tapped. It stays null until then, and the
	 * pre-pay reply only moves on to payment once it is set.
	 */
	private Map<String, Object> chooseItem;
	private TextView recharge_notice_id;
	private TextView recharge_tips_id;
	private GridView gridview;
	private Drawable drawableGridview;
	private TextView devicecard_id;
	private TextView devicecard_city;
	private TextView devicecard_othermoney;
	private RelativeLayout recharge_pay_rel2_id;
	private RelativeLayout recharge_pay_rel1_id;
	/**
	 * These card values are loaded once in intview, and a missing key yields an empty string.
	 */
	private String blindDeviceId;// 绑定设备的ID
	private String deviceSerial;
	private String deviceCardId;// 卡号
	private String deviceOtherMoney;// 卡内余额
	private String deviceCity;
	TextView wallet_button_sycn;// 同步按钮
	ProgressBar progressBar;// 加载

	/**
	 * Retry link, shown and given this click listener only after a card query comes back with an
	 * empty body.
	 */
	private TextView wallet_money_reloading;
	private TextView wallet_money_pic_web;
	/** GridView的点击Item */
	private TextView wallet_history_money_last;

	/** GridView的点击Item */
	private TextView wallet_history_money_now;

	/** 标题 */
	private TextView title_text;

	/** title左边的按钮 */
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private LinearLayout title_left;
	/** title右边的按钮 */
	private TextView title_right;
	private LinearLayout title_right_button_linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_pay_recharge_activity);
		intview();
	}

	/**
	 * 控件初始化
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
		// The sync button starts disabled and grey. Only ItemClickListener enables it, so the
		// pre-pay check can't be posted before an amount is picked.
		wallet_button_sycn = (TextView) findViewById(R.id.wallet_button_sycn);
		wallet_button_sycn.setOnClickListener(this);
		wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
		wallet_button_sycn.setEnabled(false);
		recharge_notice_id = (TextView) findViewById(R.id.recharge_notice_id);
		recharge_tips_id = (TextView) findViewById(R.id.recharge_tips_id);
		// The loading panel (rel2) shows and the content panel (rel1) hides until getMessage
		// receives a non-empty card query reply.
		recharge_pay_rel2_id = (RelativeLayout) findViewById(R.id.recharge_pay_rel2_id);
		recharge_pay_rel2_id.setVisibility(View.VISIBLE);
		recharge_pay_rel1_id = (RelativeLayout) findViewById(R.id.recharge_pay_rel1_id);
		recharge_pay_rel1_id.setVisibility(View.GONE);
		wallet_money_pic_web = (TextView) findViewById(R.id.wallet_money_pic_web);
		wallet_money_reloading = (TextView) findViewById(R.id.wallet_money_reloading);
		// 从sharePreference中获取信息
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
		// All five values default to an empty string, which the display checks below and the
		// balance parameter in miscCheckAndQuery treat as absent.
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");
		deviceCardId = sp.getString("deviceCardId", "");
		deviceOtherMoney = sp.getString("deviceOtherMoney", "");
		deviceCity = sp.getString("deviceCity", "");
		devicecard_id = (TextView) findViewById(R.id.devicecard_id);
		if (WalletUtil.isNotNullAndEmpty(deviceCardId)) {
			// Inserts a space after the eighth character and appends an asterisk, e.g.
			// "1234567890" is shown as "12345678 90*".
			devicecard_id.setText(deviceCardId.substring(0, 8) + " " + deviceCardId.substring(8) + "*");
		}
		devicecard_city = (TextView) findViewById(R.id.devicecard_city);
		devicecard_city.setText(deviceCity);
		devicecard_othermoney = (TextView) findViewById(R.id.devicecard_othermoney);
		if (WalletUtil.isNotNullAndEmpty(deviceOtherMoney)) {
			devicecard_othermoney.setText(deviceOtherMoney + "元");
		}
		// The query is sent last, so every view that getMessage updates is already bound.
		miscCheckAndQuery();
	}

	/**
	 * 初始化GirdView
	 */
	public void initGridView(List<Map<String, Object>> denominationList) {
		// Runs on each card query reply that carries content, so a reload builds a fresh adapter
		// over the new list. The selector drawable marks the pressed cell.
		gridview = (GridView) findViewById(R.id.gridview);
		// 调整点击后的背景色的显示
		drawableGridview = getResources().getDrawable(R.drawable.walletmoney_select);
		gridview.setSelector(drawableGridview);
		WalletMoneyGirdViewAdapter walletMoneyGirdViewAdapter = new WalletMoneyGirdViewAdapter(
				BaiduWalletrRechargePayingActivity.this);
		walletMoneyGirdViewAdapter.setData(denominationList);
		gridview.setAdapter(walletMoneyGirdViewAdapter);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onResume() {
		// Restores only the text colour of the cell highlighted last; its background and
		// chooseItem are left unchanged.
		if (wallet_history_money_last != null) {
			wallet_history_money_last.setTextColor(getResources().getColor(R.color.wallet_button_money_num));
		}
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		// Views are matched against the fields bound in intview. wallet_money_reloading only
		// reaches here after a failed query has attached this listener.
		if (v.equals(title_left)) {
			onBackPressed();
		} else if (v.equals(title_right_button_linear)) {// 交易历史按钮
			// A logged-in user goes to the history screen with a DeviceCardInfo holding the city,
			// the card number and an empty card name. Anyone else goes to login, and nothing
			// reopens the history screen afterwards.
			if (SapiAccountManager.getInstance().isLogin()) {
				BaiduLoginUtil.setLoginSession(this);
				Intent intent = new Intent(BaiduWalletrRechargePayingActivity.this, BaiduWalletHistoryActivity.class);
				Bundle bundle = new Bundle();
				DeviceCardInfo deviceCardInfo1 = new DeviceCardInfo();
				deviceCardInfo1.setCardCityName(deviceCity);
				deviceCardInfo1.setCardName("");
				deviceCardInfo1.setCardNum(deviceCardId);
				bundle.putSerializable("DeviceCardInfo", deviceCardInfo1);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		} else if (v.equals(wallet_money_reloading)) {// 重新加载
			// Puts the loading image back and hides the retry link before sending the query again.
			wallet_money_pic_web.setBackgroundResource(R.drawable.loading_wallet_money);
			wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
			wallet_money_reloading.setVisibility(View.GONE);
			wallet_money_reloading.setOnClickListener(BaiduWalletrRechargePayingActivity.this);
			miscCheckAndQuery();
		} else if (v.equals(wallet_button_sycn)) {// 同步
			// Only a logged-in user can post the pre-pay check. Otherwise the login screen opens,
			// and the user must tap sync again on return.
			if (SapiAccountManager.getInstance().isLogin()) {
				BaiduLoginUtil.setLoginSession(this);
				walletCheckAccount();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 更新通知、提示、按钮、item
	 */
	public void updateNoticeAndUI(String ret, String errorMsg, List<Map<String, Object>> denominationList,
			String noticeContent, String tipsContent) {
		// Both branches leave the sync button grey, and a ret other than "0" also puts the server
		// msg on its label. The button's enabled state is not changed here.
		if ("0".equals(ret)) {
			wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
		} else {
			wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
			wallet_button_sycn.setText(errorMsg);
		}
		// The notice and tips become empty text when the reply has no content or lacks those
		// objects.
		recharge_notice_id.setText("通知：" + noticeContent);
		recharge_tips_id.setText(tipsContent);
		initGridView(denominationList);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, this opens the recharge activity and finishes, so back
		// leads there rather than to the screen that started this one.
		super.onBackPressed();
		Intent intent = new Intent(BaiduWalletrRechargePayingActivity.this, BaiduWalletrRechargeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 卡状态有问题
	 */
	private void onerrordialog() {
		// Shown for the card query result 6200027. Either button finishes the activity.
		DialogUtil.alertDialogDelete(BaiduWalletrRechargePayingActivity.this, R.string.prompt, R.string.confirm, R.string.cancel,
				R.string.wallet_ykt_unwalk_content, R.string.wallet_ykt_unwalk_content_comment,
				new DialogUtil.DialogUtilCallBack() {
					@Override
					public void okFuncBack() {
						finish();
					}

					@Override
					public void cancleFuncBack() {
						finish();
					}
				});
	}

	/**
	 * 回调函数
	 */
	@Override
	public void getMessage(String infomation, String url) {
		// Dispatches on the request URL, which must equal the string given to Protocol. A reply
		// for any other URL only hides the progress bar.
		progressBar.setVisibility(View.GONE);
		if (url.equals("https://chong.baidu.com/ebbp/nologin/ajax/miscCheckAndQuery")) {
			if (WalletUtil.isNotNullAndEmpty(infomation)) {
				// Switches to the content panel as soon as a reply body exists, before ret is
				// looked at.
				recharge_pay_rel1_id.setVisibility(View.VISIBLE);
				recharge_pay_rel2_id.setVisibility(View.GONE);
				// Gson parses into plain maps and lists, so JSON numbers come back as Double. The
				// String casts below rely on those fields being JSON strings.
				Map<String, Object> orderMap = new Gson().fromJson(infomation,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				if (WalletUtil.isNotNullAndEmpty(orderMap) && orderMap.size() > 0) {
					String ret = (String) orderMap.get("ret");
					String msg = (String) orderMap.get("msg");
					if ("6200027".equals(ret)) {
						onerrordialog();
					} else {
						@SuppressWarnings("unchecked")
						Map<String, Object> contentMap = (Map<String, Object>) orderMap.get("content");
						// Without a content object, the grid gets an empty list and the notice and
						// tips get empty text.
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> denominationList = contentMap == null
								? new ArrayList<Map<String, Object>>()
								: (List<Map<String, Object>>) contentMap.get("denominationList");
						@SuppressWarnings("unchecked")
						Map<String, String> notice = contentMap == null ? null : (Map<String, String>) contentMap.get("notice");
						@SuppressWarnings("unchecked")
						Map<String, String> tips = contentMap == null ? null : (Map<String, String>) contentMap.get("tips");
						String noticeContent = notice == null ? "" : notice.get("content");
						String tipsContent = tips == null ? "" : tips.get("content");
						updateNoticeAndUI(ret, msg, denominationList, noticeContent, tipsContent);
					}
				}
			} else {
				// Empty reply: the loading panel returns with the failure image and a retry link,
				// whose click listener is attached here.
				recharge_pay_rel2_id.setVisibility(View.VISIBLE);
				recharge_pay_rel1_id.setVisibility(View.GONE);
				wallet_money_pic_web.setBackgroundResource(R.drawable.loading_wallet_money_false);
				wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
				wallet_money_reloading.setVisibility(View.VISIBLE);
				wallet_money_reloading.setOnClickListener(BaiduWalletrRechargePayingActivity.this);
				return;
			}
		} else if (url.equals("https://chong.baidu.com/ebbp/ajax/prePay/check")) {
			if (WalletUtil.isNotNullAndEmpty(infomation)) {
				Map<String, Object> orderMap = new Gson().fromJson(infomation,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				@SuppressWarnings("unchecked")
				Map<String, Object> contentMap = (Map<String, Object>) orderMap.get("content");
				// Without content, the server msg (or empty text) is shown as a toast and nothing
				// else changes.
				if (contentMap == null) {
					String msg = (String) orderMap.get("msg");
					WalletUtil.Toast(BaiduWalletrRechargePayingActivity.this, msg == null ? "" : msg);
					return;
				}
				String resultNumCode = (String) contentMap.get("resultNumCode");
				String tip = (String) contentMap.get("tip");
				String kindTip = (String) contentMap.get("kindTip");
				String mobile = (String) contentMap.get("mobile");
				// A null tip or kindTip is replaced by an empty string before logging.
				Log.e("tip=", tip == null ? "" : tip);
				Log.e("kindTip=", kindTip == null ? "" : kindTip);
				@SuppressWarnings("unchecked")
				final Map<String, Object> orderInfoDto = (Map<String, Object>) contentMap.get("orderInfoDto");
				// Confirm resumes the order in the write-card activity. Cancel leaves the user
				// here with the current selection.
				if ("6500017".equals(resultNumCode)) {// 有未完成订单
					DialogUtil.alertDialogDelete(this, R.string.prompt, R.string.wallet_card_unfinish_onbutton, R.string.cancel,
							R.string.wallet_card_unfinish_dialog_content, R.string.wallet_card_unfinish_dialog_content_comment,
							new DialogUtil.DialogUtilCallBack() {

								@Override
								public void okFuncBack() {
									// If the reply has no orderInfoDto, confirm starts nothing.
									if (WalletUtil.isNotNullAndEmpty(orderInfoDto)) {
										String orderNo = (String) orderInfoDto.get("orderNo");
										String money = (String) orderInfoDto.get("orderAmount");
										String time = (String) orderInfoDto.get("modifyTime");
										Intent intent = new Intent(BaiduWalletrRechargePayingActivity.this,
												BaiduWalletrRechargeWriteCardActivity.class);
										intent.putExtra("orderNo", orderNo);
										intent.putExtra("UN_FINISH", "1");
										intent.putExtra("UN_FINISH_MONEY", money);
										// Drops the last three characters of modifyTime, e.g.
										// "12:30:45" becomes "12:30".
										intent.putExtra("UN_FINISH_TIME", time.substring(0, time.length() - 3));
										startActivity(intent);
										finish();
									}
								}

								@Override
								public void cancleFuncBack() {
								}
							});
				} else {
					// Any other result code continues to payment, but only when an amount has been
					// chosen.
					if (WalletUtil.isNotNullAndEmpty(chooseItem)) {
						MobclickAgent.onEvent(BaiduWalletrRechargePayingActivity.this, "Baidu_recharge_click", "百度充值第二步选择金额");
						Intent intent = new Intent(BaiduWalletrRechargePayingActivity.this,
								BaiduWalletrRechargePaying2Activity.class);
						// Only result 6500018 sets needSendMobile to "1".
						if ("6500018".equals(resultNumCode)) {
							intent.putExtra("needSendMobile", "1");
						} else {
							intent.putExtra("needSendMobile", "0");
						}
						// actualPrice is joined to an empty string, so a JSON number gives Gson's
						// Double text, e.g. 50 becomes "50.0".
						intent.putExtra("recharge_money", "" + chooseItem.get("actualPrice"));
						intent.putExtra("tip", tip);
						intent.putExtra("kindTip", kindTip);
						intent.putExtra("mobile", mobile);
						startActivity(intent);
						finish();
					} else {
						WalletUtil.Toast(BaiduWalletrRechargePayingActivity.this, "请选择充值面额");
					}
				}

			}
		}
	}

	/**
	 * 监听GirdView点击事件
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// canUse is cast to Boolean, which is what Gson produces for a JSON true or false.
			Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
			Boolean boolUse = (Boolean) item.get("canUse");
			// An unusable amount shows its errorMsg and disables sync. chooseItem and the
			// highlighted cell still hold the previous choice.
			if (!boolUse) {
				String errorMsg = (String) item.get("errorMsg");
				WalletUtil.ToastTime(BaiduWalletrRechargePayingActivity.this, errorMsg == null ? "" : errorMsg);
				wallet_button_sycn.setEnabled(false);
				wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
				return;
			} else {
				// Keeps a single highlighted cell: the previous one is reset to the unfocused look
				// before the new one is coloured and remembered.
				wallet_history_money_now = (TextView) view.findViewById(R.id.recharge_pay_value_id);
				if (wallet_history_money_last != null) {
					wallet_history_money_last.setTextColor(getResources().getColor(R.color.wallet_button_side));
					wallet_history_money_last.setBackground(getResources().getDrawable(R.drawable.gridview_unfocused));

				}
				wallet_history_money_now.setTextColor(getResources().getColor(R.color.white));
				wallet_history_money_now.setBackgroundColor(getResources().getColor(R.color.wallet_dialog_ok));
				wallet_history_money_last = wallet_history_money_now;
				chooseItem = item;
				wallet_button_sycn.setEnabled(true);
				wallet_button_sycn.setBackgroundResource(R.drawable.rounded_change_wallet);
			}

		}

	}

	/**
	 * 查询卡状态,返回denominationList
	 */
	public void miscCheckAndQuery() {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bizType", "1003000");
		params.put("subBizType", "1003001");
		params.put("instCode", "BJYKT");
		params.put("accessChannel", "APP");
		params.put("imei", WalletUtil.getPhoneImeil(this));
		if (WalletUtil.isNotNullAndEmpty(deviceOtherMoney)) {
			// Multiplies the stored balance by 100 and truncates it to an int, e.g. "12.5" is sent
			// as "1250". The parameter is left out when no balance is stored.
			params.put("cardBalance", "" + Double.valueOf(Double.valueOf(deviceOtherMoney) * 100).intValue());
		}
		params.put("returnType", "2");
		params.put("ua", WalletUtil.getUA(this));
		// The object is not kept. The reply is matched in getMessage by this URL.
		@SuppressWarnings("unused")
		Protocol protocol = new Protocol(BaiduWalletrRechargePayingActivity.this,
				"https://chong.baidu.com/ebbp/nologin/ajax/miscCheckAndQuery", params, this);
	}

	/**
	 * 检查订单有无未完成订单
	 */
	public void walletCheckAccount() {
		// The progress bar stays visible until getMessage handles the reply.
		progressBar.setVisibility(View.VISIBLE);
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
		String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
		String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bizType", "1003000");
		params.put("subBizType", "1003001");
		params.put("instCode", "BJYKT");
		// Sends the card number as accountNo and the stored SESSION_BDUSS as a Cookie parameter.
		params.put("accountNo", deviceCardId);
		params.put("returnType", "2");
		params.put("ua", WalletUtil.getUA(this));
		params.put("Cookie", "BDUSS=" + SESSION_BDUSS);
		@SuppressWarnings("unused")
		Protocol protocol = new Protocol(BaiduWalletrRechargePayingActivity.this,
				"https://chong.baidu.com/ebbp/ajax/prePay/check", params, this);
	}
}

/*
 * Shows the details of one charge record, which the history list passes as a JSON map under
 * "OrderMapJson". intview parses the JSON, binds the views with fixed labels, reads the card id
 * from the same preferences file the list uses, and then calls updatePage. updatePage fills in the
 * time, card id, order number, amount and status, and picks a status icon by matching substrings
 * of the status text. orderTelephone and goFinishOrder attach click handlers to a view passed in:
 * one dials serviceUrl, the other opens the recharge write-card screen with this order's number
 * and closes this screen.
 */
package com.calnenix.bj_wfc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.activity.BaiduWalletrRechargeWriteCardActivity;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class WfcWalletrOrderDetailActivity extends Activity implements
		View.OnClickListener, Protocol.CallBack {
	private String deviceCardId;

	private TextView readcard_stop_id;
	/*** Activity 中的组件 */
	private LinearLayout title_left;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private TextView title_right;
	private TextView title_text;
	private TextView order_left_button_id;
	private TextView order_right_button_id;
	private TextView detail_icon_status;
	private TextView detail_order_num_id;
	private TextView detail_order_num_id2;
	private TextView detail_order_num_val;
	private TextView detail_card_dotime_id; 
	private TextView detail_card_num_id;
	private TextView detail_card_name_id;
	private TextView detail_card_name_val;
	private TextView detail_status_error_comment;
	private TextView detail_status_comment;
	private TextView wallet_order_button_sycn;

	String faqContent = null;
	String faqUrl = null;
	String feedContent = null;
	String feedUrl = null;
	String serviceContent = null;
	String serviceUrl = null;

	/** GIF 动画 */
	private GifView gf2;

	// 订单号
	private String orderNo = null;
	
	private String deviceSerial;
	
	private String deviceOtherMoney;
	private String blindDeviceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallet_mycard_history_detail_activity);
		intview();

	}

	@SuppressWarnings("unchecked")
	private void intview() {
        // The map stays null unless the extra holds a non-empty string.
        String OrderMapJson = getIntent().getStringExtra("OrderMapJson");
        Map<String, Object> finishOrderMap= null;
        if(WalletUtil.isNotNullAndEmpty(OrderMapJson)){
        	// The TypeToken keeps the generic Map type, so Gson builds a Map<String, Object>. The
        	// list activity stored only strings, so updatePage's String casts hold for data coming
        	// from it.
        	finishOrderMap = new Gson().fromJson(OrderMapJson, new TypeToken<Map<String, Object>>() {}.getType());
        }

		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		// Searches the whole JSON text, not just the status field. Any record whose JSON contains
		// "待充值" anywhere hides the left title label.
		if (OrderMapJson.contains("待充值")) {
			title_left_botton1.setVisibility(View.GONE);
		}
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_left.setVisibility(View.VISIBLE);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("交易详情");

		// These locals share their names with the fields; the views are hidden through the locals,
		// and the fields of the same names are not assigned here.
		TextView order_right_button_id = (TextView) findViewById(R.id.order_right_button_id);
		order_right_button_id.setVisibility(View.GONE);
		TextView order_left_button_id = (TextView) findViewById(R.id.order_left_button_id);
		order_left_button_id.setVisibility(View.GONE);
		detail_order_num_val = (TextView) findViewById(R.id.detail_order_num_val);
		detail_order_num_val.setText("订单号");
		detail_card_name_val = (TextView) findViewById(R.id.detail_card_name_val);
		detail_card_name_val.setText("交易类型");
		detail_icon_status = (TextView) findViewById(R.id.detail_icon_status);
		detail_card_dotime_id = (TextView) findViewById(R.id.detail_card_dotime_id);
		detail_card_name_id = (TextView) findViewById(R.id.detail_card_name_id);
		detail_card_name_id.setText("微信支付");
		detail_card_num_id = (TextView) findViewById(R.id.detail_card_num_id);
		detail_order_num_id = (TextView) findViewById(R.id.detail_order_num_id);
		detail_order_num_id.setVisibility(View.GONE);
		detail_order_num_id2 = (TextView) findViewById(R.id.detail_order_num_id2);
		detail_order_num_id2.setVisibility(View.VISIBLE);
		detail_status_comment = (TextView) findViewById(R.id.detail_status_comment);
		detail_status_error_comment = (TextView) findViewById(R.id.detail_status_error_comment);

		wallet_order_button_sycn = (TextView) findViewById(R.id.wallet_order_button_sycn);
		// Hidden by default; updatePage shows it only for refund statuses that are not full
		// refunds.
		wallet_order_button_sycn.setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", MODE_APPEND);
        blindDeviceId = sp.getString("deviceAddress", "");
        deviceSerial = sp.getString("deviceSerial", "");
        // The preferences must be read before updatePage runs, because updatePage shows
        // deviceCardId; in the opposite order the card number field would show null.
        deviceCardId = sp.getString("deviceCardId", ""); 

		// updatePage runs the same check again, so it can also be called from elsewhere with a
		// null or empty map.
		if (WalletUtil.isNotNullAndEmpty(finishOrderMap) && finishOrderMap.size() > 0) {
			// 根据订单数据初始化界面
			updatePage(finishOrderMap);
			 
		}
	}
 
	@Override
	public void getMessage(String request, String url) {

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

	/** 主要判断是点击事件来源于哪个按钮，或则是哪个View的事件 */
	@Override
	public void onClick(View v) {
		if (v.equals(R.id.add_new_card)) {// 添加卡片
		
		}
		// The back area leaves through onBackPressed, the same path as the system back key.
		if (v.equals(title_left)) {// 返回
			this.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void updatePage(Map<String, Object> map) {
		if (WalletUtil.isNotNullAndEmpty(map) && map.size() > 0) {
			String orderStatusMsg = (String) map.get("orderStatusMsg");
			String modifyTime = (String) map.get("modifyTime");
			orderNo = (String) map.get("orderNo");
			String orderAmount = (String) map.get("orderAmount");

			// Drops the last three characters, so a 19-character timestamp shows as 16 characters.
			// The value must be non-null and at least three characters long, or this throws.
			detail_card_dotime_id.setText(modifyTime.substring(0, modifyTime.length() - 3));
			detail_card_num_id.setText(deviceCardId);
			detail_order_num_id2.setText(orderNo);
			// Example: status "充值完成" with amount "12.5" displays "充值完成12.5元".
			detail_status_comment.setText(orderStatusMsg+orderAmount+"元");
			
			// The first match wins, so the order of these tests decides the icon. A status that
			// matches none of them keeps the layout's default background.
			if (orderStatusMsg.contains("未支付")) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_close);
			} else if (orderStatusMsg.contains("充值完成")) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_success);
			} else if (orderStatusMsg.contains("退款") && !orderStatusMsg.contains("已全额退款")) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_backmoney);
				wallet_order_button_sycn.setVisibility(View.VISIBLE);
			} else if (orderStatusMsg.contains("已全额退款")) {
				detail_icon_status.setBackgroundResource(R.drawable.detail_backmoney);
			}
		}
	}

	/** 呼叫服务中心 */
	public void orderTelephone(TextView textview) {
		// serviceUrl is read when the view is clicked, not when the listener is attached.
		// ACTION_CALL dials at once and needs the CALL_PHONE permission.
		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + serviceUrl));
				startActivity(intent);
			}
		});
	}

	/** 继续未完成订单的充值 */
	public void goFinishOrder(TextView textview, final String money,
			final String time) {
		// orderNo is read at click time, so it holds whatever updatePage last stored. This screen
		// finishes after starting the recharge screen, so going back from there does not return
		// here.
		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WfcWalletrOrderDetailActivity.this,
						BaiduWalletrRechargeWriteCardActivity.class);
				intent.putExtra("orderNo", orderNo); // 传递订单号
				// 不完成订单的 状态
				intent.putExtra("UN_FINISH", "1");
				intent.putExtra("UN_FINISH_MONEY", money);
				intent.putExtra("UN_FINISH_TIME", time);
				startActivity(intent);
				WfcWalletrOrderDetailActivity.this.finish();
			}
		});
	}

}

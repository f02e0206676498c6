/*
 * Shows a transaction-history chooser whose title-bar back area closes the screen and whose
 * buttons open one of the history screens. onCreate inflates the layout, and intview then binds
 * the views and registers this activity as their click listener. onClick compares the clicked view
 * with the stored fields and starts the matching activity. For the Baidu wallet button it first
 * checks the account SDK's login state and opens the login screen instead when no user is logged
 * in.
 */
package com.calnenix.bj_wfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccountManager;
import com.calnenix.baiduwallet.activity.BaiduWalletrMyCardActivity;
import com.calnenix.baiduwallet.activity.LoginActivity;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.util.BaiduLoginUtil;
import com.calnenix.bj_yjc.activity.YjcWalletHistoryActivity;

public class ChooseBdOrWfcHistory extends Activity implements View.OnClickListener,
		Protocol.CallBack {

	LinearLayout title_left ;
	TextView title_left_botton1;
	TextView title_left_botton2;
	TextView title_right;
	TextView title_text;
	TextView bd_history_button;
	TextView wfc_history_button;
	TextView calnenix_history_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wfc_choose_wallet_activity);
		intview();

	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. An id
	 * missing from that layout gives null, and the setVisibility or setOnClickListener call after
	 * it throws.
	 */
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
		title_text.setText("交易记录");
		
		wfc_history_button = (TextView) findViewById(R.id.wfc_history_button);
		wfc_history_button.setOnClickListener(this);
		bd_history_button = (TextView) findViewById(R.id.bd_history_button);
		bd_history_button.setOnClickListener(this);
		calnenix_history_button = (TextView) findViewById(R.id.calnenix_history_button);
		// This button starts out GONE, yet its listener is still registered, so its onClick branch
		// works as soon as the view is made visible.
		calnenix_history_button.setVisibility(View.GONE);
		calnenix_history_button.setOnClickListener(this);
	}
	/**主要判断是点击事件来源于哪个按钮，或则是哪个View的事件*/
	@Override
	public void onClick(View v) {
		Intent intent;
		// The checks are separate ifs rather than else-ifs. A view equals at most one of these
		// fields, so at most one branch runs per click.
		if(v.equals(title_left)){
			this.finish();
		}
		if(v.equals(calnenix_history_button)){
			intent =new Intent(ChooseBdOrWfcHistory.this,YjcWalletHistoryActivity.class);
			this.startActivity(intent);
		}
		if(v.equals(wfc_history_button)){
			intent =new Intent(ChooseBdOrWfcHistory.this,WfcWalletHistoryActivity.class);
			this.startActivity(intent);
		}
		if(v.equals(bd_history_button)){// 百度钱包交易记录，未登录时先登录
			// When logged in, the login session is set before the card activity starts. When not
			// logged in, only the login screen opens, and the user has to tap the button again
			// afterwards.
			if (SapiAccountManager.getInstance().isLogin()) {
				BaiduLoginUtil.setLoginSession(ChooseBdOrWfcHistory.this);
				intent = new Intent(ChooseBdOrWfcHistory.this,BaiduWalletrMyCardActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(ChooseBdOrWfcHistory.this,LoginActivity.class);
				startActivity(intent);
			}
		} 
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Empty implementation of the Protocol callback; this screen never reacts to protocol
	 * messages.
	 */
	@Override
	public void getMessage(String request, String url) {
		
	}

}

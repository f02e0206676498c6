/*
 * Displays a transaction-record screen whose title bar has a close button and a right-hand button
 * that opens WalletBillActivity. findview must run after setContentView, because it looks up and
 * configures the title views from that layout. The Protocol callback is empty, so no network data
 * reaches this screen. onResume and onPause only forward lifecycle events to the analytics agent.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import com.umeng.analytics.MobclickAgent;

public class WalletDetailActivity extends Activity implements View.OnClickListener,Protocol.CallBack{

	private LinearLayout title_left;
	private TextView title_text;
	private TextView title_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walletdetailactivity);
		
		findview();
	}
	private void findview(){
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.VISIBLE);
		// View.setBackground needs API level 16 or later; the right button shows the weall
		// drawable rather than text.
		title_right.setBackground(getResources().getDrawable(R.drawable.weall));
		title_right.setOnClickListener(this);
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("交易记录");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(WalletDetailActivity.this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(WalletDetailActivity.this); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.title_right_button1:
			Intent intent =new Intent(WalletDetailActivity.this,WalletBillActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void getMessage(String infomation, String url) {}

}

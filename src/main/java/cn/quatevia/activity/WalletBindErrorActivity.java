/*
 * Shows an error screen after a wallet binding attempt fails, and adjusts one hint line to the
 * card region passed in the launching intent. onCreate inflates the layout, and intview then wires
 * the title bar and the retry button. onClick either closes the screen, or relaunches
 * WalletBindActivity with type "1" and finishes this one. The Protocol callback is implemented but
 * empty. The pause and resume hooks only report to the analytics agent.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import com.umeng.analytics.MobclickAgent;

public class WalletBindErrorActivity extends Activity implements View.OnClickListener,Protocol.CallBack{

	private LinearLayout title_left;
	private TextView title_text;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private PopupWindow mPopupWindow;
	private TextView title_right;
	private TextView textView5;
	private TextView wallet_tryagain_bind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_binderror_activity);
		intview();
	}
	
	private void intview(){
		title_left_botton1=(TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2=(TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		
		title_left=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right=(TextView) findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.GONE);
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		
		textView5=(TextView) findViewById(R.id.textView5);
		// The "type" extra must be a numeric string, because Integer.valueOf throws on null or
		// non-digit text. Any number other than 1 (Beijing), 2 (Shanghai) or 3 (Lingnan) leaves
		// textView5 with the text from the layout.
		String type=getIntent().getStringExtra("type");
		
		switch (Integer.valueOf(type)) {
		case 1:
			//北京
			textView5.setText("3.手环不是刷刷手环北京一卡通版。");
			break;
		case 2:
			//上海
			textView5.setText("3.手环不是刷刷手环上海一卡通版。");
			break;
		case 3:
			//岭南
			textView5.setText("3.手环不是刷刷手环岭南通一卡通版。");
			break;

		default:
			break;
		}
		wallet_tryagain_bind=(TextView) findViewById(R.id.wallet_tryagain_bind);
		wallet_tryagain_bind.setOnClickListener(this);
		title_text.setText("错误提醒");
	}

	@Override
	public void getMessage(String infomation, String url) {}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(WalletBindErrorActivity.this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(WalletBindErrorActivity.this); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.wallet_tryagain_bind:
			Intent intent =new Intent(WalletBindErrorActivity.this,WalletBindActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			// Finishing after startActivity takes the error screen off the back stack, so Back
			// from the bind screen does not return here.
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

/*
 * Introductory binding screen. The next button opens PpersonalInformationActivity, while the title
 * back button and the system back key both open BindingBluetoothActivity, and every path closes
 * this screen.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.umeng.analytics.MobclickAgent;

public class BindingBraceletActivity extends Activity implements View.OnClickListener {

	private TextView title_middle_textview;

	private LinearLayout title_left;

	private TextView botton_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindingbraceletactivity);
		intiview();
	}

	private void intiview() {
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("今天");
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		botton_next = (TextView) this.findViewById(R.id.botton_next);
		botton_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			backToForward();
			break;
		case R.id.botton_next:
			Intent intent = new Intent(BindingBraceletActivity.this, PpersonalInformationActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; backToForward then starts the
		// Bluetooth binding screen.
		super.onBackPressed();
		backToForward();
	}

	/**
	 * Opens the Bluetooth binding screen and closes this one, so going back lands there rather
	 * than on the previous screen in the stack.
	 */
	private void backToForward() {
		Intent intent = new Intent(BindingBraceletActivity.this, BindingBluetoothActivity.class);
		startActivity(intent);
		finish();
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
}

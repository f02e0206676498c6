/*
 * Lets the user choose between personal and enterprise registration and hands off to the matching
 * screen, while the title back button returns to MainActivity. Every choice finishes this
 * activity, so back from the next screen does not return here.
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

public class RegisterEPActivity extends Activity implements View.OnClickListener,Protocol.CallBack{
	private LinearLayout title_left_botton,ep_register,register;
	private TextView title_middle_textview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerepactivity);
		findview();
	}
	private void findview(){
		title_left_botton = (LinearLayout) findViewById(R.id.title_left_botton);
		ep_register = (LinearLayout) findViewById(R.id.ep_register);
		register = (LinearLayout) findViewById(R.id.register);
		ep_register.setOnClickListener(this);
		register.setOnClickListener(this);
		title_left_botton.setOnClickListener(this);
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("用户类型");
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register:
			Intent intent1 = new Intent(this,RegisterActivity.class);
			// ph "1" puts RegisterActivity in personal mode: it starts on the phone-entry page and
			// uses the account register endpoint.
			intent1.putExtra("ph", "1");
			startActivity(intent1);
			finish();
			break;
		case R.id.ep_register:
			Intent intent2 = new Intent(this,RegisteredEnterpriseActivity.class);
			// The enterprise screen collects company details first and later opens
			// RegisterActivity itself with the typed number.
			intent2.putExtra("sjh", "");
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void getMessage(String infomation, String url) {
		if(infomation != null && infomation.length()>0){
			
		}
	}
}

/*
 * Entry screen with three actions: the button_register view starts a login screen, the
 * button_login view opens RegisterEPActivity, and buy_shuashau opens a shop page in
 * WebViewActivity_. No requests are sent from here, so getMessage has nothing to handle.
 */
package cn.quatevia.activity;

import cn.quatevia.user.WebViewActivity_;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity implements View.OnClickListener,Protocol.CallBack {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);

		TextView button_login1 = (TextView) findViewById(R.id.button_register);
		button_login1.setOnClickListener(this);
		TextView button_login = (TextView) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		TextView buy_calnenix=(TextView) findViewById(R.id.buy_shuashau);
		buy_calnenix.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Chooses the login screen from the user name in the "username" file that
		// LoginFirstActivity writes: empty goes to LoginFirstActivity, any saved name to
		// LoginActivity.
		case R.id.button_register:
			SharedPreferences user = getSharedPreferences("username", Context.MODE_APPEND);
			String username = user.getString("username", "");
			if(username.equals("")||username==null){
				Intent intent =new Intent(MainActivity.this, LoginFirstActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent =new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}		
			break;
		case R.id.button_login:
			Intent intent2 = new Intent(MainActivity.this,RegisterEPActivity.class);
			startActivity(intent2);
			finish();
			break;
		// Unlike the other two actions this one does not finish, so back returns to this screen.
		case R.id.buy_shuashau:
			Intent intent=new Intent(MainActivity.this,WebViewActivity_.class);
			intent.putExtra("url", "http://shop.example/item.html?itemID=100000000&from=timeline&isappinstalled=0");
			intent.putExtra("title", "购买刷刷手环");	
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void getMessage(String infomation, String url) {
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}


	
}

/*
 * Shows a splash image and decides, from credentials saved in the "accessToken" preferences, where
 * the app goes next. onCreate decodes the splash, fires a version query through Protocol, then
 * does one of three things: logs in again, sends the user to LoginActivity when the stored app
 * version differs, or waits one second and opens MainActivity. Protocol replies arrive in
 * getMessage, which acts only on the login URL. A successful login stores the token and profile
 * values and opens SlidingActivity. The splash stream and bitmap live in fields so onDestroy can
 * free them.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Account;
import cn.quatevia.object.LoginDate;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements Protocol.CallBack {

	/**
	 * Read from preferences in onCreate and reused by getMessage, which writes username and
	 * password back after a successful login.
	 */
	private String username, password, appVersion;
	private ImageView view;
	/**
	 * Stays open while the activity lives; onDestroy closes it and recycles the bitmap.
	 */
	private InputStream is;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomelogo);
		view = (ImageView) findViewById(R.id.welcome_img);
		// ALPHA_8 stores one byte per pixel, and the purgeable flags let the system drop the
		// pixels under memory pressure and decode them again from the input.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		is = this.getResources().openRawResource(R.drawable.app_start);
		bitmap = BitmapFactory.decodeStream(is, null, opt);
		view.setImageBitmap(bitmap);
		// Fires the version request before the credential check. Its reply reaches getMessage
		// under a different URL, which that method ignores, so it never changes navigation.
		Datenew();

		SharedPreferences sp = getSharedPreferences("accessToken",
				MODE_APPEND);

		// Missing keys read as empty strings, which the branches below treat as no saved login.
		username = sp.getString("username", "");
		password = sp.getString("password", "");
		appVersion = sp.getString("appVersion", "");

		// There are three cases. Both credentials stored with an unchanged version logs in
		// silently. Both stored with a changed version forces LoginActivity. Either one empty
		// opens MainActivity after a delay. For example, a saved username and password with
		// appVersion equal to the running version take this branch.
		if (!username.equals("") && !password.equals("") && appVersion.equals(Util.getAppVersionName(this))) {

			// Offline, the login is skipped and the user lands in MainActivity without a fresh
			// token.
			if (Util.netState(this)) {
				Map<String, String> parmaMap = new HashMap<String, String>();
				parmaMap.put("username", username);
				parmaMap.put("password", password);
				parmaMap.put("language", "CN");
				parmaMap.put("appKey", "YOUR_APP_KEY");
				parmaMap.put("appSysType", "android");
				parmaMap.put("version", Util.getAppVersionName(this));
				// Protocol hands the response to getMessage with this same URL string, which is
				// how that method recognises the login reply, so both literals must stay
				// identical.
				new Protocol(this, "http://api001.sportsband.example/sportsband-web/account/login", parmaMap,this);
			} else {
				Util.Toast(this,"对不起请连接网络");
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}

		} else if (!username.equals("") && !password.equals("")&& !appVersion.equals(Util.getAppVersionName(this))) {

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Sleeps off the UI thread so the splash stays visible for about one second, then
			// posts the navigation back to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(WelcomeActivity.this,
									MainActivity.class));
							finish();
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void getMessage(String infomation, String url) {
		try {

			// An empty non-null reply matches neither this branch nor the null check below, so the
			// splash simply stays on screen.
			if (infomation != null && infomation.length() > 0) {
				if (url.equals("http://api001.sportsband.example/sportsband-web/account/login")) {
					// Parsing here makes a malformed body throw JSONException, caught at the end,
					// before Gson reads it; the object itself is not used.
					JSONObject obj = new JSONObject(infomation);
					LoginDate date = new Gson().fromJson(infomation,
							new TypeToken<LoginDate>() {
							}.getType());
					Account account = date.account;
					String returnCode = date.returnCode;

					// "0000" is the only code treated as success. Any other code shows a toast and
					// sends the user to LoginFirstActivity.
					if (returnCode.equals("0000")) {

						// finish only schedules teardown, so the preference writes after it still
						// run in this call.
						Intent intent = new Intent(this,
								SlidingActivity.class);
						startActivity(intent);
						finish();
						SharedPreferences sp = getSharedPreferences(
								"accessToken", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", username);
						editor.putString("accessToken", date.accessToken);
						editor.commit();
						// Opens the same "accessToken" file again, so token and profile end up in
						// one store, and username is written by both editors.
						SharedPreferences spea = getSharedPreferences(
								"accessToken", MODE_PRIVATE);

						SharedPreferences.Editor editorAccount = spea.edit();
						editorAccount.putString("username", username);
						// Absent or zero profile values get defaults so later readers never see
						// null: height 170, weight 80, gender "0", age 24, and empty strings for
						// the text fields.
						if (account.height == null || account.height.equals("0.0")) {
							editorAccount.putString("height", "170");
						} else {
							editorAccount.putString("height", account.height);
						}
						if (account.regDT == null) {
							editorAccount.putString("regDT", "");
						} else {
							editorAccount.putString("regDT", account.regDT);
						}
						if (account.weight == null || account.weight.equals("0.0")) {
							editorAccount.putString("weight", "80");
						} else {
							editorAccount.putString("weight", account.weight);
						}
						if (account.gender == null) {
							editorAccount.putString("gender", "0");
						} else {
							editorAccount.putString("gender", account.gender);
						}
						if (account.avatar == null) {
							editorAccount.putString("avatar", "");
						} else {
							editorAccount.putString("avatar", account.avatar);
						}
						if (account.district == null) {
							editorAccount.putString("district", "");
						} else {
							editorAccount
									.putString("district", account.district);
						}
						if (account.province == null) {

							editorAccount.putString("province", "");
						} else {
							editorAccount
									.putString("province", account.province);
						}
						if (account.city == null) {

							editorAccount.putString("city", "");
						} else {

							editorAccount.putString("city", account.city);
						}
						if (account.county == null) {
							editorAccount.putString("county", "");
						} else {
							editorAccount.putString("county", account.county);
						}
						if (account.nickname == null) {
							editorAccount.putString("nickname", "");
						} else {
							editorAccount
									.putString("nickname", account.nickname);
						}
						if (account.age == null) {
							editorAccount.putString("age", "24");
						} else {
							editorAccount.putString("age", account.age);
						}
						editorAccount.putString("password", password);
						// walkenable is set to 1 on every successful login.
						editorAccount.putInt("walkenable", 1);

						editorAccount.commit();
					} else {
						Util.Toast(this,"密码错误");
						startActivity(new Intent(this,LoginFirstActivity.class));
						finish();
					}

				}
			}

			// A null reply is taken as a timeout: the user gets a toast and goes to MainActivity.
			if (infomation == null) {
				Util.Toast(this,"网络连接超时！");
				startActivity(new Intent(this, MainActivity.class));
				finish();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends app key, platform, current version name and language to the new-version endpoint.
	 * Nothing is returned to the caller because the reply is routed to getMessage.
	 */
	protected void Datenew() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("appSysType", "android");
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(this, "http://api001.sportsband.example/sportsband-web/param/getappnewversion", map, this);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the splash pixels right away; the isRecycled check keeps a second
		// recycle from running.
		if (MyStringUtils.isNotNullAndEmpty(bitmap)
				&& !bitmap.isRecycled()) {
			try {
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (MyStringUtils.isNotNullAndEmpty(is)) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

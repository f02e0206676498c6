package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The personal information step after registering: the user's nickname, saved with
 * account/updateBaseInfo and kept in the "accessToken" preferences; then the basic information
 * (gender, age, height, weight) follows.
 */
public class PpersonalInformationActivity extends Activity implements View.OnClickListener, Protocol.CallBack {
	private static final String URL = "https://api001.fitband.example/fitband-web/account/updateBaseInfo";
	private EditText nickname;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppersonalinformationactivity);
		((TextView) findViewById(R.id.title_middle_textview)).setText("个人资料");
		((LinearLayout) findViewById(R.id.title_left_botton)).setOnClickListener(this);
		nickname = (EditText) findViewById(R.id.nickname);
		nickname.setText(getSharedPreferences("accessToken", MODE_PRIVATE).getString("nickname", ""));
		findViewById(R.id.button_ok).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.button_ok:
			String name = nickname.getText().toString().trim();
			if (name.length() == 0) {
				Util.Toast(this, "请输入昵称");
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessToken", Util.getToken(this));
			map.put("nickname", name);
			map.put("version", Util.getAppVersionName(this));
			map.put("language", "CN");
			progressBar.setVisibility(View.VISIBLE);
			new Protocol(this, URL, map, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void getMessage(String information, String url) {
		progressBar.setVisibility(View.GONE);
		if (information == null || information.length() == 0 || !url.equals(URL)) {
			return;
		}
		try {
			if ("0000".equals(new JSONObject(information).getString("returnCode"))) {
				SharedPreferences.Editor editor = getSharedPreferences("accessToken", MODE_PRIVATE).edit();
				editor.putString("nickname", nickname.getText().toString().trim());
				editor.commit();
				next();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** After saving: the basic information screen. */
	protected void next() {
		startActivity(new Intent(this, BasicInformationActivity.class));
		finish();
	}
}

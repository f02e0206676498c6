/*
 * Shows the current year's wallet statement as a chart in a WebView, with expenditure on the left
 * tab and income on the right. findview wires the views and at once requests expenditure. Each tab
 * click restyles both tabs through type() and sends the matching request while the progress bar is
 * shown. The reply arrives in getMessage together with its request URL; getMessage hides the
 * progress bar, fills the year and total captions, and passes a sign, a bracketed value list and a
 * fixed "0" to InitWebMap to draw the chart.
 */
package cn.quatevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.util.InitWebMap;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletBillActivity extends Activity implements View.OnClickListener, Protocol.CallBack{
	private LinearLayout title_left;
	private ProgressBar progressBar1;
	private TextView title_text;
	private TextView wallet_left;
	private TextView wallet_right;
	
	private TextView wallet_year_comment;
	private TextView wallet_year_comment2;
	private WebView wallet_year_webview;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walletbillactivity);
		

		findview();
	}

	private void findview() {
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("对账单");
		wallet_left = (TextView) findViewById(R.id.wallet_left);
		wallet_right = (TextView) findViewById(R.id.wallet_right);
		wallet_left.setOnClickListener(this);
		wallet_right.setOnClickListener(this);
		
		wallet_year_comment = (TextView) findViewById(R.id.wallet_year_comment);
		wallet_year_comment2 = (TextView) findViewById(R.id.wallet_year_comment2);
		
		wallet_year_webview = (WebView) findViewById(R.id.wallet_year_webview);
		
		// Loads expenditure first, so the left tab acts as the default selection.
		clickLeftServer();
	}

	/**
	 * Sends type "1", the current calendar year, the CN language, the app version and the stored
	 * token. The Protocol gets this activity as its callback, so the reply comes back through
	 * getMessage. The method returns before any reply arrives, and only the progress bar marks the
	 * pending request.
	 */
	public void clickLeftServer() {
		Map<String, String> parmaMap = new HashMap<String, String>();
		parmaMap.put("type", "1");
		parmaMap.put("year", Calendar.getInstance().get(Calendar.YEAR) + "");
		parmaMap.put("language", "CN");
		parmaMap.put("version", Util.getAppVersionName(this));
		parmaMap.put("accessToken", Util.getToken(this));

		// This URL literal must stay identical to the one getMessage compares against. If they
		// differ, the reply gets no sign and the total caption is never set.
		Protocol protocal = new Protocol(this,
				"https://api001.example/app-web/wallet/getAnnualExpenditure",
				parmaMap, this);
		progressBar1.setVisibility(View.VISIBLE);
	}
	/**
	 * Uses the same parameters as clickLeftServer and differs only in the endpoint, which
	 * getMessage uses to label the result as income.
	 */
	public void clickRightServer() {
		Map<String, String> parmaMap = new HashMap<String, String>();
		parmaMap.put("type", "1");
		parmaMap.put("year", Calendar.getInstance().get(Calendar.YEAR) + "");
		parmaMap.put("language", "CN");
		parmaMap.put("version", Util.getAppVersionName(this));
		parmaMap.put("accessToken", Util.getToken(this));

		Protocol protocal = new Protocol(this,
				"https://api001.example/app-web/wallet/getAnnualIncome",
				parmaMap, this);
		progressBar1.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();

			break;
		case R.id.wallet_left:
			// type() first switches both tabs to the off style, so only the clicked tab ends up
			// highlighted. Calling it after the highlight would undo it.
			type();
			wallet_left.setBackground(getResources().getDrawable(R.drawable.roundteamlefton));
			wallet_left.setTextColor(getResources().getColor(R.color.white));
			//注意:左边和右边不同
			clickLeftServer();
			
			break;
		case R.id.wallet_right:
			type();
			wallet_right.setBackground(getResources().getDrawable(R.drawable.roundteamrighton));
			wallet_right.setTextColor(getResources().getColor(R.color.white));
			//注意:左边和右边不同
			clickRightServer();
			
			break;
		}

	}
	private void type() {
		wallet_left.setBackground(getResources().getDrawable(R.drawable.roundteamleftoff));
		wallet_left.setTextColor(getResources().getColor(R.color.botton_green));
		wallet_right.setBackground(getResources().getDrawable(R.drawable.roundteamrightoff));
		wallet_right.setTextColor(getResources().getColor(R.color.botton_green));
	}

	@SuppressLint("NewApi")
	@Override
	public void getMessage(String infomation, String url) {
		// The bar is hidden before the empty check, so it also clears when the reply is empty.
		progressBar1.setVisibility(View.GONE);
		
		if (MyStringUtils.isNotNullAndEmpty(infomation)) {
			Gson gson = new Gson();
			Map<String, Object> ps = gson.fromJson(infomation,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			// The values list is joined into a bracketed comma list: for example, ["12","30"]
			// becomes "[12,30]", and an empty list gives "[]".
			List<String> values = (List<String>) ps.get("values");
			String data1 = "0";
			String data3 = "0";
			
			StringBuffer sb = new StringBuffer();
			for (String val : values) {
	            if (sb.length() == 0) {
	                sb.append(val);
	            } else {
	                sb.append("," + val);
	            }
	        }
			String data2 = "[" + sb.toString() + "]";
			
			wallet_year_comment.setText(Calendar.getInstance().get(Calendar.YEAR) + "年");
			
			// Picks the chart sign by which endpoint answered: '-' for expenditure and '+' for
			// income, each wrapped in single quotes inside the string passed to the chart. Any
			// other URL leaves data1 as "0".
			if (url.equals("https://api001.example/app-web/wallet/getAnnualExpenditure")) {
				data1 = "'-'";
				wallet_year_comment2.setText("总支出"+(String) ps.get("total")+"元");
			}
			if (url.equals("https://api001.example/app-web/wallet/getAnnualIncome")) {
				data1 = "'+'";
				wallet_year_comment2.setText("总收入"+(String) ps.get("total")+"元");
			}
			
			 //获取web字符串html内容
	        String webContent = InitWebMap.initWebMap(wallet_year_webview, this,"wallet_year_bill.html");

	        //加载图表数据
	        InitWebMap.showCharts(wallet_year_webview, webContent, data1,data2,data3);
			}
	}
	/**
	 * Pairs with onPause so the Umeng analytics SDK records the time spent on this screen.
	 */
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

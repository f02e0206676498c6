/*
 * Collects a user's gender, height, age and weight and submits them to a health endpoint. Height
 * and weight start from values saved in the "accessToken" preferences file or from fixed defaults,
 * and are picked from list dialogs that save each choice at once. Age is derived from a date
 * picker, and gender comes from a radio group. The OK button builds the request map, and
 * getMessage, the Protocol callback, saves all four values on a non-empty reply, computes a BMI
 * string and hands it to BmiDataActivity. Leaving by either back path opens
 * PpersonalInformationActivity instead of just closing.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.adapter.DialogAdapter;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.calnenixUtil.CalneNixUtil;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BasicInformationActivity extends Activity implements View.OnClickListener, Protocol.CallBack {
	private LinearLayout title_left_botton;
	private TextView button_ok;
	private RadioGroup gadiogroup;
	private RadioButton male, female;
	private RelativeLayout stature_rl, age_rl, weight_rl;
	/**
	 * Bare numbers without units; these are what get sent and saved, while the TextViews show the
	 * unit-suffixed text.
	 */
	private String stature_text, age_text, weight_text;
	private TextView stature, age, weight, title_text;
	private ProgressBar progressBar;
	private int year,monthOfYear,dayOfMonth;
	/**
	 * 性别 男0 女1
	 */
	private int gender_number = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicinformationactivity);
		inintview();
	}

	/**
	 * Runs once from onCreate: seeds defaults of 170 cm, 70 kg and age 24, wires every click
	 * listener, then replaces height and weight with saved values where there are any.
	 */
	private void inintview() {
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR); //获取当前年份
		monthOfYear = c.get(Calendar.MONTH);//获取当前月份
		stature_text="170";
		weight_text="70";
		age_text="24";
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
		
		title_left_botton = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left_botton.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("完善基本资料");
		stature_rl = (RelativeLayout) findViewById(R.id.stature_rl);
		age_rl = (RelativeLayout) findViewById(R.id.age_rl);
		weight_rl = (RelativeLayout) findViewById(R.id.weight_rl);
		stature = (TextView) findViewById(R.id.stature);
		age = (TextView) findViewById(R.id.age);
		weight = (TextView) findViewById(R.id.weight);
		stature_rl.setOnClickListener(this);
		age_rl.setOnClickListener(this);
		weight_rl.setOnClickListener(this);
		gadiogroup = (RadioGroup) findViewById(R.id.gadiogroup);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		button_ok = (TextView) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		// Keeps gender_number in step with the checked button and colours the chosen label blue;
		// nothing else writes gender_number, so it stays 0 (male) until the group changes.
		gadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == male.getId()) {
					male.setTextColor(getResources().getColor(R.color.blue));
					female.setTextColor(getResources().getColor(R.color.black));
					gender_number = 0;
				} else if (checkedId == female.getId()) {
					male.setTextColor(getResources().getColor(R.color.black));
					female.setTextColor(getResources().getColor(R.color.blue));
					gender_number = 1;
				}

			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		SharedPreferences sp=getSharedPreferences("accessToken", MODE_PRIVATE);
		// A saved value counts only if it is non-empty and not the literal text "null"; otherwise
		// the default stays.
		if(sp.getString("weight", "")!=null&&!sp.getString("weight", "").equals("")&&!sp.getString("weight", "").equals("null")){
			weight.setText(sp.getString("weight", "")+"kg");
			weight_text=sp.getString("weight", "");
		}
		if(sp.getString("height", "")!=null&&!sp.getString("height", "").equals("")&&!sp.getString("height", "").equals("null")){
			stature.setText(sp.getString("height", "")+"cm");
			stature_text=sp.getString("height", "");
		}
	}

	/*
	 * 使用物理键返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean super_result;
		// Back is consumed by returning true, so the system does not finish the activity itself;
		// loginfinish navigates and finishes instead.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			loginfinish();
			super_result = true;
			break;
		default:
			super_result = super.onKeyDown(keyCode, event);
			break;
		}
		return super_result;
	}

	/**
	 * Starts PpersonalInformationActivity and then finishes this one, so the form is not left on
	 * the back stack.
	 */
	private void loginfinish() {
		Intent intent = new Intent(BasicInformationActivity.this, PpersonalInformationActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder	builder =new  AlertDialog.Builder(this);

		SharedPreferences sp=getSharedPreferences("accessToken", MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.title_left_botton:
			loginfinish();
			break;

		case R.id.stature_rl:
			// Builds 98 labels "153" to "250"; the label at index i is 153 + i, so a height maps
			// to row height - 153.
			final String[] cities=new String[98];
			for(int i=153;i<=250;i++){
				cities[i-153]=i+"";
			}
			final Dialog dialogh=new Dialog(this);
			dialogh.setContentView(R.layout.settingdilog);
			dialogh.setTitle("请选择身高");
			ListView view=(ListView) dialogh.findViewById(R.id.listview);
			int avy=0;
			if(sp.getString("height", "")!=null&&!sp.getString("height", "").equals("")&&!sp.getString("height", "").equals("null")){
				// A saved height may carry a decimal: "175.0" parses to 175.0, truncates to 175
				// and gives row 22 to preselect and scroll to.
				avy=Double.valueOf(sp.getString("height", "")).intValue() - 153;
			}
			DialogAdapter adapter=new DialogAdapter(this, cities, avy, 0);
			view.setAdapter(adapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Keeps the bare number, for example "175", and saves it at once, so the next
					// dialog preselects it even if the form is never submitted.
					stature.setText(cities[position]+".0cm");
					stature_text=cities[position];
					SharedPreferences.Editor ed =getSharedPreferences("accessToken", MODE_PRIVATE).edit();
					ed.putString("height", stature_text);
					ed.commit();
					dialogh.dismiss();
				}
			});
			view.setSelection(avy);
			dialogh.show();
			break;
		case R.id.age_rl:
			// The picker opens on 9 October 1989, because DatePickerDialog months are zero-based.
			DatePickerDialog dialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String sdate2 = Util.getTime();
					// The month is made 1-based to build a year-month-day string; age is the day
					// difference up to Util.getTime divided by 365 and truncated, so 9000 days
					// gives 24.
					String sdate0 =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					age_text=""+Util.getDaySub(sdate0, sdate2)/365;
					age.setText(Integer.valueOf(""+Util.getDaySub(sdate0, sdate2)/365)+ "岁");
				}
			}, 1989, 9, 9);
			dialog.show();
			break;
		case R.id.weight_rl:
			// Builds 96 labels "30" to "125" with row = weight - 30, so a saved "70" preselects
			// row 40.
			final String[]weights=new String[96];
			for(int i=30;i<=125;i++){
				weights[i-30]=i+"";
			}
			final Dialog dialogw=new Dialog(this);
			dialogw.setContentView(R.layout.settingdilog);
			dialogw.setTitle("请选择体重");
			ListView vieww=(ListView) dialogw.findViewById(R.id.listview);
			int avw=0;
			if(sp.getString("weight", "")!=null&&!sp.getString("weight", "").equals("")&&!sp.getString("weight", "").equals("null")){
				avw=Double.valueOf(sp.getString("weight", "")).intValue()-30;
			}
			DialogAdapter adapterw=new DialogAdapter(this,weights, avw, 1);
			vieww.setAdapter(adapterw);
			vieww.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
					// Like height, the bare number is kept and saved at once.
					weight.setText(weights[position]+".0kg");
					weight_text = weights[position];
					SharedPreferences.Editor ed =getSharedPreferences("accessToken", MODE_PRIVATE).edit();
					ed.putString("weight", weight_text);
					ed.commit();
					dialogw.dismiss();
				}
			});
			vieww.setSelection(avw);
			dialogw.show();
			break;
		case R.id.button_ok:
			// All three texts start with defaults, so this check fails only if one of them has
			// been emptied.
			if (stature_text.length() > 0 && age_text.length() > 0 && weight_text.length() > 0) {
				progressBar.setVisibility(View.VISIBLE);
				Map<String, String> map = new HashMap<String, String>();
				map.put("accessToken", Util.getToken(this));
				map.put("gender", gender_number + "");
				map.put("age", age_text);
				map.put("height", stature_text);
				map.put("weight", weight_text);
				map.put("version", Util.getAppVersionName(this));
				map.put("language", "CN");
				map.put("isUpdateUserInfo", "1");
				// The request goes out when Protocol is constructed, with this activity passed as
				// the callback; the progress bar shown above is hidden in getMessage.
				@SuppressWarnings("unused")
				Protocol protocol = new Protocol(this, "https://api.healthband.example/health-web/health/sethealthnum", map, this);
			} else {
				Util.Toast(BasicInformationActivity.this, "请完全填写资料！");
			}

			break;
		}

	}

	@Override
	public void getMessage(String infomation, String url) {
		// A null or empty reply is ignored: nothing is saved and the screen stays open.
		if (infomation != null && infomation.length()>0 ) {
			SharedPreferences.Editor ed =getSharedPreferences("accessToken", MODE_PRIVATE).edit();
			ed.putString("weight", weight_text);
			ed.putString("height", stature_text);
			ed.putString("gender", gender_number+"");
			ed.putString("age", age_text);
			ed.commit();
			// Height is turned from centimetres into metres before the BMI call, and the result is
			// formatted to two decimals, so 24.2214 becomes "24.22".
			Double bmiVal = CalneNixUtil.getBMIVal(Double.valueOf(stature_text)/100, Float.valueOf(weight_text));
			String bmi = String.format("%.2f", bmiVal);
			
			Intent intent = new Intent(BasicInformationActivity.this, BmiDataActivity.class);
			intent.putExtra("bmi", bmi);
			startActivity(intent);
			
			finish();
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}

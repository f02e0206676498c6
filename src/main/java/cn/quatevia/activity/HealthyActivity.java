/*
 * Collects sex, height, weight, age and a test date for a health index check. Stored values come
 * from the "accessToken" shared preferences, with fallbacks of 70 kg, 170 cm, 24 years and male.
 * Each row opens its own picker: list dialogs for weight (30–125) and height (153–250), date
 * pickers for the test date and birth date, and a radio dialog for sex. Every picker updates both
 * its TextView and the matching *_text or gender_number field. Tapping next opens
 * HealthyListActivity, sends these fields through Protocol and saves them back to preferences, and
 * a non-empty reply in getMessage closes this screen.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.adapter.DialogAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HealthyActivity extends Activity implements OnClickListener,Protocol.CallBack {
	private TextView age ,weight,riqi,gender,title_text,next,height;
	private LinearLayout height_linear,weight_linear,riqi_linear,gender_linear,age_linear,title_left;
	/**
	 * Test date shown in riqi; filled with today's date in findview and replaced whenever the riqi
	 * picker reports a choice.
	 */
	private int year,monthOfYear,dayOfMonth;
	private int testId=0;
	/**
	 * String forms of the chosen values, which are both sent and saved. weight_text and
	 * height_text are also parsed to find list positions, so they must stay numeric.
	 */
	private String gender_text,height_text,weight_text,riqi_text,age_text;
	/**
	 * 0 means male and any other value female; the request and the preferences carry it as a
	 * decimal string.
	 */
	private int gender_number=0;
	/**
	 * Captured once in findview, so the riqi picker always opens at the screen's creation date,
	 * not at the last date picked.
	 */
	Calendar calendar ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.healthyactivity);
		findview();
	}
	private void findview() {
		calendar = Calendar.getInstance();  
		year = calendar.get(Calendar.YEAR);  
	    // Calendar.MONTH counts from zero, so one is added for display, e.g. January 0 becomes 1.
	    monthOfYear = calendar.get(Calendar.MONTH) + 1;  
	    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);  
	    ImageView view=(ImageView) findViewById(R.id.boss);
	    BitmapFactory.Options opt = new BitmapFactory.Options();    
	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;      
	    opt.inPurgeable = true;      
	    opt.inInputShareable = true;        
	          
	    //获取资源图片    
	    InputStream is = getResources().openRawResource(R.drawable.background);    
	    view.setImageBitmap(BitmapFactory.decodeStream(is,null,opt));  
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("身体健康指数检测");
		title_left=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		
		weight_linear=(LinearLayout) findViewById(R.id.weight_linear);
		riqi_linear=(LinearLayout) findViewById(R.id.riqi_linear);
		gender_linear=(LinearLayout) findViewById(R.id.gender_linear);
		age_linear=(LinearLayout) findViewById(R.id.age_linear);
		height_linear=(LinearLayout) findViewById(R.id.height_linear);
		weight=(TextView) findViewById(R.id.weight);
		height=(TextView) findViewById(R.id.height);
		age=(TextView) findViewById(R.id.age);
		gender=(TextView) findViewById(R.id.gender);
		riqi=(TextView) findViewById(R.id.riqi);
		
		
		weight_linear.setOnClickListener(this);
		riqi_linear.setOnClickListener(this);
		gender_linear.setOnClickListener(this);
		age_linear.setOnClickListener(this);
		height_linear.setOnClickListener(this);
		riqi.setText(
				year+"/"+ monthOfYear+"/"+ dayOfMonth);
		// Uses the same "accessToken" file that the next button writes, so earlier entries
		// reappear here; an empty string is treated as nothing stored.
		SharedPreferences  sp = getSharedPreferences("accessToken", MODE_APPEND);
		//获取体重
		if(!sp.getString("weight", "").equals("")){
			weight.setText(sp.getString("weight", "")+"kg");
			weight_text=sp.getString("weight", "");
		}else{
			// With nothing stored the TextView keeps its layout text, but the field still falls
			// back to 70, which is also where the weight list opens.
			weight_text="70";
		}
		//获取身高
		if(!sp.getString("height", "").equals("")){
			height.setText(sp.getString("height", "")+"cm");
			height_text=sp.getString("height", "");
		}else{
			height_text="170";
		}
		//获取性别
		if(!sp.getString("gender", "").equals("")){
			// Integer.valueOf throws NumberFormatException if the stored gender is not a whole
			// number.
			gender_number=Integer.valueOf(sp.getString("gender", ""));
		}else{
			gender_number=0;
		}
		if(gender_number==0){
			gender.setText("男");
		}else{
			gender.setText("女");
		}
		//获取年龄
		if(!sp.getString("age", "").equals("")){
			age.setText(sp.getString("age", "")+"岁");
			age_text=sp.getString("age", "");
		}else{
			age_text="24";
		}
		next=(TextView) findViewById(R.id.next);
		next.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		SharedPreferences  sp = getSharedPreferences("accessToken", MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.title_left_botton:
			this.finish();
			break;
		case R.id.weight_linear:
			// The 96 entries hold 30 through 125, so a weight w sits at index w − 30.
			final String[] weights = new String[96];
			for (int i = 30; i <= 125; i++) {
		    	weights[i-30] = "" + i;
			}
			Dialog dialogw = new Dialog(this);
			dialogw.setContentView(R.layout.settingdilog);
			dialogw.setTitle("请选择体重");
			ListView vieww = (ListView) dialogw.findViewById(R.id.listview);
		    // The highlighted position comes from weight_text: "70" gives 70 − 30 = 40. Parsing
		    // through Double also accepts stored values such as "70.0".
		    DialogAdapter adapterw = new DialogAdapter(HealthyActivity.this, weights,Double.valueOf(weight_text).intValue()-30,1);
		    vieww.setAdapter(adapterw);
		    final Dialog dialogww=dialogw;
		    vieww.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The label gets a ".0kg" suffix, while weight_text keeps the whole number as
					// listed.
					weight.setText(weights[arg2]+".0kg");
					weight_text=""+weights[arg2];
					dialogww.dismiss();
				}
			});
		    // Scrolls the list so the current weight is visible when the dialog opens.
		    vieww.setSelection(Double.valueOf(weight_text).intValue()-30);
		    dialogw.show();
			break;
		case R.id.riqi_linear:
			DatePickerDialog dialog = new DatePickerDialog(HealthyActivity.this,new DatePickerDialog.OnDateSetListener() {  
		        @Override  
		        public void onDateSet(DatePicker view, int year,  
		                int monthOfYear, int dayOfMonth) {
		        	HealthyActivity.this.year = year;  
		        	HealthyActivity.this.monthOfYear = monthOfYear;  
		        	HealthyActivity.this.dayOfMonth = dayOfMonth; 
		    		// The picker's month is zero-based, hence the +1 in the label.
		    		riqi.setText(
		    				year+"/"+ (monthOfYear+1)+"/"+ dayOfMonth);
		        }  
		    }, calendar.get(Calendar.YEAR),  
		    calendar.get(Calendar.MONTH),  
		    calendar.get(Calendar.DAY_OF_MONTH));  
			dialog.show();  

			break;
		case R.id.gender_linear:
			rechargegodialog_gender();
			break;
		case R.id.age_linear:
			DatePickerDialog dialog1 = new DatePickerDialog(HealthyActivity.this,new DatePickerDialog.OnDateSetListener() {  
		        @Override  
		        public void onDateSet(DatePicker view, int year,  
		                int monthOfYear, int dayOfMonth) {
		        	String str=Util.getTime();
		        	String str2 = year+"-"+((monthOfYear+1)+"")+"-"+(dayOfMonth+"");
		        	// Age in years is the day count from Util.getDaySub between the picked birth
		        	// date and Util.getTime(), divided by 365. The birth date is built as
		        	// year-month-day, with the picker's zero-based month raised by one. The label
		        	// repeats the same calculation.
		        	age_text=""+Util.getDaySub(str2,str)/365;
		        	age.setText(Integer.valueOf(""+ (Util.getDaySub(str2,str)/365))+"岁");
		        }  
		    }, 1989,9,  //默认日期  
		    9);  
			dialog1.show();  

			break;
		case R.id.height_linear:
			// The 98 entries hold 153 through 250 cm, so a height h sits at index h − 153; the
			// default 170 opens at index 17.
			final String[] cities = new String[98];
			for (int i = 153; i <= 250; i++) {
				cities[i-153] = "" + i;
			}
			Dialog dialogh = new Dialog(this);
			dialogh.setContentView(R.layout.settingdilog);
			dialogh.setTitle("请选择身高");
			ListView view = (ListView) dialogh.findViewById(R.id.listview);
		    DialogAdapter adapter = new DialogAdapter(HealthyActivity.this, cities,Double.valueOf(height_text).intValue()-153,0);
		    view.setAdapter(adapter);
		    final Dialog dialoghh=dialogh;
		    view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					height.setText(cities[arg2]+".0cm");
					height_text=""+cities[arg2];
					dialoghh.dismiss();
				}
			});
		    view.setSelection(Double.valueOf(height_text).intValue()-153);
		    dialogh.show();
			break;
		case R.id.next:
			// The history screen starts before the request and the save below. This activity
			// closes later, in getMessage, once a non-empty reply arrives.
			Intent intent=new Intent(HealthyActivity.this,HealthyListActivity.class);
			this.startActivity(intent);
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessToken", Util.getToken(this));
			map.put("version", Util.getAppVersionName(this));
			map.put("isUpdateUserInfo", "1");
			map.put("language", "CN");
			map.put("gender", gender_number+"");
			map.put("height",height_text);
			map.put("weight", weight_text);
			map.put("age", age_text);
			// Passing this as the last argument routes the reply to getMessage.
			Protocol put = new Protocol(this,"http://api.bandcloud.example/band-web/health/sethealthnum", map,this);
			// Saving the sent values makes them the defaults that findview restores next time.
			SharedPreferences mSharedPreferencesToken = getSharedPreferences("accessToken", MODE_PRIVATE);// 创建引用数据文件
			Editor edit = mSharedPreferencesToken.edit();
			edit.putString("height",height_text);
			edit.putString("weight",weight_text);
			edit.putString("age",age_text);
			edit.putString("gender",gender_number+"");
			edit.commit();
		default:
			break;
		}
		
	}
	private void rechargegodialog_gender() {
		// Pre-checks the current sex and colours it blue. Choosing either option updates
		// gender_number and the gender label and dismisses at once, so confirm and cancel only
		// close the dialog.
		final Dialog dialog = new Dialog(this, R.style.mystyle);
		dialog.setContentView(R.layout.rechargegodialog_gender);
		final RadioGroup gadiogroup = (RadioGroup) dialog.findViewById(R.id.gadiogroup);
		final RadioButton male = (RadioButton) dialog.findViewById(R.id.male);
		final RadioButton female = (RadioButton) dialog.findViewById(R.id.female);
		TextView confirm_btn = (TextView) dialog.findViewById(R.id.confirm_btn);
		TextView title=(TextView) dialog.findViewById(R.id.title);
		title.setText("请选择性别");
		if (gender_number == 0) {
			male.setChecked(true);
			male.setTextColor(getResources().getColor(R.color.blue));
			female.setTextColor(getResources().getColor(R.color.black));
		} else {
			female.setChecked(true);
			male.setTextColor(getResources().getColor(R.color.black));
			female.setTextColor(getResources().getColor(R.color.blue));
		}
		gadiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (gender_number == 0) {
					male.setChecked(true);
				} else {
					female.setChecked(true);
				}
				if (checkedId == male.getId()) {
					male.setTextColor(getResources().getColor(R.color.blue));
					female.setTextColor(getResources().getColor(R.color.black));
					gender_number = 0;
					gender.setText("男");
				} else if (checkedId == female.getId()) {
					male.setTextColor(getResources().getColor(R.color.black));
					female.setTextColor(getResources().getColor(R.color.blue));
					gender_number = 1;
					gender.setText("女");
				}
				dialog.dismiss();
			}
		});
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.show();

	}
	@Override
	public void getMessage(String infomation, String url) {
		// Any non-empty reply closes the screen, whatever its content; url is not examined.
		if (infomation != null && infomation.length() > 0) {
				finish();
		} 
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library records each period this
		// screen is in the foreground.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

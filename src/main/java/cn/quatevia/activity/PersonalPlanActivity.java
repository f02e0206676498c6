/*
 * Guides a new user through two goal pages in a ViewFlipper: a daily step goal first, then a sleep
 * duration goal. The BMI passed in the intent sets the BMI badge and the suggested step target.
 * Height, weight and gender from the "accessToken" preferences drive the calorie, distance and
 * time preview. Tier buttons, an edit dialog and a time picker change the goals, and each resets
 * all highlights before lighting one tier. Setting a goal sends it through Protocol, and
 * getMessage handles each reply: the sport reply saves the step goal and flips to the sleep page,
 * and the sleep reply saves the sleep goal and opens the index screen.
 */
package cn.quatevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import cn.quatevia.R;

import com.callavo.flyfuring.fragment.CenterListFragment;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.calnenixUtil.CalneNixUtil;
import com.callavo.flyfuring.calnenixUtil.CalnenixConstant;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 新手指导：运动目标与睡眠目标设置
 */
@SuppressLint("NewApi")
public class PersonalPlanActivity extends Activity implements View.OnClickListener,
		Protocol.CallBack {
	private TextView title_text,numeric_text,numeric_text1;// 标题
	private ViewFlipper viewflipper;
	private LinearLayout title_left;// 左边返回
	private TextView personalplan_left, personalplan_right, personalplan;// 运动计划左中右
	private TextView sleep_left, sleep_right, sleep;// 睡眠计划左中右
	private TextView personalplan_left_rl_tv, personalplan_right_rl_tv,
			personalplan_rl_tv;// 已推荐
	private TextView sleep_left_rl_tv, sleep_right_rl_tv, sleep_rl_tv;// 已推荐
	private TextView numeric_edited,sleep_h,sleep_m, numeric_edited_item,numeric_edited_sleep_item;// 数值预览跳出dialog
	private TextView personlplan_setting, sleep_setting;// 设置目标
	private TextView personlplan_calorie, personlplan_took,personlplan_time_t;// 卡路里、公里、时间
	private TextView healthNumber, healthNumber_text;// BMI状态
	/**
	 * BMI as a decimal string from the launching intent. It is parsed with Double.valueOf for both
	 * the badge and the sport aim, and it is passed back when returning to the BMI screen.
	 */
	private String bmi = "";

	/**
	 * Step goal, refreshed from numeric_edited's text by personalplan, personalplan1 and the edit
	 * dialog, then sent and stored once the sport request succeeds.
	 */
	private int numeric_edited_num = 0;//运动默认步数
	private int gender =0;//0-男 1-女
	/**
	 * Sleep goal in minutes, sent as sleepLenTime and stored as goalSleepTime; the tier rules set
	 * it to 360, 480 or 520.
	 */
	private int sleep_time = 480;//默认睡眠时间
	/**
	 * sleep_h_t and sleep_m_t change only when the picker accepts a time, so tier taps leave them
	 * at 8 and 0.
	 */
	private int sleep_h_t = 8;//默认睡眠小时
	private int sleep_m_t = 0;//默认睡眠 分钟

	private ProgressBar progressBar;

	private CalnenixConstant.Gender genderType;//性别
	/**
	 * Depends on the BMI: index 4 seeds the step text and index 0 is sent as targetCode.
	 */
	private  String[] SportAim;//运动计划
	/**
	 * Null until the sport request succeeds or a time is picked; index 0 is the tier code "1", "2"
	 * or "3" and index 4 the default hours.
	 */
	private  String[] DefaultSleepAim;//睡眠计划
	private String height, weight;//身高  体重

	/**
	 * Filled from the current clock in inintview; the picker callback's parameters of the same
	 * names shadow these fields.
	 */
	private int hourOfDay, minute;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalplanactivity);
		
		inintview();
	}
	
	private void inintview(){
		if(getIntent() !=null){
			// bmi must be a numeric string, since it is parsed below for the sport aim and the
			// badge.
			bmi = getIntent().getStringExtra("bmi");
		}

		//获取现在系统时间的小时和分钟
		Calendar now = Calendar.getInstance();
		hourOfDay = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);

		viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("运动目标设置");
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		healthNumber = (TextView) findViewById(R.id.healthNumber);
		healthNumber_text = (TextView) findViewById(R.id.healthNumber_text);
		numeric_edited = (TextView) findViewById(R.id.numeric_edited);
		numeric_edited.setOnClickListener(this);
		numeric_edited_item = (TextView) findViewById(R.id.numeric_edited_item);
		numeric_edited_item.setOnClickListener(this);
		personalplan_left = (TextView) findViewById(R.id.personalplan_left);
		personalplan_right = (TextView) findViewById(R.id.personalplan_right);
		personalplan = (TextView) findViewById(R.id.personalplan);
		personalplan_left.setOnClickListener(this);
		personalplan_right.setOnClickListener(this);
		personalplan.setOnClickListener(this);
		personalplan_left_rl_tv = (TextView) findViewById(R.id.personalplan_left_rl_tv);
		personalplan_right_rl_tv = (TextView) findViewById(R.id.personalplan_right_rl_tv);
		personalplan_rl_tv = (TextView) findViewById(R.id.personalplan_rl_tv);
		personlplan_setting = (TextView) findViewById(R.id.personlplan_setting);
		personlplan_setting.setOnClickListener(this);
		personlplan_calorie = (TextView) findViewById(R.id.personlplan_calorie);
		personlplan_took = (TextView) findViewById(R.id.personlplan_took);
		personlplan_time_t = (TextView) findViewById(R.id.personlplan_time_t);
		numeric_text = (TextView) findViewById(R.id.numeric_text);
		numeric_text1 = (TextView) findViewById(R.id.numeric_text1);
		
		sleep_h = (TextView) findViewById(R.id.sleep_h);
		sleep_m = (TextView) findViewById(R.id.sleep_m);
		numeric_edited_sleep_item = (TextView) findViewById(R.id.numeric_edited_sleep_item);
		numeric_edited_sleep_item.setOnClickListener(this);
	
		
		sleep_setting = (TextView) findViewById(R.id.sleep_setting);
		sleep_setting.setOnClickListener(this);
		sleep = (TextView) findViewById(R.id.sleep);
		sleep_left = (TextView) findViewById(R.id.sleep_left);
		sleep_right = (TextView) findViewById(R.id.sleep_right);
		sleep.setOnClickListener(this);
		sleep_left.setOnClickListener(this);
		sleep_right.setOnClickListener(this);
		sleep_rl_tv = (TextView) findViewById(R.id.sleep_rl_tv);
		sleep_left_rl_tv = (TextView) findViewById(R.id.sleep_left_rl_tv);
		sleep_right_rl_tv = (TextView) findViewById(R.id.sleep_right_rl_tv);

		// If reading index 4 fails, the catch leaves the step text as the layout set it.
		SportAim=CalneNixUtil.getSportAim(Double.valueOf(bmi));
		try{
			numeric_edited.setText(SportAim[4]);
		}catch(Exception e){
			
		}
		BIM_h(bmi);//显示

		// Parsed after the text is set, so it holds SportAim[4] or the layout's default text.
		numeric_edited_num= Integer.valueOf(numeric_edited.getText().toString());//默认数值
		//获取基础信息
		SharedPreferences sp = getSharedPreferences("accessToken",
				Context.MODE_APPEND);
      
		height=sp.getString("height", "");
		weight=sp.getString("weight", "");
		// The stored gender must be an integer string; 0 picks Man and any other value Woman,
		// which feeds the stride unit.
		gender=Integer.valueOf(sp.getString("gender", ""));
		if(gender==0){
			genderType = CalnenixConstant.Gender.Man;
		}else{
			genderType = CalnenixConstant.Gender.Woman;
		}
		
		// Runs only after height, weight and gender are loaded, because the calorie and distance
		// math needs all three.
		personalplan();//运动计划参数设置

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}
	
	
	// 默认运动数据显示
	private void personalplan() {
		// Recomputes calories, distance and time for the step goal, then highlights the tier for
		// the count: below 7000 the left tier, 7000 to 14999 the middle, 15000 and up the right.
		// For example, 10000 lights the middle tier.
		if(height!=null&&weight!=null){
			numeric_edited_num= Integer.valueOf(numeric_edited.getText().toString()); 
			Double unit=CalneNixUtil.getUnit(CalnenixConstant.SportType.WALK,
					genderType,Double.valueOf(height));
			Double calories=CalneNixUtil.getCalories(CalnenixConstant.SportType.WALK, Float.valueOf(weight),
					unit,numeric_edited_num);
			Double distance=CalneNixUtil.getDistance(unit, numeric_edited_num)/1000;
			// Integer division: 10000 steps give 10000/65 = 153, which splits into 2h33m.
			int time = numeric_edited_num / 65;
			int timeh=time/60;
			int timem=time-timeh*60;

			// Pattern "0" rounds the calories to a whole number so parseInt can read it.
			DecimalFormat format = new DecimalFormat("0");
			personlplan_calorie.setText(Integer.parseInt(format.format(calories))+"Kcal");
			personlplan_took.setText(String.format("%.2f", distance)+"Km");
			personlplan_time_t.setText(timeh+"h"+timem+"m");
			if(numeric_edited_num < 7000){
				initialize_personalplan();
				numeric_text.setText("促进新陈代谢，保持强健体魄");
				personalplan_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
				personalplan_left_rl_tv.setVisibility(View.VISIBLE);
			}else if(numeric_edited_num >= 7000 && numeric_edited_num < 15000){
				initialize_personalplan();
				numeric_text.setText("缓解身心压力，改善身体机能");
				personalplan.setBackgroundColor(getResources().getColor(R.color.botton_green));
				personalplan_rl_tv.setVisibility(View.VISIBLE);
			}else if(numeric_edited_num >= 15000){
				initialize_personalplan();
				numeric_text.setText("改善身体状况，焕发年轻活力");
				personalplan_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
				personalplan_right_rl_tv.setVisibility(View.VISIBLE);
			}

		}
	}
	
//按键
  public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back is consumed and routed through loginfinish, the same as the title back button.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	      loginfinish();
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);  
 }  
  
//返回结束
  private void loginfinish() {
		// Reopens the BMI screen with the same bmi extra, then ends this screen.
		Intent intent=new Intent(this,BmiDataActivity.class);
        intent.putExtra("bmi", bmi);
	    startActivity(intent);
		finish();
	}

// 默认睡眠默认数据显示
private void sleepplan() {
	// Fills the hours from DefaultSleepAim[4] with zero minutes and picks the tier from code 0. A
	// code other than 1 to 3 highlights nothing and leaves sleep_time unchanged.
	sleep_h.setText(DefaultSleepAim[4]);//小时（int）
	sleep_m.setText("0");//分钟
	if( DefaultSleepAim[0].equals("1")){//浅度
		initialize_sleep();
		sleep_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
		sleep_left_rl_tv.setVisibility(View.VISIBLE);
		sleep_time = 360;
	}else if( DefaultSleepAim[0].equals("2")){//中度
		initialize_sleep();
		sleep.setBackgroundColor(getResources().getColor(R.color.botton_green));
		sleep_rl_tv.setVisibility(View.VISIBLE);	
		sleep_time = 480;
	}else if( DefaultSleepAim[0].equals("3")){//重度
		initialize_sleep();
		sleep_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
		sleep_right_rl_tv.setVisibility(View.VISIBLE);	
		sleep_time=520;
	}

}

@Override
public void onClick(View v) {
		// A new map is built per click, and only the two request cases fill it.
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.title_left_botton:// 返回键
			loginfinish();
			break;
		// 运动计划
		case R.id.personalplan_left:// 运动计划 轻松级
			// Each sport tier tap first resets all three tiers so only the tapped one stays lit,
			// then writes a fixed step count and recalculates via personalplan1. SportAim, and so
			// the targetCode sent, stays as loaded.
			initialize_personalplan();
			personalplan_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
			personalplan_left_rl_tv.setVisibility(View.VISIBLE);
			numeric_edited.setText("6000");
			numeric_text.setText("促进新陈代谢，保持强健体魄");
			// 默认运动数据
			personalplan1();
			break;
		case R.id.personalplan:// 运动计划 健康级
			initialize_personalplan();
			numeric_text.setText("缓解身心压力，改善身体机能");
			personalplan.setBackgroundColor(getResources().getColor(R.color.botton_green));
			personalplan_rl_tv.setVisibility(View.VISIBLE);
			numeric_edited.setText("10000");
			// 默认运动计划数据
			personalplan1();
			break;
		case R.id.personalplan_right:// 运动计划 减脂级
			initialize_personalplan();
			numeric_text.setText("改善身体状况，焕发年轻活力");
			personalplan_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
			personalplan_right_rl_tv.setVisibility(View.VISIBLE);
			numeric_edited.setText("17000");
			// 默认运动计划数据
			personalplan1();
			break;
		case R.id.numeric_edited://数值修改编辑
			rechardialog();
			break;
		case R.id.numeric_edited_item://数值修改编辑
			rechardialog();
			break;
		case R.id.personlplan_setting://运动计划设置目标
			//设置状态加载中
			progressBar.setVisibility(View.VISIBLE);
				// The title switches to sleep before the reply, but the page itself flips only in
				// getMessage after a non-empty response.
				title_text.setText("睡眠目标设置");
			    map.put("accessToken", Util.getToken(this));
				// Sends the parsed count rather than the text, so input that failed the dialog's
				// parse leaves the previous number here.
				map.put("targetFoots", numeric_edited_num+"");
				map.put("targetCode", SportAim[0]);
				map.put("version", Util.getAppVersionName(this));
				map.put("language", "CN");
				// Protocol takes this activity as its callback; the reply arrives in getMessage
				// along with the URL, which routes it.
				new Protocol(this,"https://api001.sportapp.example/app-web/health/setsporttarget", map, this);	
			break;
		case R.id.numeric_edited_sleep_item:
			sleepdialog();//弹出修改睡眠
			break;
		case R.id.sleep_setting:
			//设置状态加载中
			progressBar.setVisibility(View.VISIBLE);
			map.put("accessToken", Util.getToken(this));
			// DefaultSleepAim is set only after the sport reply or a picked time, so this case
			// relies on the sport step having succeeded first. Tier taps change sleep_time but not
			// this code.
			map.put("targetCode", DefaultSleepAim[0]);
			map.put("sleepLenTime", sleep_time+"");
			map.put("version", Util.getAppVersionName(this));
			map.put("language", "CN");
			new Protocol(this,"https://api001.sportapp.example/app-web/health/setsleeptarget", map, this);
			break;
		// 睡眠计划
		case R.id.sleep_left:// 睡眠计划 轻松级
			// Sleep tiers fix the hours to 6, 8 or 9 with zero minutes, and sleep_time to 360, 480
			// or 520.
			initialize_sleep();
			sleep_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
			sleep_left_rl_tv.setVisibility(View.VISIBLE);
			sleep_h.setText("6");
			sleep_m.setText("0");
			sleep_time = 360;
			numeric_text1.setText("激活机体潜能，降低病发率");
			break;
		case R.id.sleep:// 睡眠计划 健康级
			initialize_sleep();
			sleep.setBackgroundColor(getResources().getColor(R.color.botton_green));
			sleep_rl_tv.setVisibility(View.VISIBLE);	
			sleep_h.setText("8");
			sleep_m.setText("0");
			numeric_text1.setText("补充睡眠时间，恢复身体机能");
			sleep_time = 480;
			break;
		case R.id.sleep_right:// 睡眠计划 第3级
			initialize_sleep();
			sleep_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
			sleep_right_rl_tv.setVisibility(View.VISIBLE);	
			sleep_h.setText("9");
			sleep_m.setText("0");
			sleep_time = 520;
			numeric_text1.setText("保证充沛精力，持续萌萌哒");
			break;
		default:
			break;

		}
	}


//运动默认数据显示
private void personalplan1() {
	// Same math as personalplan, but without the null check or tier highlighting, because the
	// caller has already set the tier.
	numeric_edited_num = Integer.valueOf(numeric_edited.getText().toString());

	Double unit=CalneNixUtil.getUnit(CalnenixConstant.SportType.WALK,
			genderType,Double.valueOf(height));
	Double calories=CalneNixUtil.getCalories(CalnenixConstant.SportType.WALK, Float.valueOf(weight),
			unit,numeric_edited_num);
	Double distance=CalneNixUtil.getDistance(unit, numeric_edited_num)/1000;
	int time = numeric_edited_num / 65;
	int timeh=time/60;
	int timem=time-timeh*60;
	DecimalFormat format = new DecimalFormat("0");
	personlplan_calorie.setText(Integer.parseInt(format.format(calories))+"Kcal");
	personlplan_took.setText(String.format("%.2f", distance)+"Km");
	personlplan_time_t.setText(timeh+"h"+timem+"m");
}
// 运动初始化
private void initialize_personalplan() {
	// Turns all three sport tiers off and hides every recommended tag; callers then light one.
	personalplan_left
			.setBackground(getResources().getDrawable(R.drawable.personalplan_left_off));
	personalplan_right
			.setBackground(getResources().getDrawable(R.drawable.personalplan_right_off));
     personalplan.setBackgroundColor(getResources().getColor(R.color.gray));
     
	 personalplan_left_rl_tv.setVisibility(View.GONE);
	 personalplan_right_rl_tv.setVisibility(View.GONE);
	 personalplan_rl_tv.setVisibility(View.GONE);
}
// 睡眠初始化
private void initialize_sleep() {
	// Turns all three sleep tiers off and hides their recommended tags before one is lit.
	sleep_left
			.setBackground(getResources().getDrawable(R.drawable.personalplan_left_off));
	sleep_right
			.setBackground(getResources().getDrawable(R.drawable.personalplan_right_off));
	 sleep.setBackgroundColor(getResources().getColor(R.color.gray));
	 
	 sleep_left_rl_tv.setVisibility(View.GONE);
	 sleep_right_rl_tv.setVisibility(View.GONE);
	 sleep_rl_tv.setVisibility(View.GONE);
}

//睡眠时间dialog
private void sleepdialog(){
	// The picker opens at 0:00 in 24-hour mode. An hour of 5 or less, or 10 or more, is refused
	// with a toast and changes nothing, so only hours 6 to 9 are accepted.
	TimePickerDialog d = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
    {   
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
        	if(hourOfDay<=4){
				Util.Toast(PersonalPlanActivity.this, "睡眠不可以少于5小时30分钟哦~");
             }else if(hourOfDay==5){
            	 Util.Toast(PersonalPlanActivity.this, "睡眠不可以少于5小时30分钟哦~");
             }else if(hourOfDay>=10){
            	 Util.Toast(PersonalPlanActivity.this, "睡眠不可以多于10小时30分钟哦~");
             }else{

            	 sleep_h.setText(hourOfDay+"");
     			 sleep_m.setText(minute+"");
     			 sleep_h_t = hourOfDay ;
     			 sleep_m_t = minute ;
     			 // For a code of 1 to 3, the tier's fixed minutes overwrite this total below. For
     			 // example, 7:15 gives 435, which the tier value then replaces, while sleep_h_t
     			 // and sleep_m_t keep 7 and 15.
     			 sleep_time = hourOfDay*60 + minute;
     			 // The tier code is recomputed from the picked minutes, which also replaces the
     			 // code that the sleep request later sends.
     			 DefaultSleepAim = CalneNixUtil.getDefaultSleepAim(hourOfDay*60 + minute);
    			if( DefaultSleepAim[0].equals("1")){//浅度
    				initialize_sleep();
    				sleep_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
    				sleep_left_rl_tv.setVisibility(View.VISIBLE);
    				sleep_time = 360;
    			}else if( DefaultSleepAim[0].equals("2")){//中度
    				initialize_sleep();
    				sleep.setBackgroundColor(getResources().getColor(R.color.botton_green));
    				sleep_rl_tv.setVisibility(View.VISIBLE);	
    				sleep_time = 480;
    			}else if( DefaultSleepAim[0].equals("3")){//重度
    				initialize_sleep();
    				sleep_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
    				sleep_right_rl_tv.setVisibility(View.VISIBLE);	
    				sleep_time=520;
    			}

            }

        }
    }, 0, 0, true);
    d.show();
}

	//修改运动数值弹层
	private void rechardialog() {
		// Custom-styled dialog reusing a generic input layout, with its title set to ask for
		// steps.
		final Dialog dialog = new Dialog(this, R.style.mystyle);
		dialog.setContentView(R.layout.myinformationdailog);

		final TextView confirm_btn = (TextView) dialog
				.findViewById(R.id.confirm_btn);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("请输入步数");

		final EditText body = (EditText) dialog.findViewById(R.id.body);

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both the current step text and the input must pass the non-empty check.
				String textStr = numeric_edited.getText().toString();
				String bodyStry = body.getText().toString();
				if (MyStringUtils.isNotNullAndEmpty(textStr)
						&& MyStringUtils.isNotNullAndEmpty(bodyStry)) {
					// The text is written before parsing. So after non-numeric input the bad text
					// stays shown with the toast, numeric_edited_num keeps its old value and the
					// dialog stays open.
					numeric_edited.setText(body.getText().toString());
					try{
					numeric_edited_num = Integer.valueOf(numeric_edited.getText().toString());
					// personalplan re-reads the text and moves the tier highlight to match the new
					// count.
					personalplan();
					dialog.dismiss();
					}catch(Exception e){
						Util.Toast(PersonalPlanActivity.this, "请输入数字！");
					}

				}else{
					Util.Toast(PersonalPlanActivity.this, "请输入步数！");
				}
			}
		});
		TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	
	  //显示状态
	@SuppressLint("NewApi")
	public void BIM_h(String value){
		  // Bands are below 18.5, 18.5 to 24, 24 to 27, 27 to 30, and 30 and up, each with its own
		  // badge. For example, 22.5 falls in the second band and gets the green standard badge.
		  // The raw value is appended to the text unrounded.
		  Double n = Double.valueOf(value);
			if(n <18.5){
				healthNumber.setBackground(getResources().getDrawable(R.drawable.bmi_title_blue));
				healthNumber.setText("偏瘦");
		  }else if(n >= 18.5 && n < 24){
				healthNumber.setBackground(getResources().getDrawable(R.drawable.bmi_title_green));
				healthNumber.setText("标准");
		  }else if(n >= 24 && n < 27){
			    healthNumber.setBackground(getResources().getDrawable(R.drawable.bmi_title_green1));
				healthNumber.setText("超重");
		  }else if(n >= 27 && n < 30){
			    healthNumber.setBackground(getResources().getDrawable(R.drawable.bmi_title_yellow));
			    healthNumber.setText("肥胖");
		  }else if(n >= 30){
			    healthNumber.setBackground(getResources().getDrawable(R.drawable.bmi_title_red));
			    healthNumber.setText("重度肥胖");
		  }
			healthNumber_text.setText("您的身体健康指数(BMI):"+ n);
	}

	@Override
	public void getMessage(String infomation, String url) {
		// Any non-empty reply counts as success and its content is not inspected. An empty reply
		// leaves the progress bar showing.
		if (infomation != null && infomation.length() > 0) {	
			final SharedPreferences.Editor usern = getSharedPreferences("accessToken", 0).edit();
			if (url
					.equals("https://api001.sportapp.example/app-web/health/setsporttarget")) {//运动
				// Sport success: save the step goal, flip to the sleep page, and load the default
				// sleep aim before filling that page, since sleepplan reads DefaultSleepAim.
				usern.putInt("goalWalkNum", numeric_edited_num);
				usern.commit();
				viewflipper.showNext();
				DefaultSleepAim = CalneNixUtil.getDefaultSleepAim();
				sleepplan();//默认睡眠默认数据显示
			}
			if (url
					.equals("https://api001.sportapp.example/app-web/health/setsleeptarget")) {//睡眠
				// Sleep success: raise the static first-registration flag on CenterListFragment,
				// save the sleep goal and the picked hours and minutes, then open the index screen
				// and close this one.
				CenterListFragment.firstRegisterBool =true;
				usern.putInt("goalSleepTime", sleep_time);
				usern.putString("sleep_h_t", sleep_h_t+"");
				usern.putString("sleep_m_t", sleep_m_t+"");
				usern.commit();
				Intent intent=new Intent(this,IndexActivity.class);
			    startActivity(intent);
				finish();
			}
			//设置状态取消
			progressBar.setVisibility(View.GONE);
		}
		
	}


	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	
	
	
}

/*
 * Shows a BMI value passed in the launching intent as a category label, a coloured background and
 * advice text, then routes the user onward. onCreate inflates the layout and calls inintview,
 * which reads the "bmi" extra, binds the views and hands the string to BIM_h to classify it. The
 * back key and the title's left button both open BasicInformationActivity and close this screen.
 * The OK button forwards the same bmi string unchanged to PersonalPlanActivity.
 */
package cn.quatevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.umeng.analytics.MobclickAgent;

public class BmiDataActivity extends Activity implements View.OnClickListener{
    private TextView title_text,botton_ok,healthNumber_text,suggest,healthNumber;	
	private LinearLayout title_left;
	private String bmi="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmidateactivity);
		inintview();
	}
	
	private void inintview(){
		if (getIntent()!=null) {
			bmi=getIntent().getStringExtra("bmi");
		}
		title_left=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("我的BMI");
		
		botton_ok=(TextView) findViewById(R.id.botton_ok);
		botton_ok.setOnClickListener(this);
		healthNumber = (TextView) findViewById(R.id.healthNumber);
		healthNumber_text = (TextView) findViewById(R.id.healthNumber_text);
		suggest = (TextView) findViewById(R.id.suggest);
		// Must run after every findViewById above, because BIM_h writes into healthNumber, suggest
		// and healthNumber_text.
		BIM_h(bmi);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Returning true for the back key stops the default back handling, so only loginfinish
		// decides where the user goes.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			loginfinish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * finish() after startActivity removes this screen from the back stack, so returning from
	 * BasicInformationActivity does not land here again.
	 */
	private void loginfinish(){
		Intent intent=new Intent(BmiDataActivity.this,BasicInformationActivity.class);
		startActivity(intent);
		finish();		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			loginfinish();
			break;
		case R.id.botton_ok:
			Intent intent =new Intent(BmiDataActivity.this,PersonalPlanActivity.class);
			intent.putExtra("bmi", bmi);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	//有变对应的背景颜色
	/**
	 * 偏瘦:0~18.4
	 * 标准:18.5~23.9
	 * 过重:24.0~26.9
	 * 肥胖:27.0~29.9
	 * 重度肥胖:大于等于30.0
	  */
	@SuppressLint("NewApi") public void BIM_h(String bmi){
		// The string must parse as a number, or Double.valueOf throws before any view changes. The
		// branches use half-open ranges, so gaps in the doc comment vanish: "23.95" is below 24.0
		// and counts as standard, while "24.0" falls through to overweight. A NaN value fails
		// every comparison and only the text at the end is set.
		Double bmiValue =Double.valueOf(bmi);
		if (bmiValue<18.5) {
			// 偏瘦
			healthNumber.setBackground(getResources().getDrawable(R.drawable.bmi_title_blue)); 
			healthNumber.setText("偏瘦");
			suggest.setText("身体太瘦容易疲倦、抑郁、肌肉耗损，严重者免疫力低下容易感染，并且易造成贫血，维生素缺乏症，骨质疏松，不孕不育及心律不齐等症状，请注意平衡饮食，多吃高蛋白高热量的食物，保持充足的睡眠以及适当的运动可以增加体重，增强体质。");
		} else if (bmiValue>=18.5&&bmiValue<24.0) {
			// 正常
			healthNumber
			.setBackground(getResources().getDrawable(R.drawable.bmi_title_green)); 
			healthNumber.setText("标准");
			suggest.setText("您的体型非常标准，请继续保持健康的饮食和适量的运动，避免肥胖的发生");
		} else if (bmiValue>=24.0&&bmiValue<27.0) {
			//  超重
			healthNumber
			.setBackground(getResources().getDrawable(R.drawable.bmi_title_green1)); 
			healthNumber.setText("超重");
			suggest.setText("体重超重可以明显增加心脑血管病、肿瘤和糖尿病的发生几率，请注意平衡饮食，保持充足的睡眠以及适当的运动。");
		} else if (bmiValue>=27.0&&bmiValue<30.0) {
			//  肥胖
			healthNumber
			.setBackground(getResources().getDrawable(R.drawable.bmi_title_yellow));
			healthNumber.setText("肥胖");
			suggest.setText("肥胖会增加心脏、肝脏等脏器，以及骨骼和关节的负担，肥胖者并发心脑血管疾病、高血压、糖尿病、胆结石的几率比普通人高2~6倍，请控制饮食，加强运动锻炼，减轻体重。");
		} else if (bmiValue>=30.0) {
			//  重度肥胖
			healthNumber
			.setBackground(getResources().getDrawable(R.drawable.bmi_title_red)); 
			healthNumber.setText("重度肥胖");
			suggest.setText("肥胖不仅影响形体美，而且给生活带来不便，更重要是容易引起高血压病、糖尿病、血脂紊乱、冠心病、恶性肿瘤多种并发症，加速衰老和死亡，请控制饮食，加强运动锻炼，减轻体重。");
		}
		// Shows the parsed Double rather than the raw extra, so an input of "22" appears as
		// "22.0".
		healthNumber_text.setText("您的身体健康指数(BMI):"+bmiValue);
	}
	
	
	/**
	 * Reports the resume to MobclickAgent; it is paired with the onPause call below.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}

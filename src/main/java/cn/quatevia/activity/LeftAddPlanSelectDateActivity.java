/*
 * Repeat-day picker for a plan, where seven rows each toggle a check mark and a matching entry in
 * dateSet, numbered 1 for Monday through 7 for Sunday. intiview restores the selection from the
 * incoming "dateSetStr" text through setDateTextVisiable. backToForward turns the set back into
 * sorted day labels with getDateStr and starts LeftAddPlanActivity with them. Both the back
 * control and the system back key go through backToForward, so the selection is always carried
 * back.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LeftAddPlanSelectDateActivity extends Activity implements View.OnClickListener{

	private TextView title_middle_textview;
	private LinearLayout title_left;//返回

	private RelativeLayout textdate1,textdate2,textdate3,textdate4,textdate5,textdate6,textdate7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_activity_addplan_date);
		intiview();
	}
	private void intiview() {
		title_middle_textview=(TextView)findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("重复");
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		textdate1=(RelativeLayout)findViewById(R.id.plan_date1_rel);
		textdate1.setOnClickListener(this);
		textdate2=(RelativeLayout)findViewById(R.id.plan_date2_rel);
		textdate2.setOnClickListener(this);
		textdate3=(RelativeLayout)findViewById(R.id.plan_date3_rel);
		textdate3.setOnClickListener(this);
		textdate4=(RelativeLayout)findViewById(R.id.plan_date4_rel);
		textdate4.setOnClickListener(this);
		textdate5=(RelativeLayout)findViewById(R.id.plan_date5_rel);
		textdate5.setOnClickListener(this);
		textdate6=(RelativeLayout)findViewById(R.id.plan_date6_rel);
		textdate6.setOnClickListener(this);
		textdate7=(RelativeLayout)findViewById(R.id.plan_date7_rel);
		textdate7.setOnClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		String dateSetStr = null;
		if (extras != null) {
			dateSetStr = extras.getString("dateSetStr");
		}
		
		// Without the extra, every day starts unselected and dateSet stays empty.
		if (dateSetStr != null) {
			setDateTextVisiable(dateSetStr);
		}
		
	}
	/**
	 * Initialized with the instance, before onCreate runs, so setDateTextVisiable can add to it
	 * during intiview.
	 */
	private Set<Integer> dateSet = new HashSet<Integer>();//保存要重复的日期，周一 =1,周二 = 2，
//	以此类推，周天 = 7
	@Override
	public void onClick(View v) {
		TextView textview = null;
		Integer textContent = null;
		
		switch (v.getId()) {
		case R.id.title_left_botton:
			backToForward();
			break;
		case R.id.plan_date1_rel:
			textview=(TextView)findViewById(R.id.plan_date1_id);
			textContent = 1;
			break;
		case R.id.plan_date2_rel:
			textview=(TextView)findViewById(R.id.plan_date2_id);
			textContent = 2;
			break;
		case R.id.plan_date3_rel:
			textview=(TextView)findViewById(R.id.plan_date3_id);
			textContent = 3;
			break;
		case R.id.plan_date4_rel:
			textview=(TextView)findViewById(R.id.plan_date4_id);
			textContent = 4;
			break;
		case R.id.plan_date5_rel:
			textview=(TextView)findViewById(R.id.plan_date5_id);
			textContent = 5;
			break;
		case R.id.plan_date6_rel:
			textview=(TextView)findViewById(R.id.plan_date6_id);
			textContent = 6;
			break;
		case R.id.plan_date7_rel:
			textview=(TextView)findViewById(R.id.plan_date7_id);
			textContent = 7;
			break;
		default:
			break;
		}
		// Every row click except back flips one day. The check mark's current visibility decides
		// whether the day is added or removed, which keeps the view and dateSet in step. For
		// example, tapping Wednesday twice shows and then hides its mark and leaves 3 out of the
		// set.
		if(v.getId()!=R.id.title_left_botton){
			if(textview.getVisibility()==View.GONE){
				textview.setVisibility(View.VISIBLE);
				dateSet.add(textContent);
			}else{
				textview.setVisibility(View.GONE);
				dateSet.remove(textContent);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backToForward();
	}
	
	private void backToForward(){
		Intent intent = new Intent();
		intent.setClass(LeftAddPlanSelectDateActivity.this, LeftAddPlanActivity.class);
		StringBuffer sb = new StringBuffer();
		List<Integer> list = new ArrayList<Integer>();
		for (Integer i : this.dateSet) {
			list.add(i);
		}
		// HashSet order is unspecified, so the days are sorted to produce the text in week order.
		Collections.sort(list);
		for (Integer date : list) {
			// Each label is followed by a space, so the set {3, 1} becomes "周一 周三 " with a
			// trailing space.
			sb.append(this.getDateStr(date)).append(" ");
		}
		Bundle bundle = new Bundle();
		bundle.putString("dateSetStr", sb.toString());
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 根据日期num 转换成显示的日期字符串
	 * @param num 日期
	 */
	public String getDateStr(Integer num) {
		// Numbers outside 1 to 7 fall through to default and return null.
		String content = null;
		switch (num) {
		case 1:
			content = "周一";
			break;
		case 2:
			content = "周二";
			break;
		case 3:
			content = "周三";
			break;
		case 4:
			content = "周四";
			break;
		
		case 5:
			content = "周五";
			break;
		case 6:
			content = "周六";
			break;
		case 7:
			content = "周日";
			break;
		default:
			break;
		}
		return content;
	}
	
	/**
	 * 根据数组包含的元素，设置textView 可见性和对象dateSet
	 */
	public void setDateTextVisiable(String dateSetStr) {
		// Each test looks for the character that ends one of getDateStr's labels, so a string
		// built by backToForward round-trips. For example, "周一 周三 " shows rows 1 and 3 and puts 1
		// and 3 back in dateSet. The tests are independent and only add entries, so this method
		// never removes a day.
		if (dateSetStr.contains("\u4e00")) {//一
			TextView textview = (TextView) findViewById(R.id.plan_date1_id);
			textview.setVisibility(View.VISIBLE);
			this.dateSet.add(1);
		}
		if (dateSetStr.contains("\u4e8c")) {//二
			TextView textview = (TextView) findViewById(R.id.plan_date2_id);
			textview.setVisibility(View.VISIBLE);
			this.dateSet.add(2);
		}
		if (dateSetStr.contains("\u4e09")) {//三
			TextView textview = (TextView) findViewById(R.id.plan_date3_id);
			textview.setVisibility(View.VISIBLE);
			this.dateSet.add(3);
		}
		if (dateSetStr.contains("\u56db")) {//四
			TextView textview = (TextView) findViewById(R.id.plan_date4_id);
			textview.setVisibility(View.VISIBLE);
			this.dateSet.add(4);
		}
		if (dateSetStr.contains("\u4e94")) {//五
			TextView textview = (TextView) findViewById(R.id.plan_date5_id);
			textview.setVisibility(View.VISIBLE);
			this.dateSet.add(5);
		}
		if (dateSetStr.contains("\u516d")) {//六
			TextView textview = (TextView) findViewById(R.id.plan_date6_id);
			textview.setVisibility(View.VISIBLE);
			this.dateSet.add(6);
		}
		if (dateSetStr.contains("\u65e5")) {//日
			TextView textview = (TextView) findViewById(R.id.plan_date7_id);
			textview.setVisibility(View.VISIBLE);
			this.dateSet.add(7);
		}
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

/*
 * Add-plan screen that shows the chosen repeat days, lets the user open the day picker, and on
 * confirm refreshes the plan list. The day text travels as the "dateSetStr" extra. This screen
 * sends it to LeftAddPlanSelectDateActivity and finishes, and the picker then starts a fresh
 * LeftAddPlanActivity with the updated string. The two screens therefore hand off by restarting
 * each other instead of returning results.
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

import com.callavo.flyfuring.fragment.LeftTargetPlanFragment;
import com.callavo.flyfuring.network.TargetPlanDataTask;
import com.umeng.analytics.MobclickAgent;

public class LeftAddPlanActivity extends Activity implements View.OnClickListener{

	private TextView title_right;
	private TextView title_middle_textview;
	private LinearLayout title_left;
	private RelativeLayout planGoalRelativeLayout;//计划重复时间
	private TextView plan_goal_textview;

	/**
	 * Current repeat-day text. It starts as the layout's text and is replaced by the extra
	 * whenever the intent carries extras.
	 */
	private String repeatContent = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_activity_addplan);
		intiview();
	}
	private void intiview() {
		title_middle_textview=(TextView)findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("添加计划");
		title_right = (TextView) findViewById(R.id.title_right_button);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("确认");
		title_right.setOnClickListener(this);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		planGoalRelativeLayout=(RelativeLayout)findViewById(R.id.plan_goal_repeat_rel);
		planGoalRelativeLayout.setOnClickListener(this);
		plan_goal_textview=(TextView)findViewById(R.id.plan_goal_repeat_id);
		Bundle extras = getIntent().getExtras();
		repeatContent = (String) plan_goal_textview.getText();
		if (extras != null) {
			repeatContent = extras.getString("dateSetStr");
		}
		plan_goal_textview.setText(repeatContent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			backToForward();
			break;
		case R.id.title_right_button:
			// Confirm runs TargetPlanDataTask on the adapter and pull-to-refresh list that
			// LeftTargetPlanFragment holds statically, then closes. Nothing entered on this screen
			// is passed to the task.
			new TargetPlanDataTask(LeftTargetPlanFragment.adapter, LeftTargetPlanFragment.mPullRefreshListView).execute();
			finish();
			break;
		case R.id.plan_goal_repeat_rel:
			Intent intent=new Intent(LeftAddPlanActivity.this, LeftAddPlanSelectDateActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("dateSetStr", repeatContent);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing here keeps only one add-plan screen alive, because the picker opens a new
			// one when it leaves.
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backToForward();
	}
	private void backToForward() {
		finish();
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

/*
 * Shows one user's leaderboard detail. onCreate inflates the layout, and findview binds the views
 * and fills the name, gender, location and avatar straight from intent extras. findview then calls
 * Date, which posts a ranking request. The step figures arrive later in getMessage, which parses
 * the response into the self field and writes it into the text views and the rating bar. The back
 * control finishes the screen, tapping the rating row opens a dialog, and onResume and onPause
 * report the page to MobclickAgent.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Self;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

//排行榜--> 排行榜类表 --> 用户详细信息分享排行榜
public class LeaderBoardActivity extends Activity implements View.OnClickListener, Protocol.CallBack{

	/**
	 * Target user id from the "id" extra; it is sent to the server only while type is zero or
	 * negative.
	 */
	private String id = null;
	/**
	 * Read from the "type" extra with a default of 0, so a missing extra still causes the id to be
	 * sent.
	 */
	private Integer type = 0;
	private LinearLayout title_left_botton;//返回
	private TextView name,location,dailySteps,topDailyRank
	,topDailySteps,totalDistance,taskCompleted;//用户名，所属部门，今日步数,今日排名,	今日最高步数,今日里程,成功完成目标数
	private Self self;
	private RatingBar ratingbar;//排名百分比
	private RelativeLayout ratingbarrl;
	private WebViewForImage webviewimage;//头像
	private TextView gender_m,gender_t;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboardactivity);
		findview();
	}
	private void findview() {
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		title_left_botton = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left_botton.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		webviewimage = (WebViewForImage) findViewById(R.id.webviewimage);
		
		location=(TextView)findViewById(R.id.location);
		dailySteps=(TextView)findViewById(R.id.dailySteps);
		topDailyRank=(TextView)findViewById(R.id.topDailyRank);
		topDailySteps=(TextView)findViewById(R.id.topDailySteps);
		totalDistance=(TextView)findViewById(R.id.totalDistance);
		taskCompleted=(TextView)findViewById(R.id.taskCompleted);
		
		gender_m=(TextView)findViewById(R.id.gender_m);
		gender_t=(TextView)findViewById(R.id.gender_t);
		
		ratingbar = (RatingBar) findViewById(R.id.ratingBar1);
		ratingbarrl = (RelativeLayout) findViewById(R.id.ratingbar);
		ratingbarrl.setOnClickListener(this);
		
		// The avatar loads from the "url" extra as soon as the views are bound, without waiting
		// for the network response.
		String url = getIntent().getStringExtra("url");
		webviewimage.setImageUrl(url,210f);
		
		String gender=getIntent().getStringExtra("gender");
		String location=getIntent().getStringExtra("location");
		String user_name=getIntent().getStringExtra("user_name");
		
		// Only "0" and "1" change the icon and label; any other value, or a missing extra, leaves
		// the layout defaults in place.
		if(gender!=null){
			if (gender.equals("0")) {
				gender_m.setBackground(getResources().getDrawable(//boy_w
						R.drawable.boy_w));
				gender_t.setText("男");
			}
			if (gender.equals("1")) {
				gender_m.setBackground(getResources().getDrawable(//girl_w
						R.drawable.girl_w));
				gender_t.setText("女");
			}
		}
		// A null or empty location shows the "未设置" placeholder instead of a blank field.
		if (location != null&&!location.equals("")) {
			LeaderBoardActivity.this.location.setText(location);
		} else {
			LeaderBoardActivity.this.location.setText("未设置");
		}
		if (user_name != null) {
			LeaderBoardActivity.this.name.setText(user_name);
		}
		Date();
	}
	/**
	 * Builds the request parameters and starts the request with this activity as the
	 * Protocol.CallBack, so the result comes back through getMessage rather than as a return
	 * value.
	 */
	private void Date() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("version",Util.getAppVersionName(this));
		map.put("language","CN");
		// When type is positive, no id is sent, and the accessToken is the only identification in
		// the request.
		if(type<=0){
			map.put("id", id);
		}
		new Protocol(LeaderBoardActivity.this,
				"http://api001.steps.example/app-web/ranking/self", map, LeaderBoardActivity.this);
	}
	@Override
	public void getMessage(String infomation, String url) {
		// Null or empty response text is ignored, which leaves the step fields as the layout
		// defines them.
		if (infomation != null && infomation.length() > 0) {
			Gson gson = new Gson();
			self = gson.fromJson(infomation, new TypeToken<Self>() {
			}.getType());
			if (self != null) {
				dailySteps.setText(self.dailySteps);
				topDailyRank.setText(self.topDailyRank);
				topDailySteps.setText(self.topDailySteps);
				totalDistance.setText(Util.twodb(self.totalDistance));
				taskCompleted.setText(self.taskCompleted);
				// rankingPercentage is a string parsed as a float and divided by 20. For example,
				// "80" gives a rating of 4.0 and "100" gives 5.0.
				ratingbar.setRating(Float.valueOf(self.rankingPercentage) / 20);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.ratingbar:
			Dialog();
			break;
		}
	}
	/**
	 * Each tap creates and shows a new dialog with the leaderboarddailog layout, and nothing keeps
	 * a reference to it.
	 */
	private void Dialog() {
		Dialog dialog = new Dialog(this, R.style.mystyle);
		dialog.setContentView(R.layout.leaderboarddailog);
		dialog.show();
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

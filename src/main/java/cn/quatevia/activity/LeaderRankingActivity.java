/*
 * Shows one team's ranking detail. findview takes the team id from the intent, binds the views,
 * sets the title and calls Date, which posts the id with the access token to the team ranking
 * endpoint. The response arrives in getMessage, where Gson parses it into a RankingTeam whose
 * fields are copied one by one into the views, logo included. Only the back control is clickable,
 * and onResume and onPause report the page to MobclickAgent.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.RankingTeam;
import cn.quatevia.util.Util;
import com.callavo.flyfuring.weidget.WebViewForImage1;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

//排行榜--> 排行榜类表 --> 团队详细信息
public class LeaderRankingActivity extends Activity implements View.OnClickListener, Protocol.CallBack{
	private LinearLayout title_left_botton;
	private TextView title_left,location;
	private WebViewForImage1 logo;
	/**
	 * Team id from the "id" extra. It stays null when the activity has no intent, and it is sent
	 * as "teamId" either way.
	 */
	private String id;
	private TextView nickname,subsidiaryNametv,memberCount,topDailyMembers
	,topDailyRank,topDailySteps;//排行榜>团队详情>logo，团队名称,所在地点,
	//总人数,今日活跃队员,今日排名,今日最高步数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderrankingactivity);
		findview();
	}
	private void findview() {
		if(getIntent()!=null){
			id=getIntent().getStringExtra("id");
		}
		title_left_botton = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left_botton.setOnClickListener(this);
		
		((TextView) findViewById(R.id.title_middle_textview)).setText("团队详情");
		
		logo = (WebViewForImage1) findViewById(R.id.logo);
		nickname = (TextView) findViewById(R.id.name);
		subsidiaryNametv = (TextView) findViewById(R.id.subsidiaryName);
		memberCount=(TextView)findViewById(R.id.memberCount);
		topDailyMembers=(TextView)findViewById(R.id.topDailyMembers);
		topDailyRank=(TextView)findViewById(R.id.topDailyRank);
		topDailySteps=(TextView)findViewById(R.id.topDailySteps);
		location=(TextView)findViewById(R.id.location);
		
		Date();
	}
	/**
	 * Unlike the user screen, the id is always included here, and every value shown on this screen
	 * comes from the response.
	 */
	private void Date() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("teamId", id);
		map.put("version",Util.getAppVersionName(this));
		map.put("language","CN");
		new Protocol(LeaderRankingActivity.this,
				"http://api001.steps.example/app-web/ranking/team", map, LeaderRankingActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		}
	}

	@Override
	public void getMessage(String infomation, String url) {
		// Null or empty response text is skipped, so the views keep their layout contents.
		if (infomation != null && infomation.length() > 0) {
			Gson gson = new Gson();
			RankingTeam ranking=gson.fromJson(infomation, new TypeToken<RankingTeam>() {
			}.getType());
			logo.setImageUrl(ranking.logo, 0f);
			nickname.setText(ranking.name);
			subsidiaryNametv.setText(ranking.subsidiaryName);
			memberCount.setText(ranking.memberCount);
			topDailyMembers.setText(ranking.topDailyMembers);
			topDailyRank.setText(ranking.topDailyRank);
			topDailySteps.setText(ranking.topDailySteps);
			// The location row shows departmentName, while subsidiaryName goes to its own field.
			location.setText(ranking.departmentName);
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

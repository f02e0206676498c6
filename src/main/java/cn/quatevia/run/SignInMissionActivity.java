/*
 * Shows a seven-day sign-in reward strip and two task cards, all filled from one server reply.
 * Once the views are bound, onInit asks ProtocolUtil for the mission data of the current date,
 * using the stored access token. The private handler then receives the JSON reply and writes into
 * the injected MissionAwards and MissionTarget views. getMissionAward maps a 1-based day to its
 * award view, so the handler can walk the signInfos array by index.
 */
package cn.quatevia.run;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.MissionAwards;
import cn.quatevia.component.MissionTarget;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_signin_mission)
public class SignInMissionActivity extends BaseActivity {
	
	@Pref
	UserPref_ userPref;

	
	/**
	 * One handler instance is created with the activity and passed to the request; as an inner
	 * class it writes straight into the activity's view fields.
	 */
	private GetMissionDataHandler getMissionDataHandler = new GetMissionDataHandler();
	
	@ViewById(R.id.fm_main_layout)
	LinearLayout mainPage;
	
	@ViewById(R.id.award_day1)
	MissionAwards award_day1;
	
	@ViewById(R.id.award_day2)
	MissionAwards award_day2;
	
	@ViewById(R.id.award_day3)
	MissionAwards award_day3;
	
	@ViewById(R.id.award_day4)
	MissionAwards award_day4;
	
	@ViewById(R.id.award_day5)
	MissionAwards award_day5;
	
	@ViewById(R.id.award_day6)
	MissionAwards award_day6;
	
	@ViewById(R.id.award_day7)
	MissionAwards award_day7;
	
	@ViewById(R.id.target_random)
	MissionTarget target_random;
	
	@ViewById(R.id.target_today)
	MissionTarget target_today;
	
	@ViewById(R.id.ll_today_target)
	TextView  ll_today_target;
	
	@Click(R.id.btn_back)
	void clickLeftFinish() {
		this.finish();
	}
	
	/**
	 * Runs after view injection, so the request is only sent once the fields that the handler
	 * writes into are set.
	 */
	@AfterViews
	void onInit() {
		
		// The date string from Util.lbgetTime and the token from the user preferences are the only
		// request inputs besides the handler.
		String date = Util.lbgetTime();
		ProtocolUtil.getMissionData(this, getMissionDataHandler, userPref.accessToken().get(), date);
		
	}
	
	
	
	/**
	 * Maps a 1-based day number to its award view; any value outside 1 to 7, including 0, returns
	 * null, which callers must check. For example, the handler's index i = 3 becomes day 4 and
	 * yields award_day4.
	 */
	public MissionAwards getMissionAward(int aday) {
		MissionAwards ma = null;
		switch (aday) {
		case 1:
			ma = award_day1;
			break; 
			
		case 2:
			ma = award_day2;
			break; 				
				
		case 3:
			ma = award_day3;
			break; 
			
		case 4:
			ma = award_day4;
			break; 
			
		case 5:
			ma = award_day5;
			break; 
			
		case 6:
			ma = award_day6;
			break; 
			
		case 7:
			ma = award_day7;
			break; 			
			
		default:
			break;
		}
		return ma;
	}

	@Override
	protected void initActivityName() {
		activityName = SignInMissionActivity.class.getName();
		
	}
	
	/**
	 * Handles the reply to the mission request; a reply that ProtocolUtil does not mark as a
	 * success leaves every view untouched. The three sections share one try block, so a
	 * JSONException in an earlier section skips the later ones and is only printed.
	 */
	private class GetMissionDataHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			if (ProtocolUtil.isSuccess(resp)) {
				
				try {
					if (resp.has("signInfos")) {
						JSONArray signinfos = resp.getJSONArray("signInfos");
						
						int signedDays = 0;
						// Entries beyond the seventh get a null view from getMissionAward and are
						// skipped, so at most seven days are filled.
						for (int i = 0; i < signinfos.length(); i++) {
							MissionAwards ma = getMissionAward(i+1);
							if (ma != null) {
								JSONObject signinfo = signinfos.getJSONObject(i);
								String bonus = signinfo.getString("bonus");
								String day = signinfo.getString("day");
								String signed = signinfo.getString("signed");
								
								// Signed days get status 2 and are counted. Unsigned days get
								// status 3 if they are among the first three entries (index 0 to
								// 2) and status 4 otherwise; for example, an unsigned fifth entry
								// has i = 4 and gets status 4.
								if (signed.equals("1")) {
									signedDays ++;
									ma.setMissionStatus(2);
								} else {
									if (i < 3) {
										ma.setMissionStatus(3);
									} else {
										ma.setMissionStatus(4);
									}
								}
								
								ma.setCoinCount(bonus);
								// The day label is the server's day value followed by a space and
								// the character 日.
								ma.setDay(day + " 日");
								if (signed.equals("1")) {
								}
							}
						}
						// Day four is highlighted whenever signInfos is present, whichever days
						// were signed.
						award_day4.highlightUI();
					}
					
					
					if (resp.has("randTasks")) {
						JSONArray randTasksArray = resp.getJSONArray("randTasks");
						// Only the first random task is shown; an empty array leaves target_random
						// as the layout defines it.
						if (randTasksArray != null && randTasksArray.length() > 0) {
							JSONObject randTask = randTasksArray.getJSONObject(0);
							
							String name = randTask.getString("name");
							String bonus = randTask.getString("bonus");
							String obj = randTask.getString("obj");
							String objUnit = randTask.getString("objUnit");
							String progress = randTask.getString("progress");
							String logo = randTask.getString("logo");
							
							target_random.setLogo(logo);
							target_random.setTarget(name);
							target_random.setCoinCount(bonus);
							target_random.setStepTarget(obj, objUnit);
							target_random.setStepFinish(progress);
							
						}
					}
					
					// Unlike the random task, a missing or empty objTasks array hides both today's
					// heading and its card.
					if (resp.has("objTasks")) {
						JSONArray objtasksArray = resp.getJSONArray("objTasks");
						if (objtasksArray != null && objtasksArray.length() > 0) {
							JSONObject task = objtasksArray.getJSONObject(0);
							
							if (task != null) {
								String name = task.getString("name");
								String bonus = task.getString("bonus");
								String obj = task.getString("obj");
								String objUnit = task.getString("objUnit");
								String progress = task.getString("progress");
								String logo = task.getString("logo");
								
								target_today.setLogo(logo);
								target_today.setTarget(name);
								target_today.setCoinCount(bonus);
								target_today.setStepTarget(obj, objUnit);
								target_today.setStepFinish(progress);
							}

							
						} else {
							ll_today_target.setVisibility(View.GONE);
							target_today.setVisibility(View.GONE);
						}
					} else {
						ll_today_target.setVisibility(View.GONE);
						target_today.setVisibility(View.GONE);
					}

					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			
			
		}

	}

	 /**
	  * Fills the base class's background hook by painting the root layout.
	  */
	 @Override
     protected void setActivityBg(){
     	mainPage.setBackgroundResource(R.drawable.v6_login_bg);
     }



}

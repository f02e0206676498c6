/*
 * Shows a join-application form for the corporation team whose id arrives as the "id" intent
 * extra, and submits it. onCreate binds the views through findview, which ends by calling Date to
 * request apply info. Protocol answers through getMessage with the response text and the request
 * URL; the first reply is parsed into appInfo and fills the header and contact fields. Tapping a
 * row opens either a list dialog for company and department or a text dialog for team code, real
 * name and phone, and each choice is stored in a field. Submit runs xyz, posts the stored values,
 * and on success records membership and closes.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.adapter.DepartmentsAdater;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Constant;
import cn.quatevia.object.GetAppInfo;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for every tappable row and as the Protocol callback, so both
 * network replies come back to getMessage and are told apart by URL.
 */
public class LeftCorporationTeamApplyActivity extends Activity implements View.OnClickListener, Protocol.CallBack {

	private TextView title, right_botton;
	private LinearLayout left_botton;
	/**
	 * Stays null until the getApplyInfo reply is parsed, so onClick checks for null before opening
	 * either list dialog.
	 */
	public GetAppInfo appInfo;
	private WebViewForImage logo;
	private TextView name, memberCount, averageSteps, team_name, subsidiary_name;
	private RelativeLayout team_rl, subsidiary_rl, realName_rl, phone_rl, teamCode_rl;
	private String id;
	/**
	 * dps and dps_id are parallel arrays rebuilt each time the department dialog opens; a list
	 * position indexes both, so position 2 maps display name dps[2] to id dps_id[2].
	 */
	private String[] dps;
	private String[] dps_id;
	/**
	 * subs and subs_id are parallel arrays of company names and ids, filled in DilogTeam in the
	 * order of appInfo.subsidiaries.
	 */
	private String[] subs;
	private String[] subs_id;
	/**
	 * Selected company id and department id; null means nothing chosen yet, which xyz rejects
	 * before any submit.
	 */
	private String team_name_id = null;
	private String subsidiary_name_id = null;
	private TextView realName_tv, phone_tv, teamCode_tv;
	private String name_zk, mobile, teamCode;
	private String realName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lefcorporationteamapplyactivity);
		findview();

	}

	private void findview() {
		// The team id is read once here; if it is absent, id stays null and is still sent as the
		// "id" parameter by Date and Dateapply.
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
		}
		left_botton = (LinearLayout) findViewById(R.id.title_left_botton);
		right_botton = (TextView) findViewById(R.id.title_right_button);
		title = (TextView) findViewById(R.id.title_middle_textview);
		left_botton.setOnClickListener(this);
		right_botton.setText("提交");
		right_botton.setTextColor(this.getResources().getColor(R.color.botton_green));
		right_botton.setOnClickListener(this);
		right_botton.setVisibility(View.VISIBLE);
		title.setText("加入申请");

		name = (TextView) findViewById(R.id.name);
		logo = (WebViewForImage) findViewById(R.id.logo);
		memberCount = (TextView) findViewById(R.id.memberCount);
		averageSteps = (TextView) findViewById(R.id.averageSteps);
		team_rl = (RelativeLayout) findViewById(R.id.team_rl);
		subsidiary_rl = (RelativeLayout) findViewById(R.id.subsidiary_rl);
		team_rl.setOnClickListener(this);
		subsidiary_rl.setOnClickListener(this);

		team_name = (TextView) findViewById(R.id.team_name);
		subsidiary_name = (TextView) findViewById(R.id.subsidiary_name);
		realName_rl = (RelativeLayout) findViewById(R.id.realName_rl);
		realName_rl.setOnClickListener(this);
		phone_rl = (RelativeLayout) findViewById(R.id.phone_rl);

		phone_tv = (TextView) findViewById(R.id.phone_tv);
		phone_rl.setOnClickListener(this);
		realName_tv = (TextView) findViewById(R.id.realName_tv);
		teamCode_rl = (RelativeLayout) findViewById(R.id.teamCode_rl);
		teamCode_rl.setOnClickListener(this);
		teamCode_tv = (TextView) findViewById(R.id.teamCode_tv);

		// Starts the apply-info request only after every view is bound, because getMessage writes
		// into those views when the reply arrives.
		Date();
	}

	private void Date() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// Token and app version come from Util for the current context; language is always sent as
		// "CN".
		map.put("accessToken", Util.getToken(LeftCorporationTeamApplyActivity.this));
		map.put("version", Util.getAppVersionName(LeftCorporationTeamApplyActivity.this));
		map.put("language", "CN");
		new Protocol(LeftCorporationTeamApplyActivity.this, "http://api.example/app-web/corporationTeam/getApplyInfo", map, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.title_right_button:
			Dateapply();
			break;
		case R.id.team_rl:
			// The company and department dialogs both read appInfo.subsidiaries, so each stays
			// closed with a toast until data has loaded and lists at least one company.
			if (appInfo != null && appInfo.subsidiaries.size() > 0) {
				DilogTeam();
			} else {
				Util.Toast(this, "您没有企业信息！");
			}
			break;
		case R.id.subsidiary_rl:
			if (appInfo != null && appInfo.subsidiaries.size() > 0) {
				DilogSubsidiary();
			} else {
				Util.Toast(this, "您没有企业信息！");
			}
			break;
		case R.id.teamCode_rl:
			// The type argument selects the validation in rechargegodialog: 0 for team code, 1 for
			// real name, 2 for phone.
			rechargegodialog(teamCode, "群组邀请码", 0);
			break;
		case R.id.realName_rl:
			rechargegodialog(realName, "真实姓名", 1);
			break;
		case R.id.phone_rl:
			rechargegodialog(mobile, "手机号", 2);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns 0 when the form may be submitted and 1 otherwise, checking company, department, team
	 * code and then the displayed real name, and showing a toast only for the first empty one. The
	 * phone number is not checked here.
	 */
	private int xyz() {
		int haha = 0;
		if (team_name_id == null || team_name_id.equals("")) {
			Util.Toast(LeftCorporationTeamApplyActivity.this, "所在企业不能为空！");
			haha = 1;
		} else if (subsidiary_name_id == null || subsidiary_name_id.equals("")) {
			Util.Toast(LeftCorporationTeamApplyActivity.this, "所在部门不能为空！");
			haha = 1;
		} else if (teamCode == null || teamCode.equals("")) {
			Util.Toast(LeftCorporationTeamApplyActivity.this, "团队代码不能为空！");
			haha = 1;
		} else if (realName_tv.getText().toString() == null || realName_tv.getText().toString().equals("")) {
			Util.Toast(LeftCorporationTeamApplyActivity.this, "姓名不能为空！");
			haha = 1;
		} else {
			haha = 0;
		}
		return haha;

	}

	/**
	 * Sends the form only when xyz returns 0; the reply is handled by getMessage under the apply
	 * URL.
	 */
	private void Dateapply() {
		if (xyz() == 0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessToken", Util.getToken(LeftCorporationTeamApplyActivity.this));
			map.put("id", id);
			map.put("teamCode", teamCode);
			// The company chosen in DilogTeam travels as subsidiaryId and the department chosen in
			// DilogSubsidiary as departmentId.
			map.put("subsidiaryId", team_name_id);
			map.put("departmentId", subsidiary_name_id);
			map.put("realName", realName_tv.getText().toString());
			map.put("version", Util.getAppVersionName(LeftCorporationTeamApplyActivity.this));
			map.put("language", "CN");
			map.put("mobile", mobile);
			new Protocol(LeftCorporationTeamApplyActivity.this, "http://api.example/app-web/corporationTeam/apply", map, this);
		}

	}

	/**
	 * Opens one reusable input dialog; confirm stores and displays the text only when it passes
	 * the rule for tyep, otherwise a toast shows and the dialog stays open so the user can correct
	 * it.
	 */
	private void rechargegodialog(String name, String title11, final int tyep) {
		final Dialog dialog = new Dialog(LeftCorporationTeamApplyActivity.this, R.style.mystyle);
		dialog.setContentView(R.layout.myinformationdailog);
		TextView confirm_btn = (TextView) dialog.findViewById(R.id.confirm_btn);

		final TextView title = (TextView) dialog.findViewById(R.id.title);
		final EditText body = (EditText) dialog.findViewById(R.id.body);
		title.setText("请输入" + title11);
		name_zk = name;

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String aa = body.getText().toString();
				if (tyep == 1) {
					// Real name needs at least two characters: "Li" (length 2) is accepted, a
					// single character is rejected.
					if (aa.length() > 1) {
						realName_tv.setText(aa);
						name_zk = aa;
						dialog.dismiss();
					} else {
						Util.Toast(LeftCorporationTeamApplyActivity.this, "请输入2-7个汉字，或4-14个字符!");
					}
				}
				if (tyep == 2) {
					// An empty phone is rejected first, then the format is checked by
					// Util.isMobileNO before mobile is stored.
					if (aa.length() < 1) {
						Util.Toast(LeftCorporationTeamApplyActivity.this, "手机号码不能为空!");
					} else if (!Util.isMobileNO(aa)) {
						Util.Toast(LeftCorporationTeamApplyActivity.this, "请输入正确的手机号码！");
					} else {
						mobile = aa;
						dialog.dismiss();
						phone_tv.setText(aa);
					}
				}
				if (tyep == 0) {
					if (aa.equals("")) {
						Util.Toast(LeftCorporationTeamApplyActivity.this, "邀请码不能为空!");
					} else if (aa.length() > 1 && aa.length() < 9) {
						teamCode = aa;
						dialog.dismiss();
						teamCode_tv.setText(aa);
					} else {
						Util.Toast(LeftCorporationTeamApplyActivity.this, "邀请码必须为2-8位！");
					}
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

	/**
	 * Lists the companies from appInfo; picking one sets team_name and team_name_id for the submit
	 * request.
	 */
	private void DilogTeam() {
		final Dialog dialog = new Dialog(LeftCorporationTeamApplyActivity.this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.corporationactivity);
		ListView vieww = (ListView) dialog.findViewById(R.id.listview);

		subs = new String[appInfo.subsidiaries.size()];
		subs_id = new String[appInfo.subsidiaries.size()];

		for (int i = 0; i < appInfo.subsidiaries.size(); i++) {
			subs[i] = appInfo.subsidiaries.get(i).name;
			subs_id[i] = appInfo.subsidiaries.get(i).id;
		}
		DepartmentsAdater adater = new DepartmentsAdater(LeftCorporationTeamApplyActivity.this, subs);
		vieww.setAdapter(adater);
		vieww.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a different company clears the department selection, since department
				// ids belong to one company; picking the same company again keeps the department.
				if (!subs_id[position].equals(team_name_id)) {
					subsidiary_name.setText("");
					subsidiary_name_id = null;
				}
				team_name.setText(subs[position]);
				team_name_id = subs_id[position];
				dialog.dismiss();
			}
		});

		subs = new String[appInfo.subsidiaries.size()];
		subs_id = new String[appInfo.subsidiaries.size()];

		for (int i = 0; i < appInfo.subsidiaries.size(); i++) {
			subs[i] = appInfo.subsidiaries.get(i).name;
			subs_id[i] = appInfo.subsidiaries.get(i).id;
		}
		dialog.show();
	}

	/**
	 * Lists the departments of the company in team_name_id, and picking one sets subsidiary_name
	 * and subsidiary_name_id.
	 */
	private void DilogSubsidiary() {
		final Dialog dialoga = new Dialog(LeftCorporationTeamApplyActivity.this);
		dialoga.getWindow();
		dialoga.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialoga.setContentView(R.layout.corporationactivity);
		ListView view = (ListView) dialoga.findViewById(R.id.listview);

		// Departments of the selected company; falls back to the first one
		int a = 0;
		// The loop runs to the end, so the last matching id wins; if team_name_id is null, nothing
		// matches and index 0 is used.
		for (int i = 0; i < appInfo.subsidiaries.size(); i++) {
			if (appInfo.subsidiaries.get(i).id.equals(team_name_id)) {
				a = i;
			}

		}

		// A company with no departments yields empty arrays and an empty list.
		dps = new String[appInfo.subsidiaries.get(a).departments.size()];
		dps_id = new String[appInfo.subsidiaries.get(a).departments.size()];

		for (int i = 0; i < appInfo.subsidiaries.get(a).departments.size(); i++) {
			dps[i] = appInfo.subsidiaries.get(a).departments.get(i).name;
			dps_id[i] = appInfo.subsidiaries.get(a).departments.get(i).id;
		}
		DepartmentsAdater adatper = new DepartmentsAdater(LeftCorporationTeamApplyActivity.this, dps);
		view.setAdapter(adatper);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View itemView, int position, long arg3) {
				subsidiary_name.setText(dps[position]);
				subsidiary_name_id = dps_id[position];
				dialoga.dismiss();
			}
		});
		dialoga.show();
	}

	/**
	 * Protocol passes the response body and the request URL; the URL is compared to decide which
	 * of the two requests answered.
	 */
	@Override
	public void getMessage(String infomation, String method) {
		// A null or empty body is ignored, so a failed request leaves the screen unchanged.
		if (infomation != null && infomation.length() > 0) {
			if (method.equals("http://api.example/app-web/corporationTeam/getApplyInfo")) {
				appInfo = new Gson().fromJson(infomation, new TypeToken<GetAppInfo>() {
				}.getType());
				name.setText(appInfo.name);
				memberCount.setText("人数：" + appInfo.memberCount);
				averageSteps.setText("人均步数：" + appInfo.averageSteps);
				logo.setImageUrl(appInfo.logo, 0f);

				realName_tv.setText(appInfo.realName);
				phone_tv.setText(appInfo.mobile);
				// Seeds mobile from the server so a submit without editing the phone still sends
				// the stored number; the real name is only shown in realName_tv, which is what xyz
				// and Dateapply read.
				mobile = appInfo.mobile;
			}

			if (method.equals("http://api.example/app-web/corporationTeam/apply")) {
				// Writes "sqcg" = "1" into the "accessToken" preferences file with commit, which
				// writes synchronously before the toast and finish.
				SharedPreferences sp = getSharedPreferences("accessToken", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("sqcg", "1");
				editor.commit();

				Util.Toast(LeftCorporationTeamApplyActivity.this, "申请成功！");
				// Marks the user as a member in the shared Constant before the activity closes.
				Constant.isMember = "1";
				finish();
			}

		}
	}

	/**
	 * Reports resume and pause to MobclickAgent analytics so it can track time spent on this
	 * screen.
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

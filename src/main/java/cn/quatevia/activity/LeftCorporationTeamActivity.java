/*
 * Shows one team's details and lets the user apply to join it or quit it. The team id and
 * membership flag come from the launching intent, and the flag is copied into the shared
 * Constant.isMember, which decides what the title's right button does. Date requests the details
 * on create and on every resume. getMessage dispatches on the reply URL: a details reply fills the
 * header, avatars and counters and sets isTeamMember, while apply and quit replies trigger a fresh
 * details request. The members, posts, tasks and ranking screens open only when isTeamMember is
 * "1"; otherwise a prompt offers to join with an invitation code.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Constant;
import cn.quatevia.object.CorporationTeamAY;
import com.calnenix.baiduwallet.util.CustomDialog;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LeftCorporationTeamActivity extends Activity implements Protocol.CallBack, View.OnClickListener {
	/**
	 * Team id from the intent; it is sent as "id" for details and apply, as "teamId" for quit, and
	 * passed on to the child screens.
	 */
	private String id;
	private TextView right_botton;
	private TextView title;
	private WebViewForImage logo;
	private LinearLayout left_botton;
	/**
	 * Invitation code taken from the input dialog; Dateapply sends it only when it is neither null
	 * nor empty.
	 */
	private String teamCode;
	private TextView name;
	private TextView leader_name;
	private TextView createTime;
	private TextView hd_new;
	private ImageView dt_new;
	private RelativeLayout hd_rl,dt_rl,ph_rl;
	private TextView cy;
	private WebViewForImage url1;
	private WebViewForImage url2;
	private WebViewForImage url3;
	private WebViewForImage url4;
	private TextView url5;
	private LinearLayout menbers;
	private String isMember="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leftcorporationteamactivity);
		findview();
		Date();
	}

	private void Date() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		map.put("id", id);

		new Protocol(this,"http://api001.teamapp.example/teamapp-web/corporationTeam/details",map, this);
	}

	private void findview() {
		if (getIntent()!=null) {
			id=getIntent().getStringExtra("id");	
			isMember=getIntent().getStringExtra("isMember");		
		}
		// Constant.isMember is static, so the value is shared beyond this screen; onClick reads
		// it, and getMessage sets it to "1" after a joined details reply and to "0" after
		// quitting.
		Constant.isMember=isMember;
		left_botton=(LinearLayout) findViewById(R.id.title_left_botton);
		right_botton=(TextView) findViewById(R.id.title_right_button);
		title=(TextView) findViewById(R.id.title_middle_textview);
		logo=(WebViewForImage) findViewById(R.id.logo);

		left_botton.setOnClickListener(this);
		// The join label is applied only for "0"; for other values the button keeps its layout
		// state until the details reply adjusts it.
		if (Constant.isMember.equals("0")) {
			right_botton.setVisibility(View.VISIBLE);
			right_botton.setText("申请加入");
			right_botton.setTextColor(getResources().getColor(R.color.botton_green));
		}
		right_botton.setOnClickListener(this);
		title.setText("群组详情");

		name=(TextView) findViewById(R.id.name);
		leader_name=(TextView) findViewById(R.id.leader_name);
		createTime=(TextView) findViewById(R.id.createTime);
		hd_new=(TextView) findViewById(R.id.hd_new);
		dt_new=(ImageView) findViewById(R.id.dt_new);
		hd_rl=(RelativeLayout) findViewById(R.id.hd_rl);
		dt_rl=(RelativeLayout) findViewById(R.id.dt_rl);
		ph_rl=(RelativeLayout) findViewById(R.id.ph_rl);
		cy=(TextView) findViewById(R.id.cy);
		url1=(WebViewForImage) findViewById( R.id.url1 );
		url2=(WebViewForImage) findViewById( R.id.url2 );
		url3=(WebViewForImage) findViewById( R.id.url3 );
		url4=(WebViewForImage) findViewById( R.id.url4 );
		url5=(TextView) findViewById(R.id.url5 );
		menbers=(LinearLayout) findViewById(R.id.menbers);
		
		hd_rl.setOnClickListener(this);
		dt_rl.setOnClickListener(this);
		ph_rl.setOnClickListener(this);
		menbers.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Details are fetched on every resume, so this reruns right after onCreate and after
		// returning from child screens.
		Date();
		SharedPreferences sp=getSharedPreferences("accessToken", Context.MODE_APPEND);
		// When the stored "sqcg" value is "1", the right button is hidden.
		if (sp.getString("sqcg", "")!=null&&sp.getString("sqcg", "").equals("1")) {
			right_botton = (TextView) findViewById(R.id.title_right_button);
			right_botton.setVisibility(View.GONE);
		}
		MobclickAgent.onResume(this);
		}
	/**
	 * Shows a prompt whose positive button opens the invitation-code input (type 0) and closes the
	 * prompt; the negative button only closes it.
	 */
	public void dismissdialog(){
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("亲，请先参加该群组后查看");
		ibuilder.setPositiveButton("立即加入", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				rechargegodialog("群组邀请码",0);// 申请加入群组
				dialog.dismiss();
			}
		});

		ibuilder.setNegativeButton("取消", null);
		ibuilder.create().show();
	}
	/**
	 * Sends nothing when teamCode is null or empty; a reply to this request makes getMessage
	 * reload the details.
	 */
	private void Dateapply() {
		if (MyStringUtils.isNotNullAndEmpty(teamCode)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessToken", Util.getToken(this));
			map.put("teamCode", teamCode);
			map.put("id", id);
			map.put("version", Util.getAppVersionName(this));
			map.put("language", "CN");
			new Protocol(this,"http://api001.teamapp.example/teamapp-web/corporationTeam/apply", map, this);
		}		
	}
	/**
	 * The hint is appended to the dialog title, and type selects how the entered text is handled;
	 * only type 0 does anything on confirm.
	 */
	private void rechargegodialog(String hint,final int type) {
		final Dialog dialog = new Dialog(this, R.style.mystyle);
		dialog.setContentView(R.layout.myinformationdailog);
		TextView confirm_btn = (TextView) dialog.findViewById(R.id.confirm_btn);
		TextView title=(TextView) dialog.findViewById(R.id.title);
		final EditText body=(EditText) dialog.findViewById(R.id.body);
		title.setText("请输入"+hint);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = body.getText().toString();				
				if (type==0) {//邀请码类型
					if(code.equals("")){
						Util.Toast(LeftCorporationTeamActivity.this, "邀请码不能为空!");
					}else if(code.length()>1&&code.length()<9){
						teamCode=code;
						Dateapply();
						// The dialog closes only after a valid code has been handed to Dateapply.
						dialog.dismiss();
					}else{
						Util.Toast(LeftCorporationTeamActivity.this, "邀请码必须为2-8位！");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.title_right_button:
			// "0" opens the code dialog and "1" asks to confirm quitting; any other value makes
			// the button do nothing.
			if (Constant.isMember.equals("0")) {
				rechargegodialog("群组邀请码",0);
			}			
			if (Constant.isMember.equals("1")) {	
				CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
				ibuilder.setTitle(R.string.prompt);
				ibuilder.setMessage("您确认是否退出该团队？");
				ibuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("accessToken", Util.getToken(LeftCorporationTeamActivity.this));
						map.put("teamId", id);
						map.put("version", Util.getAppVersionName(LeftCorporationTeamActivity.this));
						map.put("language", "CN");
						// The quit reply is handled in getMessage, which turns the button back
						// into a join button.
						new Protocol(LeftCorporationTeamActivity.this,"http://api001.teamapp.example/teamapp-web/corporationTeam/quit", map, LeftCorporationTeamActivity.this);
						dialog.dismiss();
					}
				});
				ibuilder.setNegativeButton("取消", null);
				ibuilder.create().show();
			}
			break;
		case R.id.menbers:
			// isTeamMember stays "-2" until a details reply sets it, so until then every gated tap
			// shows the join prompt.
			if(isTeamMember.equals("1")){
				Intent intent=new Intent(this,CorporationteamActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);}
			else{
				dismissdialog();
			}break;
		case R.id.dt_rl:
			if(isTeamMember.equals("1")){
				Intent intent = new Intent(this, TeamPostlistActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}else{
				dismissdialog();
			}
			break;
		case R.id.hd_rl:
			if(isTeamMember.equals("1")){
				Intent intent=new Intent(this,TeamtastListActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}else{
				dismissdialog();
			}
			break;
		case R.id.ph_rl:
			if(isTeamMember.equals("1")){
				Intent intent=new Intent(this,TeamRankingActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}else{
				dismissdialog();
			}
			break;
		}
	}

	/**
	 * Set only from a details reply: "0" means not joined and "1" means joined; "-1" hides the
	 * button and leaves this field unchanged.
	 */
	String isTeamMember="-2";//是否是团队成员
	@Override
	public void getMessage(String infomation, String url) {
		// Replies are routed by exact URL match; a null or empty reply is ignored.
		if (infomation != null && infomation.length() > 0) {		
			// A successful apply reloads the details so the membership state and button refresh.
			if(url.equals("http://api001.teamapp.example/teamapp-web/corporationTeam/apply")){Date();}
			if(url.equals("http://api001.teamapp.example/teamapp-web/corporationTeam/details")){
				Gson gson=new Gson();
				CorporationTeamAY corporation=gson.fromJson(infomation,
						new TypeToken<CorporationTeamAY>() {
				}.getType());	
				if (corporation!=null) {
					name.setText(corporation.name);
					createTime.setText("创建时间："+ Util.ymd(corporation.createTime));
					// A null logo falls back to the bundled icon; any other value, even an empty
					// one, is loaded as a URL.
					if (corporation.logo!=null) {logo.setImageUrl(corporation.logo, 0f);}
					else{
						logo.setImageBitmap(MyStringUtils.decodeStreamBitmap(this, R.drawable.icon_title));
					}

					if (corporation.hasNewPost.equals("1")) {
						dt_new.setVisibility(View.VISIBLE);
					}else{dt_new.setVisibility(View.GONE);}
					// taskCount is parsed as an integer; a positive count is shown as the badge
					// text.
					if (Integer.valueOf(corporation.taskCount)>0) {
						hd_new.setVisibility(View.VISIBLE);
						hd_new.setText(corporation.taskCount);
					}else{hd_new.setVisibility(View.GONE);}
					// Avatar slots are filled in order from members 0 to 3, and an empty avatar
					// shows the default icon. With only two members, get(2) throws, the catch
					// swallows it, and url3, url4 and url5 keep their layout state.
					try {
						if (corporation.members.get(0).avatar!=null) {
							if (corporation.members.get(0).avatar.equals("")) {
								url1.setVisibility(View.VISIBLE);
								url1.setBackground(getResources().getDrawable(R.drawable.icon_title));
							}else{
								url1.setVisibility(View.VISIBLE);
								url1.setImageUrl(corporation.members.get(0).avatar+"",210f);}
						}
						if (corporation.members.get(1).avatar!=null) {
							if (corporation.members.get(1).avatar.equals("")) {
								url2.setVisibility(View.VISIBLE);
								url2.setBackground(getResources().getDrawable(R.drawable.icon_title));
							}else{
								url2.setVisibility(View.VISIBLE);
								url2.setImageUrl(corporation.members.get(1).avatar+"",210f);}
						}
						if (corporation.members.get(2).avatar!=null) {
							if (corporation.members.get(2).avatar.equals("")) {
								url3.setVisibility(View.VISIBLE);
								url3.setBackground(getResources().getDrawable(R.drawable.icon_title));
							}else{
								url3.setVisibility(View.VISIBLE);
								url3.setImageUrl(corporation.members.get(2).avatar+"",210f);}
						}
						if (corporation.members.get(3).avatar!=null) {
							if (corporation.members.get(3).avatar.equals("")) {
								url4.setVisibility(View.VISIBLE);
								url4.setBackground(getResources().getDrawable(R.drawable.icon_title));
							}else{
								url4.setVisibility(View.VISIBLE);
								url4.setImageUrl(corporation.members.get(3).avatar+"",210f);}
						}
						// The extra indicator appears only when there are more than four members.
						if (corporation.members.size()>4) {
							url5.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}

					if (corporation.isTeamMember!=null&&corporation.isTeamMember.equals("-1")) {
						right_botton.setVisibility(View.GONE);
					}
					if (corporation.isTeamMember!=null&&corporation.isTeamMember.equals("0")) {
						isTeamMember=corporation.isTeamMember;
						right_botton.setVisibility(View.VISIBLE);//未加入
					}
					// Marks the user as joined in the shared flag, so the right button now acts as
					// a quit button.
					if (corporation.isTeamMember!=null&&corporation.isTeamMember.equals("1")) {
						Constant.isMember="1";			
						isTeamMember=corporation.isTeamMember;
						right_botton.setVisibility(View.VISIBLE);//已加入
						right_botton.setText("退出小组");
						right_botton.setTextColor(getResources().getColor(R.color.red));
					}				
					cy.setText("群组成员("+corporation.memberCount+"人)");
					if (corporation.leaderName!=null) {
						leader_name.setText("群主："+corporation.leaderName);}
					else{leader_name.setText("群主："+"未设置");
					}
				}
			}
			// After quitting, the button is reset to join and the shared flag set to "0", so the
			// next tap opens the code dialog; the details are then reloaded.
			if(url.equals("http://api001.teamapp.example/teamapp-web/corporationTeam/quit")){
				Date();
				right_botton.setVisibility(View.VISIBLE);
				right_botton.setText("申请加入");
				right_botton.setTextColor(getResources().getColor(R.color.botton_green));//未加入
				Constant.isMember="0";
			}
		}
	}
	/**
	 * Pairs with the analytics call in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

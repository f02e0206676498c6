/*
 * Shows the details of one team task and lets the user switch between four tabs: task details,
 * between-team ranking, personal ranking and the message posts. Every tab click runs Select() to
 * reset all tab styles, highlights the clicked tab and calls one request method. Each request
 * method starts a Protocol call. Protocol reports back through getMessage(), which picks a branch
 * by comparing the returned url with the same literal URLs used when sending. The screen also
 * shares a screenshot to Weibo or WeChat, and it syncs band data through a device lookup,
 * ConnectBluetoothActivity and the shared Constant.TEAMTASTLIST flag that onResume() reads.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.GridaddViewAdapter1;
import com.callavo.flyfuring.adapter.TeamPostlistAdapter;
import com.callavo.flyfuring.adapter.TeamRankingAdapter;
import com.callavo.flyfuring.adapter.TeamRankingAdapter1;
import com.callavo.flyfuring.fragment.DetailsSleepFragment;
import com.callavo.flyfuring.network.LoadImageTask;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Constant;
import cn.quatevia.object.Rankings;
import com.callavo.flyfuring.object.SystemUtil;
import cn.quatevia.object.TeamPostlist;
import cn.quatevia.object.TeamRanking;
import cn.quatevia.object.TeamTaskDetalis;
import com.callavo.flyfuring.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the listener for its own views, as the Protocol callback for every request it sends, and
 * as the receiver of Weibo share results.
 */
public class TeamtastListDetailsActivity extends Activity implements
		View.OnClickListener, Protocol.CallBack, IWeiboHandler.Response {

	public static final String REDIRECT_URL = "http://www.sina.com";
	/**
	 * App key passed to WeiboShareSDK.createWeiboAPI; a new API object is built with it on every
	 * Weibo share tap.
	 */
	public static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";

	private WebViewForImage banner;

	private TextView condition;

	private TextView introduction;
	private TextView reward;
	/***
	 * 截止时间
	 * **/
	private TextView time;

	private TextView timedate;
	private TextView quolification;

	private Context context;
	private LinearLayout title_left;
	private TextView title_right;

	private TextView title;

	/**
	 * Page size sent as "limit" with "skip" fixed at "0", so the ranking and post requests only
	 * ever ask for the first 20 rows.
	 */
	private String RNUMB = "20";
	/***
	 * 0为组队 1为个人
	 * ***/
	private String type;
	/***
	 * 活动名称
	 * **/
	private String tname;
	private ProgressBar progressBar;
	private GridaddViewAdapter1 adapter1;

	/** 上拉刷新 **/
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private TextView gf;
	private String teamId;
	private String taskId;
	private String isParticipator = "";
	private WebViewForImage my_rl_avatar;
	private TextView my_rl_location;
	private TextView my_rl_nickname;
	private TextView my_rl_steps;
	private LinearLayout my_rl;
	private TextView synchronousdata;
	/**
	 * Anchor view under which the share popup drops down when the title's share button is tapped.
	 */
	View pop;
	private TextView send;
	private EditText send_e;
	private PopupWindow mPopupWindowfx;
	// 适配器
	private DetailsSleepFragment.HealthAndSportAdapter adapter;

	/****
	 * 组队列表上部分内容ID
	 */
	private LinearLayout teamround;
	private TextView teamround_left;
	private TextView teamround_center2;
	private TextView teamround_center1;
	private TextView teamround_right;

	private LinearLayout title_l;
	private View teamtast_v;
	/**
	 * WeChat app id used by regToWx() both to create the IWXAPI and to register with WeChat before
	 * each share.
	 */
	private static final String APP_ID = "YOUR_WX_APP_ID"; // 应用的APP_ID
	private IWXAPI api;
	private TextView weibi;
	private TextView qq_weibo;
	private TextView weixin;
	private TextView pengyou;
	private PopupWindow mPopupWindow;
	/**
	 * Package checked through SystemUtil.isInstallWx to decide whether the WeChat share buttons
	 * are enabled.
	 */
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	private LinearLayout my_rl_city;

	public Oauth2AccessToken mAccessToken;
	protected SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the Weibo share branch can tell whether the activity was recreated from saved
		// state.
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.teamtastlistdetailsactivity);

		// Must run after setContentView, because it binds every view with findViewById and
		// immediately starts the details request.
		findcview();
	}

	Bundle savedInstanceState;
	/** 微博微博分享接口实例 */
	public IWeiboShareAPI weiboApi;
	/** 分享图片 */
	protected Bitmap mSharedPic;

	private void findcview() {
		// The intent extras set the identifiers sent with every request, the tab layout ("type")
		// and the title; teamId and taskId go into request maps unchanged even when absent.
		if (getIntent() != null) {
			teamId = getIntent().getStringExtra("teamId");
			taskId = getIntent().getStringExtra("taskId");
			type = getIntent().getStringExtra("type");
			tname = getIntent().getStringExtra("tname");
			logo = getIntent().getStringExtra("logo");
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_middle_textview);
		gf = (TextView) findViewById(R.id.gf);
		// Falls back to a fixed title when the launching intent gave no task name.
		if (tname != null)
			title.setText(tname);
		else
			title.setText("活动");

		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setBackgroundResource(R.drawable.task_share1);
		title_right.setOnClickListener(this);

		banner = (WebViewForImage) findViewById(R.id.banner);
		reward = (TextView) findViewById(R.id.reward);
		introduction = (TextView) findViewById(R.id.introduction);
		condition = (TextView) findViewById(R.id.condition);
		quolification = (TextView) findViewById(R.id.quolification);
		timedate = (TextView) findViewById(R.id.timedate);
		reward = (TextView) findViewById(R.id.reward);
		time = (TextView) findViewById(R.id.time);
		teamround_left = (TextView) findViewById(R.id.teamround_left);
		teamround_center1 = (TextView) findViewById(R.id.teamround_center1);
		teamround_right = (TextView) findViewById(R.id.teamround_right);
		teamround_left.setOnClickListener(this);

		teamround_center2 = (TextView) findViewById(R.id.teamround_center2);
		teamround_center2.setOnClickListener(this);

		teamround_right.setOnClickListener(this);
		// Type "0" (team task) shows the between-team ranking tab and wires its click; any other
		// value hides it, leaving only details, personal ranking and posts.
		if (type.equals("0")) {// 组队
			teamround_center1.setVisibility(View.VISIBLE);
			teamround_center1.setOnClickListener(this);;
			gf.setText("组间");

		} else {
			teamround_center1.setVisibility(View.GONE);
			gf.setText("个人");

		}

		teamround = (LinearLayout) findViewById(R.id.teamround);
		teamtast_v = findViewById(R.id.teamtast_v);
		teamtast_v.setVisibility(View.VISIBLE);;
		/****
		 * 切换的时候隐藏
		 * **/

		title_l = (LinearLayout) findViewById(R.id.title_l);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.books_listView_main);
		// Pull is only allowed from the bottom of the list; no refresh listener is attached here.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list = mPullRefreshListView.getRefreshableView();
		/****
		 * 默认显示的是左侧的
		 * **/
		Dateleft();

		send = (TextView) findViewById(R.id.send);
		send_e = (EditText) findViewById(R.id.send_e);
		send_l = (LinearLayout) findViewById(R.id.send_l);
		send.setOnClickListener(this);
		/****
		 * 同步数据
		 * **/
		pop = findViewById(R.id.pop);
		synchronousdata = (TextView) findViewById(R.id.synchronousdata);
		synchronousdata.setOnClickListener(this);
		my_rl = (LinearLayout) findViewById(R.id.my_rl);
		my_rl_avatar = (WebViewForImage) findViewById(R.id.my_rl_avatar);
		my_rl_location = (TextView) findViewById(R.id.my_rl_location);
		my_rl_nickname = (TextView) findViewById(R.id.my_rl_nickname);
		my_rl_steps = (TextView) findViewById(R.id.my_rl_steps);
		my_rl_city = (LinearLayout) findViewById(R.id.my_rl_city);// 地址隐藏
		// The share popup is built once here and reused by every later share tap.
		popupwindowfx();
	}

	/**
	 * 弹出选择框
	 */
	private void popupwindowfx() {

		// Inflates the share popup and builds it as a focusable, full-width window.
		View popupView = getLayoutInflater().inflate(
				R.layout.layout_popupwindow, null);
		mPopupWindowfx = new PopupWindow(popupView,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				true);
		mPopupWindowfx.setTouchable(true);
		mPopupWindowfx.setOutsideTouchable(true);
		// PopupWindow only dismisses on outside touches when it has a non-null background, so an
		// empty BitmapDrawable is set to enable that.
		mPopupWindowfx.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		weibi = (TextView) popupView.findViewById(R.id.weibo);
		weibi.setOnClickListener(this);
		weibi.setBackground(getResources().getDrawable(R.drawable.weibo));
		qq_weibo = (TextView) popupView.findViewById(R.id.qq_weibo);
		qq_weibo.setOnClickListener(this);

		weixin = (TextView) popupView.findViewById(R.id.weixin);
		pengyou = (TextView) popupView.findViewById(R.id.pengyou);
		// Without WeChat installed, the two WeChat buttons get greyed drawables and no click
		// listener, so tapping them does nothing.
		boolean result = new SystemUtil(this).isInstallWx(WX_PACKAGE_NAME);
		if (result) {
			weixin.setBackground(getResources().getDrawable(R.drawable.weixin));
			pengyou.setBackground(getResources()
					.getDrawable(R.drawable.pengyou));
			weixin.setOnClickListener(this);
			pengyou.setOnClickListener(this);
		} else {
			weixin.setBackground(getResources().getDrawable(R.drawable.weixin2));
			pengyou.setBackground(getResources().getDrawable(
					R.drawable.pengyou2));
		}

	}
	private LinearLayout send_l;

	/**
	 * Hides the per-tab panels (own ranking row, details panel, post input) and draws all four
	 * tabs in their "off" style. Each tab click calls this first and then re-highlights only
	 * itself, so exactly one tab looks selected.
	 */
	private void Select() {
		my_rl.setVisibility(View.GONE);
		teamtast_v.setVisibility(View.GONE);
		send_l.setVisibility(View.GONE);
		/*****
		 * 基本的选择状态
		 * ****/
		teamround.setBackground(getResources().getDrawable(
				R.drawable.roundteamall));
		/****
		 * 左边
		 * ***/
		teamround_left.setBackground(getResources().getDrawable(
				R.drawable.roundteamleftoff));
		teamround_left.setTextColor(getResources().getColor(R.color.botton_green));

		/***
		 * 中心1
		 * **/

		teamround_center1.setBackground(getResources().getDrawable(
				R.drawable.roundteamalloff));
		teamround_center1.setTextColor(getResources().getColor(R.color.botton_green));

		/**
		 * 中心2
		 * 
		 * **/

		teamround_center2.setTextColor(getResources().getColor(R.color.botton_green));
		teamround_center2.setBackground(getResources().getDrawable(
				R.drawable.roundteamalloff));
		// ****右
		teamround_right.setBackground(getResources().getDrawable(
				R.drawable.roundteamrightoff));
		teamround_right.setTextColor(getResources().getColor(R.color.botton_green));

	}

	/****
	 * 左侧数据
	 * **/
	private void Dateleft() {
		// Requests the task details; the response fills the details panel and caches the user and
		// team step counts that the ranking tabs display later.
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("teamId", teamId);
		map.put("taskId", taskId);
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		// Protocol sends the map asynchronously and passes the response with this exact URL to
		// getMessage(); the URL strings here and there must stay identical or the response is
		// ignored.
		new Protocol(this, "http://api.example/app-web/teamTask/details", map,
				this);
	}

	/****
	 * 先获取右侧的数据
	 * **/
	private void Dateright() {
		// Requests the first RNUMB posts; called both when the posts tab opens and right after a
		// message is sent.
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("teamId", teamId);
		map.put("taskId", taskId);
		map.put("limit", RNUMB);
		map.put("skip", "0");
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(this, "http://api.example/app-web/teamTask/getPosts", map,
				this);
	}

	/****
	 * 获取组间排行数据
	 * **/

	private void CenterDate1() {
		// Requests the between-team ranking; getMessage() shows it with TeamRankingAdapter1.
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("teamId", teamId);
		map.put("taskId", taskId);
		map.put("limit", RNUMB);
		map.put("skip", "0");
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(this, "http://api.example/app-web/teamTask/teamRanking",
				map, this);
	}

	/****
	 * 获取中间的个人排行的数据
	 * **/
	private void CenterDate2() {
		// Requests the personal ranking; also called from onResume() after a sync round trip.
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("teamId", teamId);
		map.put("taskId", taskId);
		map.put("limit", RNUMB);
		map.put("skip", "0");
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(this, "http://api.example/app-web/teamTask/personalRanking",
				map, this);
	}

	private String logo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		/*** 分享 ***/
		case R.id.title_right_button1:
			mPopupWindowfx.showAsDropDown(pop);
			break;

		case R.id.send:
			// Rejects an empty message first, then a long one: 139 characters are accepted, 140 or
			// more show the length toast.
			if (!send_e.getText().toString().equals("")) {
				if (send_e.getText().toString().length() < 140) {
					// 隐藏软键盘
					View view1 = getWindow().peekDecorView();
					if (view1 != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view1.getWindowToken(), 0);
					}
					Map<String, String> map = new HashMap<String, String>();

					map.put("teamId", teamId);
					map.put("taskId", taskId);
					map.put("content", send_e.getText().toString());

					// The message is handed to LoadImageTask, and the input is cleared. The posts
					// reload is started at once without waiting for that task.
					new LoadImageTask(TeamtastListDetailsActivity.this, null,
							map).execute();
					send_e.setText("");
					Dateright();
				} else {
					Util.Toast(TeamtastListDetailsActivity.this, "留言内容不能大于140个字符");
				}
			} else {
				Util.Toast(TeamtastListDetailsActivity.this, "发送内容不能为空！");
			}
			break;
		// 微博
		case R.id.weibo:

			// The Weibo API is created and registered on each tap, right before sending.
			weiboApi = WeiboShareSDK.createWeiboAPI(
					TeamtastListDetailsActivity.this, WEIBO_KEY);
			weiboApi.registerApp();

			// 从微博返回时，把结果交给 onResponse 处理
			if (savedInstanceState != null) {
				weiboApi.handleWeiboResponse(getIntent(),
						TeamtastListDetailsActivity.this);
			}
			sendMultiMessage();
			break;
		// 朋友圈
		case R.id.pengyou:
			// Shares to WeChat Moments (scene 1).
			sendReqa();
			break;
		// 微信好友
		case R.id.weixin:
			// Shares to a WeChat chat (scene 0); the boolean argument is not read by sendReq.
			sendReq(true);
			break;
		/****
		 * 点击左侧选项时显示
		 * **/
		case R.id.teamround_left:
			// The details tab clears no adapter, so the list keeps whatever the previous tab put
			// in it while the details reload.
			Select();
			teamround_left.setBackground(getResources().getDrawable(
					R.drawable.roundteamlefton));
			teamround_left.setTextColor(getResources()
					.getColor(R.color.white));
			teamtast_v.setVisibility(View.VISIBLE);
			Dateleft();

			break;
		/****
		 * 中心1
		 * **/
		case R.id.teamround_center1:
			Select();
			teamround_center1.setBackground(getResources().getDrawable(
					R.drawable.roundteamallon));
			teamround_center1.setTextColor(getResources().getColor(R.color.white));
			// The old rows are cleared so the previous tab's data is not shown while the new
			// ranking loads.
			list.setAdapter(null);
			CenterDate1();

			break;
		/*****
		 * 中心2
		 ****/
		case R.id.teamround_center2:
			Select();
			teamround_center2.setBackground(getResources().getDrawable(
					R.drawable.roundteamallon));
			teamround_center2.setTextColor(getResources().getColor(R.color.white));
			list.setAdapter(null);
			CenterDate2();
			break;
		/****
		 * 右侧
		 * **/
		case R.id.teamround_right:
			Select();
			teamround_right.setBackground(getResources().getDrawable(
					R.drawable.roundteamrighton));
			teamround_right.setTextColor(getResources().getColor(R.color.white));
			list.setAdapter(null);
			Dateright();

			// The post input row appears only on the posts tab; Select() hides it again on any
			// other tab.
			send_l.setVisibility(View.VISIBLE);
			break;

		case R.id.synchronousdata:
			/*****
			 * 同步数据
			 * ****/
			setPullFreshView();
			break;
		}

	}

	/*******
	 * 微博分享
	 * *******/
	@Override
	public void onResponse(BaseResponse arg0) {
		// Error codes 0, 1 and 2 each show a toast; any other code shows nothing.
		switch (arg0.errCode) {
		case 0:
			Toast.makeText(TeamtastListDetailsActivity.this, "分享成功",
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(TeamtastListDetailsActivity.this, "取消分享",
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(
					TeamtastListDetailsActivity.this,
					"分享失败" + "Error Message: " + arg0.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage() {

		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// The Weibo message carries a screenshot of the current screen plus a fixed caption.
		weiboMessage.mediaObject = getImageObj();
		weiboMessage.textObject = getTextObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboApi.sendRequest(request);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The flag is set to 1 just before ConnectBluetoothActivity opens. On return, this block
		// shows the sync button, switches to the personal ranking tab and reloads it. The flag is
		// then reset to 0, so the switch happens only once per sync.
		if (Constant.TEAMTASTLIST == 1) {
			Select();
			synchronousdata.setVisibility(View.VISIBLE);
			teamround_center2.setBackground(getResources().getDrawable(R.drawable.roundteamallon));
			teamround_center2.setTextColor(getResources()
					.getColor(R.color.white));
			CenterDate2();
			Constant.TEAMTASTLIST = 0;
		}
		// Umeng session tracking is paired with MobclickAgent.onPause in onPause().
		MobclickAgent.onResume(this);
	}

	/**
	 * 获取分享的文本内容
	 * 
	 * @return 分享的文本消息对象
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = "分享图片";
		return textObject;
	}

	/**
	 * 获取分享的图片内容
	 * 
	 * @return 分享的图片消息对象
	 */

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();

		// The shared image is a fresh capture of the activity's screen at the moment of sharing.
		Bitmap bmp = Util.captureScreen(TeamtastListDetailsActivity.this);
		imageObject.setImageObject(bmp);

		return imageObject;
	}

	/**
	 * 分享截图给微信好友
	 */
	private void sendReq(boolean ryan) {
		// Registration is repeated on every share, replacing the previous IWXAPI instance.
		regToWx();
		Bitmap bmp = Util.captureScreen(TeamtastListDetailsActivity.this);

		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// Builds an 80x120 thumbnail from the screenshot before the full bitmap is recycled; the
		// thumbnail bytes go into msg.thumbData.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 120, true);
		bmp.recycle();
		msg.thumbData = com.tencent.mm.sdk.platformtools.Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text";
		req.message = msg;
		// Scene 0 targets a WeChat chat, while sendReqa uses scene 1 for Moments; the transaction
		// id is always the same fixed string.
		req.scene = 0;
		api.sendReq(req);
	}

	/**
	 * 注册微信
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
	}

	/**
	 * 分享截图到微信朋友圈
	 */
	private void sendReqa() {
		// Same steps as sendReq except for the scene value set below.
		regToWx();
		Bitmap bmp = Util.captureScreen(TeamtastListDetailsActivity.this);

		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 120, true);
		bmp.recycle();
		msg.thumbData = com.tencent.mm.sdk.platformtools.Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text";
		req.message = msg;
		req.scene = 1;
		api.sendReq(req);
	}

	@Override
	public void getMessage(String infomation, String url) {
		try {
			// A null or empty response is ignored entirely, so the progress bar stays visible in
			// that case.
			if (infomation != null && infomation.length() > 0) {
				progressBar.setVisibility(View.GONE);
				// 活动详情
				if (url.equals("http://api.example/app-web/teamTask/details")) {

					Gson gson = new Gson();
					// Gson maps the details JSON onto TeamTaskDetalis; a null result skips all UI
					// updates.
					TeamTaskDetalis teamTaskDetalis = gson.fromJson(
							infomation, new TypeToken<TeamTaskDetalis>() {
							}.getType());
					if (teamTaskDetalis != null) {

						banner.setImageUrl(
								teamTaskDetalis.banner,
								0.0F);
						Integer remdays = 0;
						// remainingDays must be a numeric string; otherwise Integer.valueOf
						// throws, and the outer catch swallows it. That leaves the time,
						// qualification, condition, introduction, reward, name and avatar fields
						// as they were.
						Integer day = Integer
								.valueOf(teamTaskDetalis.remainingDays);
						timedate.setText("活动时间："
								+ MyStringUtils
										.getNowTimeFormat_ryan(teamTaskDetalis.startDate)
								+ " 至 "
								+ MyStringUtils
										.getNowTimeFormat_ryan(teamTaskDetalis.endDate));
						quolification.setText("参入资格：" + teamTaskDetalis.quolification);
						condition.setText(teamTaskDetalis.condition);
						introduction.setText(teamTaskDetalis.introduction);
						reward.setText(teamTaskDetalis.reward);
						time.setText("剩余" + day + "天");

						if (teamTaskDetalis.isParticipator != null) {
							teamTaskDetalis.isParticipator = isParticipator;
						}
						TextView name = (TextView) findViewById(R.id.name);
						name.setText(teamTaskDetalis.name);

						// The user's nickname and avatar are read from the "accessToken"
						// preferences, not from the response; the avatar is only loaded when
						// non-empty.
						SharedPreferences sp = getSharedPreferences(
								"accessToken", Context.MODE_APPEND);
						if (sp.getString("nickname", "") != null) {
							my_rl_nickname.setText(sp.getString("nickname", ""));
						}

						if (sp.getString("avatar", "") != null
								&& !sp.getString("avatar", "").equals("")) {
							

							my_rl_avatar.setImageUrl(
									sp.getString("avatar", ""), 240.0F);
						}

						// Step counts are cached only when present; the ranking tabs show
						// selfStep, which stays "" if the details response never arrived.
						if (teamTaskDetalis.userStep != null)
							selfStep = teamTaskDetalis.userStep;
						if (teamTaskDetalis.teamStep != null)
							teamStep = teamTaskDetalis.teamStep;
					}

				}

				// 留言内容
				if (url.equals("http://api.example/app-web/teamTask/getPosts")) {

					Gson gson = new Gson();
					TeamPostlist teampostlist = gson.fromJson(infomation,
							new TypeToken<TeamPostlist>() {
							}.getType());
					// With zero posts the list is left as it is, which after a tab switch is the
					// cleared, empty list.
					if (teampostlist.posts.size() > 0) {

						TeamPostlistAdapter adapter = new TeamPostlistAdapter(
								TeamtastListDetailsActivity.this,
								teampostlist.posts);
						list.setAdapter(adapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {

							}
						});

					}

				}

				// 排行信息
				if (url.equals("http://api.example/app-web/teamTask/teamRanking")) {

					Gson gson = new Gson();
					final TeamRanking teamRanking = gson.fromJson(infomation,
							new TypeToken<TeamRanking>() {
							}.getType());
					my_rl.setVisibility(View.VISIBLE);
					my_rl_city.setVisibility(View.GONE);

					// The user's own row shows the step count cached from the details response,
					// with the city hidden.
					my_rl_steps.setText(selfStep);
					TeamRankingAdapter1 adapter = new TeamRankingAdapter1(
							TeamtastListDetailsActivity.this, teamRanking);
					list.setAdapter(adapter);
					// list组间排行
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							// The click position is shifted down by one before indexing, so the
							// row at position 1 opens entry 0 of the ranking list.
							Rankings p = teamRanking.list.get(arg2-1);
							Intent intent = new Intent(
									TeamtastListDetailsActivity.this,
									LeaderRankingActivity.class);
							intent.putExtra("id", p.id);
							startActivity(intent);

						}
					});

				}
				// 个人排行
				if (url.equals("http://api.example/app-web/teamTask/personalRanking")) {

					Gson gson = new Gson();
					final TeamRanking teamRanking = gson.fromJson(infomation,
							new TypeToken<TeamRanking>() {
							}.getType());
					my_rl.setVisibility(View.VISIBLE);
					my_rl_city.setVisibility(View.GONE);

					my_rl_steps.setText(selfStep);
					TeamRankingAdapter adapter = new TeamRankingAdapter(
							TeamtastListDetailsActivity.this, teamRanking, 1);
					list.setAdapter(adapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							
							Intent intent = new Intent(
									TeamtastListDetailsActivity.this,
									LeaderBoardActivity.class);
							
							// Same one-row offset as the team ranking; the user's id, avatar,
							// gender, location and nickname are passed on to LeaderBoardActivity.
							Rankings p = teamRanking.list.get(arg2-1);

							intent.putExtra("id", p.id);
							intent.putExtra("url", p.avatar);
							intent.putExtra("gender", p.gender);
							intent.putExtra("location", p.location);
							intent.putExtra("user_name", p.nickname);

							startActivity(intent);
							
						}
					});
				}
				
				// Handles the bound-device lookup started by a sync tap or by the Bluetooth
				// dialog.
				if (url.equals("http://api.example/app-web/device/listbinddevice")) {
					if (MyStringUtils.isNotNullAndEmpty(infomation)) {
						org.json.JSONObject jsonobject = new org.json.JSONObject(
								infomation);
						org.json.JSONArray deviceArray = null;
						try {
							// A response without a "devices" entry is treated as no bound device:
							// deviceArray stays null and blindDeviceId is cleared below.
							deviceArray = (org.json.JSONArray) jsonobject
									.get("devices");
						} catch (Exception e) {
						}

						if (deviceArray != null) {
							// Each device overwrites blindDeviceId and deviceSerial, so the last
							// entry wins. A toast appears for every device missing an address or
							// serial.
							for (int i = 0; i < deviceArray.length(); i++) {
								org.json.JSONObject adJsonObject = deviceArray
										.getJSONObject(i);
								blindDeviceId = adJsonObject
										.getString("deviceAddress");
								deviceSerial = adJsonObject
										.getString("deviceSerial");
								if (!MyStringUtils
										.isNotNullAndEmpty(blindDeviceId)
										|| !MyStringUtils
												.isNotNullAndEmpty(deviceSerial)) {
									Util.Toast(TeamtastListDetailsActivity.this,
											"当前手环被IOS绑定，请重新绑定手环");
								}
							}
						} else {
							blindDeviceId = null;
						}
					}
					// An empty or missing address leads to the bind prompt; otherwise the device
					// is saved and the connect screen opens.
					if (!MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
						blindDeviceDialog();
					} else {
						Intent intent = new Intent(
								TeamtastListDetailsActivity.this,
								ConnectBluetoothActivity.class);
						// Tells onResume() to switch to the refreshed personal ranking when the
						// user comes back.
						Constant.TEAMTASTLIST = 1;

						SharedPreferences.Editor editor = getSharedPreferences(
								"accessToken", Context.MODE_PRIVATE)
								.edit();
						editor.putString("deviceSerial", deviceSerial);
						editor.putString("blindDeviceId", blindDeviceId);
						// The device address, serial and the team-activity sync marker are saved
						// together; commit() writes them before the connect screen starts.
						editor.putInt("BOOL_SYCN_MAKER_TEAMACTIVITY", 1);
						editor.commit();

						startActivity(intent);

					}

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 组队同步数据
	 */
	public void setPullFreshView() {
		// Band sync needs Bluetooth Low Energy, which requires API level 18 and the BLE system
		// feature; other devices only get a toast.
		if ((Build.VERSION.SDK_INT >= 18)
				&& this.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
			// If Bluetooth is off, the user is asked first; the device lookup only starts from the
			// dialog's confirm button.
			boolOpenBluetooth = new BluetoothDoneUtil()
					.boolOpenBluetoothFunc(this);
			if (!boolOpenBluetooth) {
				openBluetoothDialog();
			} else {
				Map<String, String> parmaMap = new HashMap<String, String>();
				parmaMap.put("language", "CN");
				parmaMap.put("version", Util.getAppVersionName(this));
				parmaMap.put("accessToken", Util.getToken(this));
				new Protocol(this, "http://api.example/app-web/device/listbinddevice",
						parmaMap, this);
			}
		} else {
			Util.ToastTime(this, getResources().getString(R.string.Not_System_Support_Comment));
		}
	}

	/**
	 * Filled by the device lookup and saved to preferences before the connect screen opens.
	 */
	private String blindDeviceId = null, deviceSerial = null;
	/**
	 * 打开蓝牙Dialog
	 */
	private void openBluetoothDialog() {
		// The confirm button switches Bluetooth on and starts the same device lookup as
		// setPullFreshView; cancel only closes the dialog.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("应用程序正在请求许可开启蓝牙，是否允许？");
		ibuilder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new BluetoothDoneUtil()
								.openBluetoothFunc(TeamtastListDetailsActivity.this);
						Map<String, String> parmaMap = new HashMap<String, String>();
						parmaMap.put("language", "CN");
						parmaMap.put("version",Util.getAppVersionName(TeamtastListDetailsActivity.this));
						parmaMap.put("accessToken", Util.getToken(TeamtastListDetailsActivity.this));
						// The lookup starts right after asking Bluetooth to turn on, without
						// waiting for the adapter to report that it is on.
						new Protocol(TeamtastListDetailsActivity.this,"http://api.example/app-web/device/listbinddevice",parmaMap,TeamtastListDetailsActivity.this);
						dialog.dismiss();
					}
				});

		ibuilder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ibuilder.create().show();
	}

	/**
	 * Holds the result of the last Bluetooth-enabled check done in setPullFreshView.
	 */
	private Boolean boolOpenBluetooth = false;

	/**
	 * Both default to "" so the ranking views show an empty step count until the details response
	 * supplies values.
	 */
	private String teamStep = "";
	private String selfStep = "";

	private void blindDeviceDialog() {
		// Shown when no usable band address is bound; the positive button stores the sync marker
		// and opens the binding screen.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("还未绑定刷刷手环");
		ibuilder.setPositiveButton(R.string.now_blind_ring,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								TeamtastListDetailsActivity.this,
								BindingBluetoothActivity.class);
						SharedPreferences.Editor editor = getSharedPreferences(
								"accessToken", Context.MODE_PRIVATE)
								.edit();
						// Set before BindingBluetoothActivity opens, matching the marker stored on
						// the connect path.
						editor.putInt("BOOL_SYCN_MAKER_TEAMACTIVITY", 1);
						editor.commit();
						startActivity(intent);
						dialog.dismiss();
					}
				});

		ibuilder.setNegativeButton(R.string.no_ring,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ibuilder.create().show();
	}

	@Override
	public void onPause() {
		// Ends the Umeng session started in onResume().
		super.onPause();
		MobclickAgent.onPause(this);

	}
}

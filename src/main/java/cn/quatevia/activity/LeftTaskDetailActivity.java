/*
 * Shows a task detail web page, loaded by POSTing the access token to a details URL built from the
 * intent's id, above a start button whose label and clickability come from intent extras. The
 * title-bar share button opens a popup that shares the page's current URL and title to Weibo or to
 * WeChat chat or timeline. Weibo results come back through onNewIntent into onResponse. The start
 * button does one of three things: it calls the start-activity endpoint through Protocol, whose
 * reply arrives in getMessage and opens the progress screen; it opens the progress screen directly
 * when a myActId exists; or it shows a confirmation dialog that leads to the code screen.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.object.SystemUtil;
import com.callavo.flyfuring.util.CustomDialog1;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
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
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftTaskDetailActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response,Protocol.CallBack {

	private WebView wb;
	private TextView title_middle_textview, title_right,left_task_starttast,left_task_isactcode;
	private LinearLayout title_left;
	private View line;
	private PopupWindow mPopupWindow;
	/**
	 * Title text from the intent; also checked when choosing the WeChat thumbnail.
	 */
	private String repeatContent = "";
	/**
	 * Task id from the intent; it is appended to the details URL, sent as actId, and passed on to
	 * the code screen.
	 */
	private String id = "";
	public static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.sina.com";
	public IWeiboShareAPI weiboApi;
	protected SsoHandler mSsoHandler;
	public Oauth2AccessToken mAccessToken;
	String NO_BUTTON = null;
	private TextView weibi, qq_weibo ,weixin, pengyou;
	private String rtype = "0";
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信注册的APP_ID
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	/**
	 * Read from the intent with 0 as the default when an extra is absent.
	 */
	private Integer actRuleNum, actRuleInterval, actRuleDay;
	private String Endday;
	private String Startday;
	/**
	 * A non-empty value means the user already joined; it relabels the start button and routes it
	 * to the progress screen.
	 */
	private String myActId = "";
	/**
	 * Kept so the Weibo click can pass the launching intent to the response handler when the
	 * activity was recreated.
	 */
	private Bundle savedInstanceState;
	private String startMessage;
	/**
	 * A value of 0 or less disables the start button; because the default is 0, a missing extra
	 * also counts as expired.
	 */
	private int hasDay;//是否过期
	/**
	 * The value "2", together with an empty myActId, makes the start button send the start
	 * request.
	 */
	public String isActCode = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_activity_task_detail);
		this.savedInstanceState = savedInstanceState;
		intiview(); // 初始化控件
	}

	private void intiview() {
		// getStringExtra returns null for a missing key, so the "" initial values of
		// repeatContent, id, rtype and myActId can be replaced by null here.
		if (getIntent() != null) {
			shareLogo = getIntent().getStringExtra("shareLogo");
			repeatContent = getIntent().getStringExtra("title_text");
			id = getIntent().getStringExtra("id");
			NO_BUTTON = getIntent().getStringExtra("NO_BUTTON");
			taskDataBean = getIntent().getStringExtra("taskDataBean");
			rtype = getIntent().getStringExtra("rtype");
			myActId =getIntent().getStringExtra("myActId");
			
			isActCode = getIntent().getStringExtra("isActCode");
			
			actRuleNum =  getIntent().getIntExtra("actRuleNum",0);
			actRuleInterval =getIntent().getIntExtra("actRuleInterval",0);
			actRuleDay =  getIntent().getIntExtra("actRuleDay",0);
			Endday =  getIntent().getStringExtra("Endday");//结束时间
			Startday = getIntent().getStringExtra("Startday");//开始时间
			startMessage = getIntent().getStringExtra("startMessage");
			hasDay = getIntent().getIntExtra("hasDay",0);
		}
		

		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText(repeatContent);
		
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setVisibility(View.VISIBLE);
		title_right.setBackgroundResource(R.drawable.task_share1);
		title_right.setOnClickListener(this);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		left_task_starttast = (TextView) findViewById(R.id.left_task_starttast);
		left_task_starttast.setOnClickListener(this);
		left_task_isactcode = (TextView) findViewById(R.id.left_task_isactcode);
		left_task_isactcode.setOnClickListener(this);
		line = findViewById(R.id.view);
		// The extra is parsed as a date string; when getSubtractDate of that date and now gives a
		// negative day count, the start button is greyed and made unclickable.
		if(taskDataBean!=null){
			Date endDate = MyStringUtils.getFormatDate3(taskDataBean);
			Integer otherday =MyStringUtils.getSubtractDate(endDate, new Date()).intValue() ;
			if(otherday<0){
				left_task_starttast.setTextColor(getResources().getColor(R.color.gray));
				left_task_starttast.setClickable(false);
			}
		}
		// Only rtype "1" hides the divider and the start button; null or any other value keeps
		// them.
		if(rtype==null||!rtype.equals("1")){
			
		}else{
			line.setVisibility(View.GONE);
			left_task_starttast.setVisibility(View.GONE);
		}
		// These checks run in order and later ones overwrite earlier labels: with myActId set and
		// hasDay 0 the label ends as the expired text, and a Startday in the future overrides
		// both.
		if(myActId!=null && !myActId.equals("")){
			left_task_starttast.setText("查看完成进度");
		}
		if(hasDay<=0){
			left_task_starttast.setTextColor(getResources().getColor(R.color.gray));
			left_task_starttast.setText("已过期无法参加");
			left_task_starttast.setClickable(false);
		}
		Date date = new Date();
		if(Startday!=null && !Startday.equals("")){
			Date d = MyStringUtils.getFormatDate3(Startday);
			// Compares epoch milliseconds, so a start moment later than now marks the task as not
			// started.
			if(d.getTime()>date.getTime()){
				left_task_starttast.setText("任务未开始");
				left_task_starttast.setClickable(false);
				left_task_starttast.setTextColor(getResources().getColor(R.color.gray));
			}
		}
		
		wb = (WebView) findViewById(R.id.webview);
		// The share popup is built here, so it exists before the share button can be tapped.
		popupwindow();

		wb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = wb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Built-in zoom stays on for pinch gestures while setZoomControlGone hides the on-screen
		// zoom buttons.
		setZoomControlGone(wb);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		wb.setWebViewClient(new WebViewClient() {
			// Loads every link in this same WebView and returns true, so navigation never leaves
			// to an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The POST body is "accessToken=" plus the token, turned into bytes by EncodingUtils with
		// the named charset.
		wb.postUrl(
				"http://api.example/web/task/details/" + id,
				EncodingUtils.getBytes("accessToken=" + Util.getToken(this),
						"base64"));
	}

	private void regToWx() {
		// Called before every WeChat send, so the api is created and registered again each time.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}

	/**
	 * Uses reflection to replace WebView's private mZoomButtonsController with a controller whose
	 * zoom controls are hidden; if the field is missing or access is refused, the stack trace is
	 * printed and the default controls remain.
	 */
	public static void setZoomControlGone(View view) {
		Class classType;
		Field field;
		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Created lazily because a Weibo response can arrive in an instance where the Weibo button
		// was never tapped.
		if (weiboApi == null) {
			weiboApi = WeiboShareSDK.createWeiboAPI(this, WEIBO_KEY);
			weiboApi.registerApp();
		}
		// Delivers the share result to onResponse.
		weiboApi.handleWeiboResponse(intent, this);
	}

	/**
	 * 创建分享用的popup窗口
	 */
	private void popupwindow() {
		View popupView = this.getLayoutInflater().inflate(
				R.layout.layout_popupwindow, null);
		mPopupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// Focusable (set in the constructor), outside-touchable and given a background drawable,
		// so taps outside the popup can dismiss it.
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		weibi = (TextView) popupView.findViewById(R.id.weibo);
		weibi.setOnClickListener(this);
		weibi.setBackground(getResources().getDrawable(R.drawable.weibo));

		qq_weibo = (TextView) popupView.findViewById(R.id.qq_weibo);
		qq_weibo.setOnClickListener(this);

		weixin = (TextView) popupView.findViewById(R.id.weixin);
		pengyou = (TextView) popupView.findViewById(R.id.pengyou);

		// 检测微信客户端是否安装
		boolean result = new SystemUtil(this).isInstallWx(WX_PACKAGE_NAME);
		// Click handlers are attached only when the WeChat package is installed; otherwise the
		// alternate drawables are shown and taps do nothing.
		if (result) {
			weixin.setBackground(getResources().getDrawable(R.drawable.weixin));
			pengyou.setBackground(getResources().getDrawable(R.drawable.pengyou));
			weixin.setOnClickListener(this);
			pengyou.setOnClickListener(this);
		} else {
			weixin.setBackground(getResources().getDrawable(R.drawable.weixin2));
			pengyou.setBackground(getResources()
					.getDrawable(R.drawable.pengyou2));
		}
	}

	// 获取分享的文本内容
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// URL and title are read at share time, so they reflect whatever page the WebView last
		// loaded, not necessarily the initial details page.
		textObject.text = wb.getUrl();
		textObject.title = wb.getTitle();
		return textObject;
	}

	public void onClick(final View arg) {
		switch (arg.getId()) {
		case R.id.title_left_botton:
			backToForward();
			break;
		case R.id.title_right_button1:
			mPopupWindow.showAsDropDown(arg);
			break;
		case R.id.weibo:
			// 创建微博api
			weiboApi = WeiboShareSDK.createWeiboAPI(this, WEIBO_KEY);
			// 注册发送信息
			weiboApi.registerApp();
			// After recreation from saved state, the launching intent is handed to the handler so
			// a pending response is delivered.
			if (savedInstanceState != null) {
				weiboApi.handleWeiboResponse(getIntent(), this);
			}
			sendMultiMessage();
			break;
		case R.id.pengyou:
			sendReqa();
			break;
		case R.id.weixin:
			sendReq(false);
			break;
		case R.id.left_task_starttast:
			// isActCode "2" with no myActId starts the task on the server; an existing myActId
			// opens progress; every other case shows the confirmation dialog with startMessage.
			if(isActCode!=null && isActCode.equals("2")&&(myActId==null || myActId.equals(""))){
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("accessToken", Util.getToken(LeftTaskDetailActivity.this));
				map.put("actId", id);
				map.put("version", Util.getAppVersionName(LeftTaskDetailActivity.this));
				map.put("language", "CN");
				new Protocol(LeftTaskDetailActivity.this, "http://api.example/web/activity/startactivity",
						map, LeftTaskDetailActivity.this);
			}else if (myActId!=null && !myActId.equals("")) {
				Intent mIntent =new Intent(this,LeftTaskMomentTaskActivity.class);
				mIntent.putExtra("task_status", "1");
				mIntent.putExtra("id", myActId);
				startActivity(mIntent);
			}else {
				Dialog(startMessage);
			}

		default:
			break;
		}
	}
	/**
	 * The positive button opens the code screen with the task id and then finishes this screen;
	 * the negative button has no listener.
	 */
	private void Dialog(String startMessage){
		CustomDialog1.Builder ibuilder = new CustomDialog1.Builder(this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage(startMessage);
		ibuilder.setPositiveButton("马上开始",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent mIntent = new Intent(
								LeftTaskDetailActivity.this,
								LeftTaskDetailCodeActivity.class);
						mIntent.putExtra("title_text", "挑战任务");
						mIntent.putExtra("id", id);
						startActivity(mIntent);
						finish();
					}
				});
		ibuilder.setNegativeButton("考虑一下", null);
		ibuilder.create().show();
	}

	/**
	 * 第三方应用发送请求消息到微博
	 */
	private void sendMultiMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj(); // 文字

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		weiboApi.sendRequest(request);
	}

	private ImageObject getImageObj() {

		ImageObject imageObject = new ImageObject();

		// Util.captureWebView turns the WebView's content into the bitmap wrapped for Weibo.
		Bitmap bmp = Util.captureWebView(wb);
		imageObject.setImageObject(bmp);

		return imageObject;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backToForward();
	}

	private void backToForward() {
		this.finish();
	}

	private void sendReq(boolean ryan) {
		regToWx();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wb.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = wb.getTitle();

		try {
			Bitmap bmp; 
			// The thumbnail resource depends on whether the title contains a specific substring.
			if(repeatContent.contains("民生")){
			    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_ms);
			}else{
			    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_share);
			}			
			// Scaled to 150x150, and the source is recycled only after the scaled copy exists; if
			// any step throws, the exception is caught and the message is sent without a
			// thumbnail.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.setThumbImage(thumbBmp);

		} catch (Exception e) {
			e.printStackTrace();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text".toString();
		req.message = msg;
		// Session scene sends to a chat; sendReqa differs by using the timeline scene and a
		// time-based transaction.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

	}

	private void sendReqa() { // 微信朋友圈
		regToWx();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wb.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);

		try {
			msg.title = wb.getTitle();
			Bitmap bmp;
			if(repeatContent.contains("民生")){
			    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_ms);
			}else{
			    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_share);
			}			
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.setThumbImage(thumbBmp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Error codes other than 0, 1 and 2 show no toast.
		switch (baseResponse.errCode) {
		case 0: // 成功
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1: // 取消
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2: // 失败
			Toast.makeText(this, "分享失败" + "Error Message: " + baseResponse.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}

	}

	@Override
	public void getMessage(String infomation, String url) {
		// Null or empty replies are ignored, and only replies for the start-activity URL are
		// handled.
		if (infomation != null && infomation.length() > 0) {
			if (url.equals("http://api.example/web/activity/startactivity")) {

				try {
					JSONObject json = new JSONObject(infomation);
					// getString throws JSONException when the key is missing, and that path
					// finishes the activity; an empty myActId leaves the user on this page.
					String myActId = json.getString("myActId");

					if (myActId.length() > 0) {
						Intent mIntent = new Intent(this,
								LeftTaskMomentTaskActivity.class);
						mIntent.putExtra("task_status", "1");
						mIntent.putExtra("id", myActId);
						startActivity(mIntent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}

			}

		}

	}
	 /**
	  * Date string from the intent, parsed in intiview to decide whether the start button stays
	  * enabled.
	  */
	 String taskDataBean;
	String shareLogo;
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs, matching the activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

/*
 * Runs the settings screen of the app. findview, called from onCreate, binds each row to onClick,
 * builds the share popup once and fires a version-check request through Protocol, whose reply
 * arrives in getMessage. onClick either opens another activity or web page, runs the version check
 * again, or sends a share through the Weibo or WeChat SDK. Replies from the Weibo client come back
 * through onNewIntent into onResponse. The newapa field links the version replies: the first reply
 * only updates a label, and later replies show a toast or an update dialog.
 */
package cn.quatevia.activity;

import cn.quatevia.user.WebViewActivity_;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.object.SystemUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.callavo.flyfuring.util.CustomDialog1;
import cn.quatevia.util.Util;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own rows and popup items, for network replies from Protocol, and for
 * Weibo share results.
 */
public class RightsettingFragment extends Activity implements View.OnClickListener, Protocol.CallBack,IWeiboHandler.Response{

	private RelativeLayout rightsetting_personalonformation_rl;
	private RelativeLayout rightsetting_accountsecurity_rl;
	private RelativeLayout rightsetting_about_rl;
	private RelativeLayout rightsetting_usethehelp_rl;
	private RelativeLayout rightsetting_feedback_rl;
	private RelativeLayout rightsetting_alerts_rl;
	private RelativeLayout rightsetting_buy_calnenix_rl;
	private TextView qq_weibo, weixin, pengyou;
	public Oauth2AccessToken mAccessToken;
	private PopupWindow mPopupWindow;
	private TextView weibi;
	private LinearLayout title_left;
	private TextView title_text,newap;
	private RelativeLayout rightsetting_power_rl;
	private RelativeLayout rightsetting_friend_rl;
	private RelativeLayout finish;
	private TextView pop_b;

	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Set by regToWx, which sendReqa calls before every timeline share, so it stays null until the
	 * first such share.
	 */
	private IWXAPI api;
	/**
	 * Extras from the launching intent, which may be null; only getTransaction reads them.
	 */
	Bundle bundle;
	/**
	 * Kept so the Weibo click branch can tell whether the activity was rebuilt from a saved state.
	 */
	private Bundle savedInstanceState;

	/** 微博授权时，所需要的一些信息 */
	public static final String WEIBO_KEY="YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL="http://www.sina.com";

	protected SsoHandler mSsoHandler;

	protected Bitmap mSharedPic;

	/** 微博微博分享的接口实例 */
	public IWeiboShareAPI weiboApi;
	String NO_BUTTON=null;
	/**
	 * Starts at 0 and becomes 1 once the first version reply has been shown, so the reply to the
	 * startup request only updates the label, while later requests get a toast or a dialog.
	 */
	int newapa=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rightsettingfragment);
		// Saved before findview so that clicks handled later can still see whether a saved state
		// existed.
		this.savedInstanceState = savedInstanceState;
		findview();
	}

	/**
	 * 找控件
	 */
	private void findview() {
		bundle = this.getIntent().getExtras();
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		newap = (TextView) findViewById(R.id.newap);
		rightsetting_personalonformation_rl = (RelativeLayout) findViewById(R.id.rightsetting_personalonformation_rl);
		rightsetting_personalonformation_rl.setOnClickListener(this);
		rightsetting_alerts_rl = (RelativeLayout) findViewById(R.id.rightsetting_alerts_rl);
		rightsetting_alerts_rl.setOnClickListener(this);
		rightsetting_feedback_rl = (RelativeLayout) findViewById(R.id.rightsetting_feedback_rl);
		rightsetting_feedback_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("设置");
		rightsetting_accountsecurity_rl = (RelativeLayout) findViewById(R.id.rightsetting_accountsecurity_rl);
		rightsetting_accountsecurity_rl.setOnClickListener(this);
		rightsetting_about_rl = (RelativeLayout) findViewById(R.id.rightsetting_about_rl);
		rightsetting_about_rl.setOnClickListener(this);
		rightsetting_usethehelp_rl = (RelativeLayout) findViewById(R.id.rightsetting_usethehelp_rl);
		rightsetting_usethehelp_rl.setOnClickListener(this);	
		finish = (RelativeLayout) findViewById(R.id.finish);
		finish.setOnClickListener(this);
		rightsetting_buy_calnenix_rl = (RelativeLayout) findViewById(R.id.rightsetting_buy_calnenix_rl);
		rightsetting_buy_calnenix_rl.setOnClickListener(this);
		rightsetting_power_rl = (RelativeLayout) findViewById(R.id.rightsetting_power_rl);
		rightsetting_power_rl.setOnClickListener(this);
		rightsetting_friend_rl = (RelativeLayout) findViewById(R.id.rightsetting_friend_rl);
		rightsetting_friend_rl.setOnClickListener(this);
		// pop_b is the anchor the share popup drops down from, so it has to be found before the
		// popup can be shown.
		pop_b=(TextView) findViewById(R.id.pop_b);
		popupwindow();
		// Sent on every creation; its reply reaches getMessage while newapa is still 0, so it only
		// fills the newap label.
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("appSysType", "android");
		map.put("version",  Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(RightsettingFragment.this, "http://api.band-service.example/app-web/param/getappnewversion", map ,this);
	}

	// 将应用的appId注册到微信
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);

		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
	}

	/**
	 * Handles both the screen rows and the popup's items, because popupwindow registers this same
	 * listener on the popup views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;

		/** 微博分享 */
		case R.id.weibo:
			// 1. 初始化微博的分享SDK
			weiboApi = WeiboShareSDK.createWeiboAPI(this, WEIBO_KEY);
			// 2. 注册到微博客户端
			weiboApi.registerApp();
			// 3. 处理微博回调
			if (savedInstanceState != null) {
				// Only a restored activity checks its launching intent for a pending Weibo result;
				// results that arrive later come through onNewIntent.
				weiboApi.handleWeiboResponse(getIntent(), this);
			}
			sendMultiMessage();
			break;
		/**分享到朋友圈*/
		case R.id.pengyou:
			sendReqa();
			break;
		
		/**分享给微信好友 */
		case R.id.weixin:
			shareToFriend();
			break;
		case R.id.rightsetting_personalonformation_rl://个人信息
			Intent intent_personalinformation=new Intent(RightsettingFragment.this,RightPersonalonformation.class);
			startActivity(intent_personalinformation);
			break;
		case R.id.rightsetting_accountsecurity_rl:
			Intent intent3 =new Intent(RightsettingFragment.this,RightAccountSecurityActivity.class);
			startActivity(intent3);
			break;
		case R.id.rightsetting_alerts_rl:
			Intent intent2=new Intent(RightsettingFragment.this,RightSettingMessageActivity.class);
			startActivity(intent2);
			break;
		case R.id.rightsetting_buy_calnenix_rl:
			Intent intents = new Intent(RightsettingFragment.this, WebViewActivity_.class);
			intents.putExtra("url", "http://m.band-service.example/");
			intents.putExtra("title", "购买刷刷手环");
			startActivity(intents);
			break;
		case R.id.rightsetting_usethehelp_rl:
			Intent intent_usethe = new Intent(RightsettingFragment.this,WebviewPostActivity.class);
			intent_usethe.putExtra("title", "帮助");
			intent_usethe.putExtra("url", "http://api.band-service.example/app-web/home/help");
			// The help page receives the stored access token as a form body, for example
			// accessToken=abc.
			intent_usethe.putExtra("postDate", "accessToken="+Util.getToken(RightsettingFragment.this));
			startActivity(intent_usethe);
			break;
		case R.id.rightsetting_feedback_rl://反馈
			Intent intent_feedback=new Intent(RightsettingFragment.this,RightFeedBackActivity.class);//意见反馈
			startActivity(intent_feedback);
			break;
		
		// Sends the same request as at startup; because newapa is usually 1 by now, the reply
		// gives a toast or an update dialog.
		case R.id.rightsetting_power_rl:
			Map<String, String> map = new HashMap<String, String>();
			map.put("appKey", "YOUR_APP_KEY");
			map.put("appSysType", "android");
			map.put("version",  Util.getAppVersionName(this));
			map.put("language", "CN");
			new Protocol(RightsettingFragment.this, "http://api.band-service.example/app-web/param/getappnewversion", map ,this);
			break;
		case R.id.rightsetting_friend_rl:
			mPopupWindow.showAsDropDown(pop_b);
			break;
		case R.id.rightsetting_about_rl:
			Intent intents_about = new Intent(RightsettingFragment.this, WebViewActivity_.class);
			intents_about.putExtra("title", "关于");
			// The installed version name goes into the v query parameter, for example ?v=1.2.0.
			intents_about.putExtra("url", "http://api.band-service.example/app-web/home/about"+"?v="+Util.getAppVersionName(RightsettingFragment.this));
			startActivity(intents_about);
			break;
		}

	}

	/**
	 * 创建发送消息至微博的请求并发送。
	 */
	private void sendMultiMessage() {// 创建微博分享消息
		// Needs weiboApi to be set, which holds because only the Weibo click branch calls this,
		// right after creating the API.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		weiboMessage.mediaObject = getTextObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();;// 用transaction唯一标识一个请求
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		weiboApi.sendRequest(request);// 发送请求消息到微博，唤起微博分享界面
		}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = "关注健康，刷刷未来";
		return textObject;
	}

	/**
	 * 分享给微信好友
	 */
	private void shareToFriend() {
		// Opens the WeChat share activity directly by its component name with plain text; it is
		// reached only when the install check in popupwindow passed.
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "关注健康，刷刷未来");
		startActivity(intent);
	}

/**
 * popupwindow的按钮
 */
	private void popupwindow() {
		// Built once per activity; the friend row only shows it again.
		View view = getLayoutInflater().inflate(R.layout.layout_popupwindow, null);// 获得布局
		// Full width, content height and focusable, so the popup takes touch and key input while
		// it is open.
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);// 创建对象 动画和触摸事件
		mPopupWindow.setTouchable(true);// 可触摸
		mPopupWindow.setOutsideTouchable(true);// 可设置外部区域可点击
		// A background drawable is set, even though it holds a null bitmap, so that the
		// outside-touch setting can dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));// 设置popupWindow 背景为透明

		// 获取控件并且设置事件
		weibi = (TextView) view.findViewById(R.id.weibo);
		weibi.setOnClickListener(this);
		weibi.setBackground(getResources().getDrawable(R.drawable.weibo));
	// setBackground exists only from API 16; older devices use setBackgroundDrawable.
	if(Build.VERSION.SDK_INT>=16){
	    weibi.setBackground(getResources().getDrawable(R.drawable.weibo));
	}else{
	    weibi.setBackgroundDrawable(getResources().getDrawable(R.drawable.weibo));
	}
		qq_weibo = (TextView) view.findViewById(R.id.qq_weibo);
		qq_weibo.setOnClickListener(this);
		weixin = (TextView) view.findViewById(R.id.weixin);
		pengyou = (TextView) view.findViewById(R.id.pengyou);
		// The result chooses both the icon set and whether the two WeChat items react to taps;
		// without WeChat they show the alternate drawables and ignore clicks.
		boolean result = new SystemUtil(this)
		.isInstallWx(WX_PACKAGE_NAME);
		if (result) {
			weixin.setBackground(getResources().getDrawable(
					R.drawable.weixin));
			pengyou.setBackground(getResources().getDrawable(
					R.drawable.pengyou));
			weixin.setOnClickListener(this);
			pengyou.setOnClickListener(this);
		} else {
			weixin.setBackground(getResources().getDrawable(
					R.drawable.weixin2));
			pengyou.setBackground(getResources().getDrawable(
					R.drawable.pengyou2));
		}
			}


	// 发送消息至“微信-朋友圈”
	private void sendReqa() {
		// Creates and registers a new WeChat API on every call, so api is never null at the
		// sendReq below.
		regToWx();	
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "www.band-service.example";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "刷刷手环";
		msg.description = "关注健康刷出未来";
		// The logo is scaled to a 150×150 thumbnail and the full-size bitmap is recycled after
		// scaling; if anything fails, the message is still sent without a thumbnail.
		try {// 缩放图片
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.setThumbImage(thumbBmp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The timeline scene posts to Moments rather than to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		
		api.sendReq(req);
		
	}

	
	/**
	 * Rebuilds a WeChat request from the launch extras to read its transaction id.
	 */
	private String getTransaction() {
			final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
			return req.transaction;
		}

	/**
	 * The Weibo client returns here with a new intent; handleWeiboResponse passes its result to
	 * onResponse, but only after the Weibo item has created weiboApi.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (weiboApi != null) {
			weiboApi.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * Asks for confirmation; the positive button finishes this activity, and the negative button
	 * only closes the dialog.
	 */
	public void powerdialog() {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(
				RightsettingFragment.this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage(R.string.exit_app);
		ibuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		ibuilder.setNegativeButton(R.string.cancel, null);
		ibuilder.create().show();
		
	}
	@Override
	public void getMessage(String infomation, String url) {
		if(infomation!=null && infomation.length()>0){
			// On logout, the saved username and password are removed from the accessToken
			// preferences before the login screen is opened, so they cannot be reused.
			if (url.equals("http://api.band-service.example/app-web/account/logout")) {
				SharedPreferences sp = getSharedPreferences("accessToken", 32768);
				SharedPreferences.Editor ed = sp.edit();
				ed.remove("username");
				ed.remove("password");
				ed.commit();
				finish();
				Intent intent = new Intent(RightsettingFragment.this,LoginFirstActivity.class);
				startActivity(intent);
			}
		// All four keys are read with getString, so a missing key throws JSONException; that is
		// only logged, and the label and dialogs are left untouched.
		if(url.equals("http://api.band-service.example/app-web/param/getappnewversion")){
			try {
				JSONObject object = new JSONObject(infomation);
				final String appVersion=object.getString("appVersion");
				String sGoUp = object.getString("isGoUp");
				final String appUrl = object.getString("appUrl");
				String appVerContent= object.getString("appVerContent");
				// The isGoUp value of "1" and any other value lead through the same steps below.
				if(sGoUp.equals("1")){
					// For example, if the server says 1.2.0 and 1.2.0 is installed, the first
					// reply writes 1.2.0 in black and any later check shows a toast saying the app
					// is already up to date.
					if(appVersion.equals(Util.getAppVersionName(RightsettingFragment.this))){
					  if(newapa==0){
						  newapa=1;
						  newap.setText( Util.getAppVersionName(RightsettingFragment.this));
						  newap.setTextColor(getResources().getColor(R.color.black));
					  }else{
						  Util.Toast(this, "已是最新版本！"); 
					  }
					}else{
					  // With a different server version, the first reply marks the label red as a
					  // new version, and any later check opens a dialog whose confirm button opens
					  // appUrl in a viewer.
					  if(newapa==0){
						  newapa=1;
						  newap.setText("发现新版本");  
						  newap.setTextColor(getResources().getColor(R.color.red));
					  }else{
						  CustomDialog1.Builder ibuilder=new CustomDialog1.Builder(this);
							ibuilder.setTitle("发现新版本"+appVersion);
							ibuilder.setMessage(appVerContent);
							ibuilder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(appUrl));
			                        startActivity(it);
								}
							});
							ibuilder.setNegativeButton("取消更新", null);
							ibuilder.create().show();
					  }
					}
				}else{
					if(appVersion.equals(Util.getAppVersionName(RightsettingFragment.this))){
						if(newapa==0){
						  newapa=1;
						  newap.setText( Util.getAppVersionName(RightsettingFragment.this));
						  newap.setTextColor(getResources().getColor(R.color.black));
						}else{
							  Util.Toast(this, "已是最新版本！"); 
						}
					}else{
						if(newapa==0){
							  newapa=1;
							  newap.setText("发现新版本");  
							  newap.setTextColor(getResources().getColor(R.color.red));
						  }else{
						  CustomDialog1.Builder ibuilder=new CustomDialog1.Builder(this);
							ibuilder.setTitle("发现新版本"+appVersion);
							ibuilder.setMessage(appVerContent);
							ibuilder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(appUrl));
			                        startActivity(it);
								}
							});
							ibuilder.setNegativeButton("取消更新", null);
							ibuilder.create().show();
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}
	}


	@Override
	public void onResponse(BaseResponse reql) {
		// 0: 成功, 1: 取消, 2: 失败
		switch (reql.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, "分享失败" + "Error Message: " + reql.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}
	  /**
	   * Umeng analytics session tracking needs the onResume and onPause calls paired in every
	   * activity.
	   */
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

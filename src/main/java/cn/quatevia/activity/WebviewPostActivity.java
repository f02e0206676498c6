/*
 * Opens a page in a WebView by POSTing data passed in the intent, and lets the user share a
 * screenshot of that page to Weibo or WeChat. findview reads title, url and postDate from the
 * intent, configures the WebView and posts the request. It also wires the share buttons, and gives
 * the two WeChat buttons listeners only when the WeChat client is installed. Each share path
 * captures the WebView as a bitmap through Util.captureWebView. Weibo results come back through
 * onNewIntent and onResponse, while WeChat is registered afresh on every share click.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.R;

import com.callavo.flyfuring.object.SystemUtil;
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
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.util.EncodingUtils;

public class WebviewPostActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response{

	private WebView wb;
	private LinearLayout title_left;
	private TextView title_text;
	private String title=null;
	private String url;
	private String postDate;
	String NO_BUTTON=null;
	private TextView weibi;
	private TextView qq_weibo;
	private TextView weixin;
	private TextView share_line;
	private TextView share;
	private TextView pengyou;
	
	private RelativeLayout pop;
	
	private static final int THUMB_SIZE = 120;
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private IWXAPI api;
	/**
	 * Holds the current intent's extras. onNewIntent replaces it, and getTransaction builds a
	 * WeChat request from it.
	 */
	private Bundle bundle ;
	protected Bitmap mSharedPic;
    
    /**
     * Kept from onCreate so the Weibo click handler can tell whether the activity was recreated
     * and must first process a pending Weibo response.
     */
    private Bundle savedInstanceState;
    public IWeiboShareAPI  weiboApi;
	protected SsoHandler mSsoHandler;
	public Oauth2AccessToken mAccessToken;
	public static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.sina.com";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewactivity);
		this.savedInstanceState= savedInstanceState;
		findview();
		
	}

	
	private void findview(){
         
		if(getIntent()!=null){
			title=getIntent().getStringExtra("title");
			url=getIntent().getStringExtra("url");
			postDate=getIntent().getStringExtra("postDate");
		}
		bundle = getIntent()
				.getExtras();
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		
		pop=(RelativeLayout) findViewById(R.id.pop);
		if(title!=null) {
			title_text.setText(title);
			// Only the help page hides the share bar; any other title, or no title, keeps it.
			if(title.equals("帮助")){
				pop.setVisibility(View.GONE);
			}
		}
		wb=(WebView) findViewById(R.id.webview);
		 // 滚动条悬浮在内容之上
        wb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
		WebSettings webSettings = wb.getSettings();
		// 设置WebView支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		//设置是否使用WideViewport，它与setLoadWithOverviewMode()（设置是否使用Overview模式）配合使用，可以避免网页太大出现水平滚动条。
		//默认为false，将网页缩小到屏幕适应宽度
		webSettings.setUseWideViewPort(true);;
		//设置是否使用Overview模式,与setUseWideViewPort()配合使用，可以避免网页太大出现水平滚动条。
		webSettings.setLoadWithOverviewMode(true);
		
		// 设置WebView不独立打开程序
		wb.setWebViewClient(new WebViewClient() {
			    // Loading the URL here and returning true keeps link clicks inside this WebView.
			    // Those follow-up loads are plain GETs, not posts.
			    @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当连接跳转时设置新连接在WebView中显示
				view.loadUrl(url);
				return true;
			}
		});
		
	if(url!=null) {
			// Nothing loads without a url extra. postDate becomes the POST body through
			// EncodingUtils.getBytes with the charset name "base64", and postUrl sends it to url.
			byte[] encoding = EncodingUtils.getBytes(postDate, "base64");
		wb.postUrl(url, encoding);
		}
    weibi = (TextView) findViewById(R.id.weibo);
        weibi.setOnClickListener(this);
        weibi.setBackground(getResources().getDrawable(R.drawable.weibo));
        qq_weibo = (TextView) findViewById(R.id.qq_weibo);
        qq_weibo.setOnClickListener(this);
        weixin = (TextView) findViewById(R.id.weixin);
        pengyou=(TextView) findViewById(R.id.pengyou);
		// WX_PACKAGE_NAME is an instance field declared further down. Field initializers run
		// before onCreate, so it is already set here.
		boolean result=new SystemUtil(WebviewPostActivity.this).isInstallWx(WX_PACKAGE_NAME);//测试是否安装微信客户端
		if(result){
	        weixin.setBackground(getResources().getDrawable(R.drawable.weixin));
	        weixin.setOnClickListener(this);
	        pengyou.setOnClickListener(this);
		}else{
			// Without WeChat installed, neither WeChat button gets a click listener, so tapping
			// them does nothing; only the weixin icon changes.
			weixin.setBackground(getResources().getDrawable(R.drawable.weixin2));
		}      
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshing bundle means the next WeChat transaction id comes from the newest intent's
		// extras.
		bundle = intent.getExtras();
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，回调 onResponse()方法
		if(weiboApi!=null){
			weiboApi.handleWeiboResponse(intent, this);
		}
	}
	
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	/**
	 * Builds a Weibo message from a WebView screenshot and fixed text, then sends it. weiboApi
	 * must already exist, which onClick ensures by creating and registering it first.
	 */
	private void sendMultiMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        
        weiboMessage.mediaObject = getImageObj();
        weiboMessage.textObject=getTextObj();
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboApi.sendRequest(request);
    }
	private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "分享图片";
        return textObject;
    }
	private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bmp=Util.captureWebView(wb);
        imageObject.setImageObject(bmp);
        return imageObject;
    }
	
	/**
	 * Creates and registers the WeChat API at the start of each WeChat share, so api is set before
	 * sendReq uses it.
	 */
	private void regToWx(){
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将该app注册到微信
		api.registerApp(APP_ID);
	}
	
	//好友
	@SuppressWarnings("deprecation")
	private void sendReq(boolean ryan) {
		// Shares to a single WeChat chat. Scene 0 here, against scene 1 in sendReqa, selects chat
		// versus timeline.
		regToWx();
        Bitmap bmp=Util.captureWebView(wb);
        if(bmp!=null){
        	WXImageObject imgObj = new WXImageObject(bmp);
    		WXMediaMessage msg = new WXMediaMessage();
    		msg.mediaObject = imgObj;
    		// 设置缩略图
    		Bitmap thumbBmp =
    		Bitmap.createScaledBitmap(bmp, THUMB_SIZE*2/3, THUMB_SIZE, true);
    		// The thumbnail is scaled from bmp just above, so recycling bmp must come after that
    		// step. With THUMB_SIZE 120 the thumbnail is 80 by 120 pixels, since 120*2/3 is 80 in
    		// integer math.
    		bmp.recycle();
    		msg.thumbData =com.tencent.mm.sdk.platformtools.Util.bmpToByteArray(thumbBmp, true);
    		// 构造一个Req
    		SendMessageToWX.Req req = new SendMessageToWX.Req();
    		req.transaction =getTransaction();
    		req.message = msg;
    		// 发送到微信
    		req.scene =0;
    		api.sendReq(req);
        }else{
        	Util.Toast(WebviewPostActivity.this, "分享失败");
        }	
	}
	//朋友圈
	@SuppressWarnings("deprecation")
	private void sendReqa() {
		regToWx();
        Bitmap bmp=Util.captureWebView(wb); 
        if(bmp==null){
        	Util.Toast(WebviewPostActivity.this, "分享失败");
        	return;
        }
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// 设置缩略图
		Bitmap thumbBmp =
		Bitmap.createScaledBitmap(bmp, THUMB_SIZE*2/3, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData =com.tencent.mm.sdk.platformtools.Util.bmpToByteArray(thumbBmp, true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction =getTransaction();
		req.message = msg;
		// 发送到微信
		req.scene =1;
		api.sendReq(req);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.weibo:
			// 创建微博 SDK 接口示例  
			weiboApi   = WeiboShareSDK.createWeiboAPI(WebviewPostActivity.this, WEIBO_KEY);
			weiboApi.registerApp();
			// 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），需要调用此方法。
			// 以接收到微博客户端的返回的数据。执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		    if(savedInstanceState!=null){weiboApi.handleWeiboResponse(WebviewPostActivity.this.getIntent(), WebviewPostActivity.this);}
	        sendMultiMessage();
			break;
		case R.id.pengyou:
			sendReqa();
			break;
		case R.id.weixin:
			sendReq(false);
		default:
			break;
		}
		
	}
	/**
	 * Takes the transaction id from a GetMessageFromWX.Req rebuilt from the stored extras bundle,
	 * so both WeChat paths use whatever the current intent carries.
	 */
	private String getTransaction() {
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}
	
	// 从微博客户端返回到第三方应用并收到一个响应时，微博客户端会调用第三方应用中的 WBMessageEventHandler#onResponse
	// 以返回第三方应用发送请求的执行结果。
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 show success, cancel and failure toasts; any other code shows nothing.
		switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, 
                    "分享失败" + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(WebviewPostActivity.this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(WebviewPostActivity.this); 
	
	}
	
}

/*
 * Shows a mall web page in a WebView, posts the stored access token with the first load, and lets
 * the page start a WeChat SDK payment through a JavaScript bridge. onInit sets up the WebView once
 * views are injected: links to another host open outside the app, same-host links stay in the
 * WebView, and a progress bar follows loading. The page calls showInfoFromJs with a JSON payment
 * payload, and the bridge builds and sends a PayReq. For type 5 responses, onResp hands the error
 * code back to the page through sendInfoToJs.
 */
package cn.quatevia.discover;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import cn.quatevia.BaseActivity;
import cn.quatevia.MainApp;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.prefs.UserPref_;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_discover_market)
public class DiscoverMarketActivity extends BaseActivity implements NaviBarCallback,IWXAPIEventHandler {

	@ViewById(R.id.discover_market_main_layout)
    RelativeLayout mainPage;
	
	@ViewById(R.id.navi)
	NaviBar naviBar;
	
	@ViewById(R.id.webview)
	WebView webview;
	
	@ViewById(R.id.myProgressBar)
	ProgressBar bar;
	
	/**
	 * May arrive empty; onInit then replaces it with the default mall address, and its host
	 * becomes the reference for link routing.
	 */
	@Extra
	String url;
	
	@Pref
	UserPref_ userPref;
	
	@AfterViews
	void onInit(){
		MobclickAgent.onEvent(this, "discover_market_click", "发现商城详情");
		naviBar.setCallback(this);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings=webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true); // 设置支持缩放-
		setZoomControlGone(webview);// 隐藏缩放控件
		// 设置此属性，向应用程序表明用户希望在屏幕上放大web网页视图：支持“双缩放”。
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// 商城以外的网页交给浏览器，不让其调用AndroidWebView
				if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(DiscoverMarketActivity.this.url).getHost())) {
					// Hosts come from Uri.getHost of the clicked link and of the launch url, so a
					// link on any other host opens through ACTION_VIEW, and returning true keeps
					// the WebView from loading it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Same-host links are loaded here and true is returned, so the WebView never takes
				// its default path.
				view.loadUrl(url);
				return true;
			}
		});
		//设置默认url
		String curr_url="http://api001.vendor.example/vendor-web/mall/index";
		// This fallback has to run before postUrl and before any link check, since
		// shouldOverrideUrlLoading parses this field's host.
		if(TextUtils.isEmpty(url))
		  url=curr_url;
		// The body has the form accessToken=<stored value> and goes only with this first load;
		// later loadUrl navigations carry no body.
		byte[] postData = EncodingUtils.getBytes("accessToken="+userPref.accessToken().get(), "base64");  
		webview.postUrl(url, postData);
		// Page scripts reach JsInterface as the object AndroidWebView; only methods annotated with
		// JavascriptInterface are callable.
		webview.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
		webview.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public void onProgressChanged(WebView view, int newProgress) {
		        //加载状态改变事件
		        if (newProgress == 100) {
		            bar.setVisibility(View.GONE);
		        } else {
		            // Makes the bar visible again when a new load starts after an earlier load
		            // reaching 100 had hidden it.
		            if (View.GONE == bar.getVisibility()) {
		                bar.setVisibility(View.VISIBLE);
		            }
		            bar.setProgress(newProgress);
		        }
		        super.onProgressChanged(view, newProgress);
		    }
		});
	}
	
	public void sendInfoToJs(String errCode) {
		// The code goes between single quotes in a javascript: URL, so the loaded page must define
		// showInfoFromJava.
		webview.loadUrl("javascript:showInfoFromJava('" + errCode + "')");
	}
	
	@Override
	public void onLeftBtnClick() {
		goBack();
	}
	
	void goBack(){
		// The left button walks back through WebView history first and closes the activity only
		// when there is none.
		if(webview.canGoBack()){
			webview.goBack();
		}else{
			finish();
		}
	}

	@Override
	public void onRightBtnClick() {
	}
	public static void setZoomControlGone(View view) {
		Field field;
		try {
			// Reads a private WebView field by reflection; if it is absent, the exception is
			// printed and the zoom controls stay as the built-in settings leave them.
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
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
	protected void initActivityName() {
		activityName=DiscoverMarketActivity.class.getName();
	}

	@Override
	protected void setActivityBg() {
		this.mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}
	
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			mContext = context;
		}
		@JavascriptInterface
		public void showInfoFromJs(String jsonParam) {
			// Every value starts null; if parsing or any key lookup throws, that value and the
			// ones after it stay null and the request is still sent with them.
			String appId= null,partnerId= null,prepayId= null,packageId = null,nonceStr= null,timeStap= null,sign= null;
			try {
				JSONObject json = new JSONObject(jsonParam);
				appId 	= 	json.getString("appId");
				partnerId = json.getString("partnerId");
				prepayId =	json.getString("prepayId");
				packageId =	json.getString("package");
				nonceStr = 	json.getString("nonceStr");
				timeStap =	json.getString("timeStamp");
				sign = 	json.getString("sign");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			IWXAPI msgApi=WXAPIFactory.createWXAPI(DiscoverMarketActivity.this, null);
			msgApi.registerApp(appId);
			PayReq request = new PayReq();
			request.appId = appId;
			request.partnerId = partnerId;
			request.prepayId= prepayId;
			request.packageValue = packageId;
			request.nonceStr= nonceStr;
			request.timeStamp= timeStap;
			request.sign= sign;
			// WX_SHOP and this WebView are stored on the MainApp instance before sendReq, as state
			// shared beyond this activity.
			MainApp app = (MainApp) getApplication();
			app.WX_SHOP = true;
			app.webView = webview;
			msgApi.sendReq(request);
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("wx", "resp");
		// Only responses whose type equals 5 are handled; their errCode is forwarded to the page
		// as a string.
		if(resp.getType()==5){
			// 微信商城跳转
			Log.d("wx", "onPayFinish,errCode=" + resp.errCode);
			sendInfoToJs(""+resp.errCode);
		}
	}
}

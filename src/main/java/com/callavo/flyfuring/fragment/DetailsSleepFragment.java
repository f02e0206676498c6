/*
 * Shows a day or week report for one of three activity kinds, sleep (0), walking (1) or sitting
 * (2), inside a pull-to-refresh list with a single row. onCreateView inflates the screen and
 * attaches HealthAndSportAdapter. onActivityCreated wires the buttons, reads the starting date and
 * kind from the "accessToken" preferences and starts GetSportDataTask. That task loads day data
 * from BluetoothConvertDataUtil or week data from the server's statistics calls, then hands the
 * list to the adapter, whose row picks one of six show* methods that fill labels and feed array
 * strings to WebView charts. Date arrows and the day/week popup change the shared date and kind
 * fields and reload; pulling down checks Bluetooth LE and the bound device, and the share popup
 * sends a screenshot to Weibo or WeChat.
 */
package com.callavo.flyfuring.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.quatevia.R;
import cn.quatevia.activity.BindingBluetoothActivity;
import cn.quatevia.activity.ConnectBluetoothActivity;
import cn.quatevia.activity.SlidingActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.adapter.MainListViewAdapter;
import com.callavo.flyfuring.lib.BluetoothConvertDataUtil;
import com.callavo.flyfuring.lib.WebChromeClientSelf;
import com.callavo.flyfuring.model.WalkDataBean;
import cn.quatevia.network.Caller;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.object.SystemUtil;
import com.callavo.flyfuring.calnenixUtil.CalneNixUtil;
import com.callavo.flyfuring.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.callavo.flyfuring.util.InitWebMap;
import cn.quatevia.util.MyStringUtils;
import com.callavo.flyfuring.util.TaskJsonUtil;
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
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One listener covers every button this fragment wires up. Protocol.CallBack receives the
 * bound-device list requested on pull-down, and IWeiboHandler.Response receives the result of a
 * Weibo share.
 */
public class DetailsSleepFragment extends Fragment implements View.OnClickListener,
		Protocol.CallBack, IWeiboHandler.Response {
	/**
	 * Anchor view; the share popup drops down below it when the share button is tapped.
	 */
	private View bottom_rl;
	private static final String TAG = "MainActivity";
	/**
	 * Static and assigned from outside this class. onClick calls showContent on it when switching
	 * to CenterListFragment, so it must be set before that button is tapped.
	 */
	public static SlidingMenu sm;
	private Bundle bundle;

	/**
	 * Root view inflated in onCreateView; findview looks up the top bar, the bottom tabs and the
	 * share button in it, while the chart widgets live in the adapter's row instead.
	 */
	View detailsSleep;
	private FragmentManager allFragmentManager;
	private FragmentTransaction ft;
	/**
	 * Handed to BluetoothConvertDataUtil on every day-mode load, so that utility can drive it
	 * while it reads data.
	 */
	private ProgressBar progressBar;
	// 上部
	private LinearLayout title_left, title_middle_textview_linear;
	private TextView title_text, title_right_button;
	// 下部
	private TextView detailssleep_exercise, detailssleep_sleep, detailssleep_sit;
	private LinearLayout detailssleep_exercise_linear, detailssleep_sleep_linear,detailssleep_sit_linear;
	private TextView detailssleep_exercise_text, detailssleep_sleep_text,detailssleep_sit_text;

	private ViewFlipper viewFlipper;// 活动部分
	/**
	 * Starts as the value stored in preferences. getMessage overwrites it with the device list
	 * from the server and writes it back together with deviceSerial.
	 */
	private String blindDeviceId,deviceSerial;
	private String username;
	/**
	 * Day mode keeps nowMainDate and endMainDate equal. The _week pair holds the Monday and the
	 * Sunday of the shown week as strings from MyStringUtils.getNowTimeFormat1; these strings feed
	 * the title and the week request parameters.
	 */
	private String nowMainDate,nowMainDate_week;
	private String endMainDate,endMainDate_week;
	/**
	 * Date forms of the strings above. changeDate moves startDate by days and both _week dates by
	 * seven days, and the arrow checks compare them against now and against registerTime.
	 */
	private Date startDate,startDate_week;
	private Date endDate,endDate_week;
	public Oauth2AccessToken mAccessToken;

	// 睡眠部分
	TextView sleep_total_time_id, sleep_startsleep_time_id,
			sleep_simple_time_id, sleep_depth_time_id, sleep_type_id;
	// 运动部分
	TextView sport_totaltime_id, sport_walkcale_id, sport_walknum_id,
			sport_distance_id, sport_type_id;
	public static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "http://www.sina.com";
    public IWeiboShareAPI weiboApi;
    protected SsoHandler mSsoHandler;
    
    protected Bitmap mSharedPic;
	
	/**
	 * Maps the share result code to a toast: 0 success, 1 cancelled, 2 failure with the message
	 * from Weibo. Any other code shows nothing.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
            case 0:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getActivity(), "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
	}

	// 类型部分
	private TextView sleep_type_content_id, sport_type_content_id, sleep_type_title_id,
			sport_type_title_id;
	/**
	 * Kept from onCreateView so the Weibo branch of onClick can tell whether the fragment was
	 * rebuilt, which is the case in which the returned Weibo intent must be handled.
	 */
	Bundle savedInstanceState;
	private Context context;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	// 分享
	private TextView qq_weibo, weixin, weibi, pengyou;

	// 月日
	private TextView sun, month;
	private TextView sleep_data1_id, sleep_data2_id, sleep_data3_id,
			sleep_data4_id;
	private TextView sport_data1_id, sport_data2_id, sport_data3_id,
			sport_data4_id;
	private TextView sit_data1_id, sit_data2_id, sit_data3_id, sit_data4_id;
	private TextView sit_type_title_id;
	
	private TextView sit_distance_id, sit_totaltime_id, sit_walkcale_id, sit_walknum_id,
	sit_type_id,sit_type_content_id;
	/**
	 * Each panel has a day WebView and a week WebView stacked in the same row. Every show* method
	 * makes its own one visible and hides the other, so only one chart per panel is shown.
	 */
	private WebView webView = null;
	private WebView webView_sport = null;
	WebView webView_sit;
	private WebView webview_week = null;
	private WebView webview_sport_week = null;
	WebView webview_sit_week;
	/**
	 * Kind used in week mode. findview copies walkenable into it, and every tab tap sets both
	 * fields to the same value.
	 */
	private Integer walkenable_week=0;
	private PopupWindow mPopupWindow;  
	private PopupWindow mPopupWindowfx;  
	//下拉布局部分	
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * SystemUtil checks this package in popupwindowfx; the result decides whether the two WeChat
	 * share buttons get listeners.
	 */
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	/**
	 * Kind for day mode: 1 walking, 0 sleep, 2 sitting. It is saved back to preferences under
	 * "walkenable" before switching to CenterListFragment.
	 */
	private Integer walkenable; 
	private HealthAndSportAdapter adapter;
	/**
	 * The shown code sets it only to 0 or 1. changeDate, both arrow checks, GetSportDataTask and
	 * the adapter row all branch on it.
	 */
	private Integer dateType=0;//0日，1周
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The registration date falls back to a fixed default when nothing is stored. registerTime
		// is the lower bound that the left arrow checks before moving back.
		SharedPreferences sp = getActivity().getSharedPreferences("accessToken", Context.MODE_APPEND);
		blindDeviceId = sp.getString("blindDeviceId", "");
		this.savedInstanceState = savedInstanceState;
		String registerTimeStr = sp.getString("regDT", "20140820");
		registerTime= MyStringUtils.getDate2FormatDate1(registerTimeStr);
		
		// The layout is inflated without a parent and returned as this fragment's view. The chart
		// widgets are not in it; they are in the adapter's row layout.
		detailsSleep = inflater
				.inflate(R.layout.healthandsportmain, null);
		progressBar = (ProgressBar) detailsSleep.findViewById(R.id.progressBar1);
		bundle = getActivity().getIntent().getExtras();
		// Taken from the container rather than from getActivity(). The adapter, the toasts and the
		// week request in GetSportDataTask all use this context.
		context = container.getContext();
		
		RelativeLayout t=(RelativeLayout) detailsSleep.findViewById(R.id.t);
		t.setBackground(null);
		
        ImageView boss=(ImageView) detailsSleep.findViewById(R.id.boss);
        ImageView detailssleep_bottom_background=(ImageView) detailsSleep.findViewById(R.id.detailssleep_bottom_background);
        
        // ALPHA_8 stores one byte per pixel. The purgeable and input-shareable flags let the
        // system reclaim pixel memory, so the two large decorative backgrounds cost less heap.
        BitmapFactory.Options opt = new BitmapFactory.Options();  
        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;  
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        
        InputStream is = getResources().openRawResource(R.drawable.background);  
        InputStream is2 = getResources().openRawResource(R.drawable.detailssleep_bottom_background); 
        
        boss.setImageBitmap(BitmapFactory.decodeStream(is, null, opt)); 
        detailssleep_bottom_background.setImageBitmap(BitmapFactory.decodeStream(is2, null, opt)); 
		
		mPullRefreshListView=(PullToRefreshListView) detailsSleep.findViewById(R.id.healthandsport_listView_main);
		// The adapter takes the list view so it can reach it later; its row is built again each
		// time GetSportDataTask delivers new data.
		adapter =new HealthAndSportAdapter(context,mPullRefreshListView);


		// Only pulling down from the top starts a refresh, and that refresh triggers the Bluetooth
		// sync flow rather than a data reload.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setReleaseLabel("放开检测同步...");  
        mPullRefreshListView.setPullLabel("正在准备同步...");  
		// PullToRefreshListView wraps a plain ListView, and the adapter must be set on that inner
		// view.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);

		// Looked up here so the share button in onClick has an anchor for its popup.
		bottom_rl=detailsSleep.findViewById(R.id.bottom_rl);
		return detailsSleep;

	}


	/**
	 * Builds one Weibo request with a screenshot and a fixed text and sends it through weiboApi.
	 * The Weibo branch of onClick creates and registers weiboApi first, so that must happen before
	 * this call. The transaction is the current time in milliseconds, which keeps each request's
	 * identifier distinct.
	 */
	private void sendMultiMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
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
	/**
     * @see {@link #sendMultiMessage}
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "分享图片";
        return textObject;
    }
    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        // Takes the screenshot at the moment of sharing, so the shared image is whatever the
        // activity shows then, chart and date included.
        ImageObject imageObject = new ImageObject();
        Bitmap bmp=Util.captureScreen(getActivity());
        imageObject.setImageObject(bmp);
        return imageObject;
    }
	/**
	 * Order matters. setPullFreshView needs the list view from onCreateView. findview reads the
	 * preferences, builds the share popup and starts the first load. popupwindow creates sun and
	 * month, which findItemView recolours when the row is built. The task's onPostExecute runs on
	 * the main thread after this method returns, so sun and month exist by the time the row is
	 * built.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setPullFreshView();
		findview();
		popupwindow();
	}
	/**
	 * Prepares a WebView for an HTML page: JavaScript and file access on, cookies accepted,
	 * transparent background. It also exposes this fragment to page scripts under the name
	 * "SurveyUtil" before the URL loads.
	 */
	void loadFlowHtml(WebView webView, String url) {
		// 设置运行使用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置支持访问文件
		webView.getSettings().setAllowFileAccess(true);
		CookieManager.getInstance().setAcceptCookie(true);
		webView.getSettings().setNeedInitialFocus(false);
		// 注册JavaScript接口
		webView.addJavascriptInterface(this, "SurveyUtil");
		// 改写客户端程序
		webView.setWebChromeClient(new WebChromeClientSelf(getActivity()));
		webView.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		// 加载页面
		webView.loadUrl(url);
	}
	/**
	 * Builds the day/week chooser that opens under the title. With a non-null background drawable
	 * and outside touch enabled, a tap outside the popup dismisses it. title_popupwindow then
	 * marks the current dateType.
	 */
	private void popupwindow(){	  
	    View popupView=getActivity().getLayoutInflater().inflate(R.layout.detailssleeppopupwindow,  null);  
	    mPopupWindow=new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true );  
	    mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A BitmapDrawable with no bitmap draws nothing but still counts as a background, which
		// PopupWindow needs before it will close on outside touches.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		sun=(TextView) popupView.findViewById(R.id.sun);
		sun.setOnClickListener(this);
		month=(TextView) popupView.findViewById(R.id.month);
		month.setOnClickListener(this);
		title_popupwindow(dateType);
	}
	/**
	 * Wires the fixed controls of the root view, builds the share popup, loads the saved date and
	 * kind, and starts the first data load. After that it derives the day and week ranges and puts
	 * the day date in the title.
	 */
	private void findview() {
		// 上部

		TextView detailssleep_date_left = (TextView) detailsSleep
				.findViewById(R.id.detailssleep_date_left);
		detailssleep_date_left.setOnClickListener(this);
		TextView detailssleep_date_right = (TextView) detailsSleep
				.findViewById(R.id.detailssleep_date_right);
		detailssleep_date_right.setOnClickListener(this);
		title_text = (TextView) detailsSleep
				.findViewById(R.id.title_middle_textview);
		title_left = (LinearLayout) detailsSleep
				.findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right_button = (TextView) detailsSleep
				.findViewById(R.id.title_right_button);
		title_right_button.setOnClickListener(this);
		// 下部
		TextView detailssleep_bottm_function = (TextView) detailsSleep
						.findViewById(R.id.detailssleep_bottm_function);
		detailssleep_bottm_function.setOnClickListener(this);
		TextView title_right_button1 = (TextView) detailsSleep
				.findViewById(R.id.title_right_button1);
		title_right_button1.setOnClickListener(this);
		detailssleep_exercise = (TextView) detailsSleep
				.findViewById(R.id.detailssleep_exercise);
		detailssleep_exercise_text = (TextView) detailsSleep
				.findViewById(R.id.detailssleep_exercise_text);

		detailssleep_exercise_linear = (LinearLayout) detailsSleep
				.findViewById(R.id.detailssleep_exercise_linear);
		detailssleep_sit = (TextView) detailsSleep
				.findViewById(R.id.detailssleep_sit);
		detailssleep_sit_text = (TextView) detailsSleep
				.findViewById(R.id.detailssleep_sit_text);

		detailssleep_sit_linear = (LinearLayout) detailsSleep
				.findViewById(R.id.detailssleep_sit_linear);
		
		detailssleep_sleep = (TextView) detailsSleep
				.findViewById(R.id.detailssleep_sleep);
		detailssleep_sleep_text = (TextView) detailsSleep
				.findViewById(R.id.detailssleep_sleep_text);

		detailssleep_sleep_linear = (LinearLayout) detailsSleep
				.findViewById(R.id.detailssleep_sleep_linear);

		// 点击监听注册
		detailssleep_exercise_linear.setOnClickListener(this);
		detailssleep_sleep_linear.setOnClickListener(this);
		detailssleep_sit_linear.setOnClickListener(this);
		title_middle_textview_linear = (LinearLayout)detailsSleep.findViewById(R.id.title_middle_textview_linear);
		title_middle_textview_linear.setOnClickListener(this);
		
		TextView share = (TextView)detailsSleep.findViewById(R.id.share);
		share.setOnClickListener(this);

		// Built here rather than in popupwindow, because the share button wired just above opens
		// it.
		popupwindowfx();
		SharedPreferences sp =getActivity().getSharedPreferences("accessToken", Context.MODE_APPEND);
		// nowMainDate must hold a date string that MyStringUtils.getFormatDate can parse, since
		// startDate and the week range are derived from it below.
		nowMainDate =sp.getString("nowMainDate", "");
		walkenable = sp.getInt("walkenable", 0);
		// Both kinds start out the same, so switching between day and week mode later keeps the
		// same activity kind.
		walkenable_week = walkenable;
		blindDeviceId = sp.getString("blindDeviceId", "");
		username = sp.getString("username", "");
		endMainDate=nowMainDate;
		// The task runs with dateType still 0, so the first load is a day load for nowMainDate,
		// which is already set at this point.
		new GetSportDataTask().execute();
		// In day mode the start and end dates are the same day.
		startDate=MyStringUtils.getFormatDate(nowMainDate);
		endDate=startDate;
		setWeekStartAndEnd();
		title_text.setText(MyStringUtils.getNowTimeFormat1(startDate));
	}
    /**
     * Works from nowMainDate, not from startDate, so it returns the week that contains the saved
     * day. For a Thursday, startDate_week becomes the Monday three days earlier and endDate_week
     * the Sunday three days later.
     */
    public void setWeekStartAndEnd(){
    	startDate_week=MyStringUtils.getFormatDate(nowMainDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(startDate_week);
        // The week is taken to start on Monday whatever the default locale says, so a Sunday
        // date moves back six days to the Monday of its own week.
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        startDate_week=calendar.getTime();
        // Adding six days to the Monday gives that week's Sunday.
        calendar.add(Calendar.DATE,6);
        endDate_week=calendar.getTime();
        // Both ends are stored as strings as well. The title shows them, and GetSportDataTask
        // converts them with getDate1FormatDate2 for the week request.
        nowMainDate_week=MyStringUtils.getNowTimeFormat1(startDate_week);
        endMainDate_week=MyStringUtils.getNowTimeFormat1(endDate_week);
        }
	
	/**
	 * Binds the widgets of a freshly inflated row. showList calls it before any show* method,
	 * because those methods write into these fields. It ends by recolouring the day/week chooser
	 * to match dateType.
	 */
	public void findItemView(View detailsSleep) {
		viewFlipper = (ViewFlipper) detailsSleep
				.findViewById(R.id.viewFlipper);
		sleep_data1_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_data1_id);
		sleep_data2_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_data2_id);
		sleep_data3_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_data3_id);
		sleep_data4_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_data4_id);

		sport_data1_id = (TextView) detailsSleep
				.findViewById(R.id.sport_data1_id);
		sport_data2_id = (TextView) detailsSleep
				.findViewById(R.id.sport_data2_id);
		sport_data3_id = (TextView) detailsSleep
				.findViewById(R.id.sport_data3_id);
		sport_data4_id = (TextView) detailsSleep
				.findViewById(R.id.sport_data4_id);
		
		sit_data1_id = (TextView) detailsSleep
				.findViewById(R.id.sit_data1_id);
		sit_data2_id = (TextView) detailsSleep
				.findViewById(R.id.sit_data2_id);
		sit_data3_id = (TextView) detailsSleep
				.findViewById(R.id.sit_data3_id);
		sit_data4_id = (TextView) detailsSleep
				.findViewById(R.id.sit_data4_id);

		sleep_type_title_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_type_title_id);
		sport_type_title_id = (TextView) detailsSleep
				.findViewById(R.id.sport_type_title_id);
		sit_type_title_id = (TextView) detailsSleep
				.findViewById(R.id.sit_type_title_id);
		sleep_depth_time_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_depth_time_id);
		sleep_total_time_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_total_time_id);
		sleep_type_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_type_id);
		sleep_simple_time_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_simple_time_id);
		sleep_startsleep_time_id = (TextView) detailsSleep
				.findViewById(R.id.sleep_startsleep_time_id);
		sport_distance_id = (TextView) detailsSleep
				.findViewById(R.id.sport_distance_id);
		sport_totaltime_id = (TextView) detailsSleep
				.findViewById(R.id.sport_totaltime_id);
		sport_type_id = (TextView) detailsSleep
				.findViewById(R.id.sport_type_id);
		sport_walkcale_id = (TextView) detailsSleep
				.findViewById(R.id.sport_walkcale_id);
		sport_walknum_id = (TextView) detailsSleep
				.findViewById(R.id.sport_walknum_id);
		
		sit_distance_id = (TextView) detailsSleep
				.findViewById(R.id.sit_distance_id);
		sit_totaltime_id = (TextView) detailsSleep
				.findViewById(R.id.sit_totaltime_id);
		sit_type_id = (TextView) detailsSleep
			.findViewById(R.id.sit_type_id);
		sit_walkcale_id = (TextView) detailsSleep
				.findViewById(R.id.sit_walkcale_id);
		sit_walknum_id = (TextView) detailsSleep
				.findViewById(R.id.sit_walknum_id);
		webView = (WebView) detailsSleep.findViewById(R.id.webview);
		webView_sport = (WebView) detailsSleep.findViewById(R.id.webview_sport);
		webView_sit = (WebView) detailsSleep.findViewById(R.id.webview_sit);
		webview_week = (WebView) detailsSleep.findViewById(R.id.webview_week);
		webview_sport_week = (WebView) detailsSleep
				.findViewById(R.id.webview_sport_week);
		webview_sit_week = (WebView) detailsSleep
				.findViewById(R.id.webview_sit_week);
		sleep_type_content_id = (TextView) detailsSleep.findViewById(R.id.sleep_type_content_id);
		sport_type_content_id = (TextView) detailsSleep.findViewById(R.id.sport_type_content_id);
		sit_type_content_id = (TextView) detailsSleep.findViewById(R.id.sit_type_content_id);

		// Needs sun and month, which popupwindow creates during onActivityCreated before any row
		// is built.
		title_popupwindow(dateType);
	
	}
	/**
	 * Creates and registers the WeChat API object again on every share, so api is ready by the
	 * time sendReq or sendReqa sends.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
		api.registerApp(APP_ID);
	}
	/**
	 * 按日或按周前后移动当前日期
	 * @param dayNum 0为向前，其他为向后
	 */
		public void changeDate(Integer dayNum){
				if (MyStringUtils.isNotNullAndEmpty(dateType)) {
					switch (dateType) {
					case 0:
						Calendar calendar= Calendar.getInstance();
						calendar.setTime(startDate);
						Calendar calendar2= Calendar.getInstance();
						calendar2.setTime(endDate);
						//判断是否是点左边的箭头
						calendar.add(Calendar.DATE, dayNum==0?-1:1);
						startDate=calendar.getTime();
						// Day mode keeps a single-day range, so the end simply follows the start.
						endDate=startDate;
						nowMainDate=MyStringUtils.getNowTimeFormat1(startDate);
						endMainDate=MyStringUtils.getNowTimeFormat1(endDate);
						title_text.setText(nowMainDate);
						break;
					case 1:
						Calendar calendar_week=Calendar.getInstance();
						calendar_week.setTime(startDate_week);
						Calendar calendar_week2=Calendar.getInstance();
						calendar_week2.setTime(endDate_week);
						// Both ends move by the same seven days, so the range stays Monday to
						// Sunday. Example: dayNum 0 on a Monday–Sunday week gives the previous
						// Monday and Sunday.
						calendar_week.add(Calendar.DATE, dayNum==0?-7:7);
						startDate_week=calendar_week.getTime();
						calendar_week2.add(Calendar.DATE, dayNum==0?-7:7);
						endDate_week=calendar_week2.getTime();
						nowMainDate_week=MyStringUtils.getNowTimeFormat1(startDate_week);
						endMainDate_week=MyStringUtils.getNowTimeFormat1(endDate_week);
						// The title shows both ends joined by 至, each cut from its sixth character
						// on.
						title_text.setText(nowMainDate_week.substring(5,nowMainDate_week.length())+"至"+endMainDate_week.substring(5,nowMainDate_week.length()));
						break;
					default:
						break;
					}
				}
		}
	/**
	 * Sends the screenshot to WeChat with scene 0, the chat target in the WeChat SDK; sendReqa is
	 * the same except for scene 1, the timeline.
	 */
	private void sendReq(boolean ryan) {
		regToWx();
		Bitmap bmp = Util.captureScreen(getActivity());
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The 80 by 120 thumbnail is scaled from the full screenshot before that screenshot is
		// recycled, so the thumbnail keeps its own pixels.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 120, true);
		bmp.recycle();
		msg.thumbData = com.tencent.mm.sdk.platformtools.Util
				.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text";
		req.message = msg;
		req.scene = 0;
		api.sendReq(req);
	}

	/**
	 * Used by the pengyou share button and sends with scene 1. Apart from that it builds the same
	 * message as sendReq.
	 */
	private void sendReqa() {
		regToWx();
		Bitmap bmp = Util.captureScreen(getActivity());
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 120, true);
		bmp.recycle();
		msg.thumbData = com.tencent.mm.sdk.platformtools.Util
				.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text";
		req.message = msg;
		req.scene = 1;
		api.sendReq(req);
	}

	/**
	 * One dispatcher for every view registered with this listener, switching on the view id; ids
	 * without a case do nothing.
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
	
			case R.id.title_left_botton:
				((SlidingActivity) getActivity()).showMenu();
				break;
			case R.id.title_right_button1:
				((SlidingActivity) getActivity()).showSecondaryMenu(); 
				break;
			case R.id.share:
				mPopupWindowfx.showAsDropDown(bottom_rl);
				break;
			// 进入运动界面--切换
			case R.id.detailssleep_bottm_function:
				// The current kind is written under "walkenable", the key findview reads, so
				// returning to this screen restores it.
				SharedPreferences sp = getActivity().getSharedPreferences("accessToken", Context.MODE_PRIVATE);
				SharedPreferences.Editor  editor = sp.edit();
				editor.putInt("walkenable", walkenable);
				editor.commit();
				// The manager is static state owned by ColorMenuFragment, so that fragment must
				// have set it before this branch runs.
				allFragmentManager = ColorMenuFragment.allFragmentManager;
				ft = allFragmentManager.beginTransaction();
				DetailsSleepFragment detailsSleepFragment =
						(DetailsSleepFragment)allFragmentManager.findFragmentByTag("detailsSleepFragment");
				
				  if (detailsSleepFragment != null) { 
					  ft.hide(detailsSleepFragment); 
				}
				 // Static handoff: CenterListFragment reads nowDate, so it opens on the day shown
				 // here. The value is set before the new fragment is created.
				 CenterListFragment.nowDate=startDate;
				 CenterListFragment centerFragment = new CenterListFragment();
				 // The new list fragment replaces whatever is in center_frame under the tag
				 // "_centerFragment". This fragment, found by its tag, is only hidden when it is
				 // present.
				 ft.replace(R.id.center_frame, centerFragment, "_centerFragment");
				 ft.show(centerFragment); 
				sm.showContent();
				ft.commit();
				break;
			case R.id.sun://天
				// Switching to day mode keeps the existing day date, so the title and reload use
				// nowMainDate as it stands.
				dateType=0;
				title_popupwindow(dateType);
				title_text.setText(nowMainDate);
				new GetSportDataTask().execute();
				mPopupWindow.dismiss();
				break;
			case R.id.month://周
				
				// Switching to week mode reuses the week range from setWeekStartAndEnd or from
				// earlier week steps; it is not recomputed from the day date.
				dateType=1;
				title_popupwindow(dateType);
				title_text.setText(nowMainDate_week.substring(5,nowMainDate_week.length())+"至"+endMainDate_week.substring(5,nowMainDate_week.length()));
				new GetSportDataTask().execute();
				mPopupWindow.dismiss();
				break;
			// Each tab sets both the day and the week kind, so the choice carries over when the
			// day/week mode changes.
			case R.id.detailssleep_exercise_linear:
				walkenable = 1;//走路
				walkenable_week=1;
				new GetSportDataTask().execute();
				break;
			case R.id.detailssleep_sit_linear:
				walkenable = 2;//静坐
				walkenable_week=2;
				new GetSportDataTask().execute();
				break;
			case R.id.detailssleep_sleep_linear:
				walkenable = 0;//睡眠
				walkenable_week=0;
				new GetSportDataTask().execute();
				break;
			case R.id.detailssleep_date_right:
				// The end of the shown range (endDate for day, endDate_week for week) is checked
				// against the current time with MyStringUtils.getBigDate. When that returns false
				// a toast is shown; otherwise the range moves forward and the data reloads.
				if(
						dateType==0&&!MyStringUtils.getBigDate(endDate,new Date())
						||dateType==1&&!MyStringUtils.getBigDate(endDate_week,new Date()))
				{
					Util.Toast(context, "淡定，时间还没有到来");
				}else{
					changeDate(1);
					new GetSportDataTask().execute();
				}					
				break;
			case R.id.detailssleep_date_left:
				// Checks the day before the shown start (startDate, or the week's Monday) against
				// registerTime. When getBigDate returns false there is nothing earlier to show;
				// otherwise the range moves back and reloads.
				if(dateType==0&&!MyStringUtils.getBigDate(registerTime,MyStringUtils.getMoveDate(startDate, -1))
					||dateType==1&&!MyStringUtils.getBigDate(registerTime,MyStringUtils.getMoveDate(startDate_week, -1))	)
				{
					Util.Toast(context, "没有记录了");
				}else{
					changeDate(0);
					new GetSportDataTask().execute();
				}
				break;
			// Creates and registers the Weibo API on each tap. When the fragment was rebuilt, it
			// handles the activity's intent as a Weibo response, routed to onResponse, and then
			// sends the new share.
			case R.id.weibo: // 点击分享微博
			//创建微博API接口对象
			weiboApi = WeiboShareSDK.createWeiboAPI(getActivity(), WEIBO_KEY);  
			//注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中
			weiboApi.registerApp(); 
			//当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
			if(savedInstanceState != null){
				weiboApi.handleWeiboResponse(getActivity().getIntent(), this); 	
			}
			 sendMultiMessage();   
				break;
			case R.id.pengyou:
				sendReqa();
				break;
			case R.id.weixin:
				sendReq(true);
				break;
			case R.id.title_middle_textview_linear:
				// Opens the day/week chooser right under the title area that was tapped.
				mPopupWindow.showAsDropDown(v); 
				break;
			}
			
	}
	
	//处理日周
    private void title_popupwindow(int type) {
		if (type == 0) {
				sun.setBackgroundColor(getResources().getColor(R.color.login_line));
				sun.setTextColor(getResources().getColor(R.color.botton_green));
				month.setBackgroundColor(getResources().getColor(R.color.white));
				month.setTextColor(getResources().getColor(R.color.botton_green));
			
		} else if (type == 1) {
				sun.setBackgroundColor(getResources().getColor(R.color.white));
				sun.setTextColor(getResources().getColor(R.color.botton_green));
				month.setBackgroundColor(getResources().getColor(R.color.login_line));
				month.setTextColor(getResources().getColor(R.color.botton_green));
		}
	}
	/**
	 * Builds the share popup. The Weibo buttons always get listeners. The WeChat buttons get
	 * listeners and normal icons only when SystemUtil finds the WeChat package; otherwise they
	 * show the alternate icons and tapping them does nothing.
	 */
	private void popupwindowfx(){	  
	    View popupView=getActivity().getLayoutInflater().inflate(R.layout.layout_popupwindow,  null);  
	    mPopupWindowfx=new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true );  
	    mPopupWindowfx.setTouchable(true);
	    mPopupWindowfx.setOutsideTouchable(true);
	    mPopupWindowfx.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
	    
	    weibi=(TextView) popupView.findViewById(R.id.weibo);
	    weibi.setOnClickListener(this);
		weibi.setBackground(getResources().getDrawable(R.drawable.weibo));
	   
	    qq_weibo=(TextView) popupView.findViewById(R.id.qq_weibo);
		qq_weibo.setOnClickListener(this);
		
		weixin=(TextView) popupView.findViewById(R.id.weixin);
		pengyou=(TextView) popupView.findViewById(R.id.pengyou);
		boolean result = new SystemUtil(getActivity())
				.isInstallWx(WX_PACKAGE_NAME);
		if (result) {
			weixin.setBackground(getResources().getDrawable(R.drawable.weixin));
			pengyou.setBackground(getResources()
					.getDrawable(R.drawable.pengyou));
			weixin.setOnClickListener(this);
			pengyou.setOnClickListener(this);
		} else {
			weixin.setBackground(getResources()
					.getDrawable(R.drawable.weixin2));
			pengyou.setBackground(getResources().getDrawable(
					R.drawable.pengyou2));
		}
		
	}

	/**
	 * Fills the sleep panel for one day and draws its chart. Labels and the rating text start at
	 * their zero-value state and are replaced when the first entry has a type. Afterwards all tabs
	 * are reset, sleep is highlighted, and the flipper shows child 0.
	 */
	public	void showSleepFilpper(List<WalkDataBean> result) {
		webView.setVisibility(View.VISIBLE);
		webview_week.setVisibility(View.GONE);
		sleep_type_id.setText(CalneNixUtil.getSleepAlias(0).getTypeName());
		sleep_type_content_id.setText(CalneNixUtil.getSleepAlias(0).getTypeContent());
		sleep_data1_id.setText("睡眠时长");
		sleep_data2_id.setText("深睡占比");
		sleep_data3_id.setText("深度睡眠");
		sleep_data4_id.setText("浅度睡眠");
		
		// Zero series drawn when there is no typed data, with a time axis labelled only at 00:00
		// and 24:00.
		String data1 = "['00:00', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '24:00']";
		String data2 = "[0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0]";
		String data3 = "[ 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0,"
					+ "0, 0, 0, 0, 0, 0, 0]";
		
		String webContent = InitWebMap.initWebMap(webView, context,"quarter_now_report_sleep.html");
		// Entry 0 carries the day totals. It is read before the sort below, because sorting can
		// move it.
		if(result.size()>0&&MyStringUtils.isNotNullAndEmpty(result.get(0).getType())){
			WalkDataBean titleWalkDataBean =result.get(0);
			sleep_depth_time_id.setText(MainListViewAdapter
					.getConvertTime(titleWalkDataBean.getParamData2_depth_sleep()));
			sleep_total_time_id.setText(MainListViewAdapter
					.getConvertTime(titleWalkDataBean.getParamData3_total_sleep()));
			sleep_simple_time_id.setText(MainListViewAdapter
					.getConvertTime(titleWalkDataBean.getParamData1_down_sleep()));
			//睡眠百分比
			if(MyStringUtils.isNotNullAndEmpty(titleWalkDataBean.getParamData3_total_sleep())&&titleWalkDataBean.getParamData3_total_sleep()!=0){
				sleep_startsleep_time_id.setText(MyStringUtils.getDoubleDecimal((titleWalkDataBean.getParamData2_depth_sleep()*100.0)/titleWalkDataBean.getParamData3_total_sleep(), "0")+"%");
			}else{
				sleep_startsleep_time_id.setText("");
			}
			// The rating name and text come from CalneNixUtil by total sleep truncated to an int.
			sleep_type_id.setText(CalneNixUtil.getSleepAlias(titleWalkDataBean.getParamData3_total_sleep().intValue()).getTypeName());
			sleep_type_content_id.setText(CalneNixUtil.getSleepAlias(titleWalkDataBean.getParamData3_total_sleep().intValue()).getTypeContent());
			List<String> timeList =new ArrayList<String>();
			List<Integer> sleepTypeList =new ArrayList<Integer>();
			List<String> timeAreaList =new ArrayList<String>();
			List<Integer> valueAreaList =new ArrayList<Integer>();
            // WalkDataBean serves as its own Comparator. The sort reorders the list in place, and
            // that list is the adapter's.
            WalkDataBean comparator = new WalkDataBean();  
            Collections.sort(result, comparator); 
			for (WalkDataBean walkDataBean : result) {
				timeList.add("'"+walkDataBean.getTimeStr()+"'");
				// Type codes map to chart levels: "6" gives 1, "7" gives 2, any other type gives
				// 0.
				if(walkDataBean.getType().equals("6")){
					sleepTypeList.add(1);
				}else if(walkDataBean.getType().equals("7")){
					sleepTypeList.add(2);
				}else{
					sleepTypeList.add(0);
				}
				timeAreaList.add("'"+walkDataBean.getEvery_sleep_time()+"'");
			}
			// StringBuffer.append uses List.toString, giving "[a, b]". With the quotes added
			// above, that reads as a JavaScript array, for example ['22:00', '22:30'].
			data1 = new StringBuffer().append(timeList).toString();
			data2 = new StringBuffer().append(sleepTypeList).toString();
			data3 = new StringBuffer().append(timeAreaList).toString();
		}
		// InitWebMap.initWebMap supplies the page content and showCharts draws it with the three
		// arrays; the same call covers the zero-series case.
		InitWebMap.showCharts(webView,webContent,data1,data2,data3);

		// All three tabs are reset to their off look first, so only the sleep tab ends up
		// highlighted.
		Detailssleep_botton();
		// 睡眠为第一个背景
		detailssleep_sleep
				.setBackground(getResources()
						.getDrawable(
								R.drawable.detailssleep_bottom_sleep_on));
		// 字体
		detailssleep_sleep_text
				.setTextColor(getResources().getColor(R.color.botton_green));
		viewFlipper.setDisplayedChild(0);
	}
	/**
	 * Fills the sleep panel for a week from entry 0's totals and draws the week chart: TotalData
	 * is the sleep figure, ParamData3 deep sleep and ParamData2 light sleep.
	 */
	public	void showSleepFilpperWeek(List<WalkDataBean> result) {
		webView.setVisibility(View.GONE);
		webview_week.setVisibility(View.VISIBLE);
		sleep_type_id.setText(CalneNixUtil.getSleepAliasWeek(0).getTypeName());
		sleep_type_content_id.setText(CalneNixUtil.getSleepAliasWeek(0).getTypeContent());
		sleep_data1_id.setText("日均睡眠");
		sleep_data2_id.setText("深睡占比");
		sleep_data3_id.setText("日均深睡");
		sleep_data4_id.setText("日均浅睡");
		
		String data1 = "[0, 0, 0, 0, 0, 0, 0]";
		String data2 = "[0, 0, 0, 0, 0, 0, 0]";
		String data3 = "[0, 0, 0, 0, 0, 0, 0]";
		
		String webContent = InitWebMap.initWebMap(webview_week, context,"quarter_week_report_sleep.html");
		if(result.size()>0){
			WalkDataBean titleWalkDataBean =result.get(0);
			sleep_total_time_id.setText(MainListViewAdapter
					.getConvertTime(titleWalkDataBean.getTotalData()));
			//深睡占比
			if(MyStringUtils.isNotNullAndEmpty(titleWalkDataBean.getTotalData())&&titleWalkDataBean.getTotalData()!=0){
				sleep_startsleep_time_id.setText(MyStringUtils.getDoubleDecimal((titleWalkDataBean.getParamData3()*100.0)/titleWalkDataBean.getTotalData(), "0")+"%");
			}else{
				sleep_startsleep_time_id.setText("");
			}
			sleep_depth_time_id.setText(MainListViewAdapter
							.getConvertTime(titleWalkDataBean.getParamData3()));
			sleep_simple_time_id.setText(MainListViewAdapter
					.getConvertTime(titleWalkDataBean.getParamData2()));
			sleep_type_id.setText(CalneNixUtil.getSleepAliasWeek(titleWalkDataBean.getTotalData().intValue()).getTypeName());
			sleep_type_content_id.setText(CalneNixUtil.getSleepAliasWeek(titleWalkDataBean.getTotalData().intValue()).getTypeContent());
			List<String> timeList =new ArrayList<String>();
			List<Integer> sleepTotalList =new ArrayList<Integer>();
			List<String> depthSleepList =new ArrayList<String>();
			List<String> simSleepList =new ArrayList<String>();
            WalkDataBean comparator = new WalkDataBean();  
            Collections.sort(result, comparator); 
            // Counts list positions. Combined with the week's Monday, it labels each bar by its
            // place after the sort, not by any date stored in the bean.
            Integer i=0;
            String nowMainDate_week_value=nowMainDate_week;
			for (WalkDataBean walkDataBean : result) {
				timeList.add("'"+walkDataBean.getStartSleepTime()+"'-'"+walkDataBean.getEndSleepTime()+"'");
				// An empty name counts as 0. Otherwise it is parsed as a double, truncated, and
				// integer-divided by 60; for example, "450" gives 7.
				sleepTotalList.add(Double.valueOf(walkDataBean.getNameStr().equals("")?"0":walkDataBean.getNameStr()).intValue()/60);
				depthSleepList.add("'"+MainListViewAdapter
						.getConvertTime(Double.valueOf(walkDataBean.getNameStr().equals("")?"0":walkDataBean.getNameStr()))+"'");
				// Example: the third entry after sorting (i = 2) is labelled with the Wednesday of
				// the shown week.
				simSleepList.add("'"+MyStringUtils.getMoveDateStr(nowMainDate_week_value, i)+"'");
				i=i+1;
			}
			// Array order for this page: formatted durations, whole numbers, then day labels.
			data1 = new StringBuffer().append(depthSleepList).toString();
			data2 = new StringBuffer().append(sleepTotalList).toString();
			data3 = new StringBuffer().append(simSleepList).toString();
		}
		InitWebMap.showCharts(webview_week,webContent,data1,data2,data3);

		Detailssleep_botton();
		// 睡眠为第一个背景
		detailssleep_sleep
				.setBackground(getResources()
						.getDrawable(
								R.drawable.detailssleep_bottom_sleep_on));
		// 字体
		detailssleep_sleep_text
				.setTextColor(getResources().getColor(R.color.botton_green));
		viewFlipper.setDisplayedChild(0);
	}

	/**
	 * Fills the walking panel for a week from entry 0 and draws bars of daily step sums labelled
	 * Monday to Sunday by position. data1 stays the zero-filled default in this mode.
	 */
	public	void showExerciseFilpperWeek(List<WalkDataBean> result) {

		webView_sport.setVisibility(View.GONE);
		webview_sport_week.setVisibility(View.VISIBLE);
		sport_type_id.setText(CalneNixUtil.getSportAliasWeek(0).getTypeName());
		sport_type_content_id.setText(CalneNixUtil.getSportAliasWeek(0).getTypeContent());
		String data1 = "[0, 0, 0, 0, 0, 0, 0]";
		String data2 = "[0, 0, 0, 0, 0, 0, 0]";
		String data3 = "[0, 0, 0, 0, 0, 0, 0]";
		
		String webContent = InitWebMap.initWebMap(webview_sport_week, context,"quarter_week_report.html");
		sport_data1_id.setText("日均步数");
		sport_data2_id.setText("日均消耗");
		sport_data3_id.setText("日均活跃");
		sport_data4_id.setText("日均里程");
		if(result.size()>0){
			WalkDataBean titleWalkDataBean =result.get(0);
			// TotalData divided by 1000 and shown with two decimals: 8500 shows as 8.50 here and
			// 8500 in the step field below.
			sport_distance_id.setText(MyStringUtils.getDoubleDecimal(titleWalkDataBean.getTotalData()/1000.0, "0.00") + "公里");
			;
			sport_totaltime_id.setText(MainListViewAdapter
					.getConvertTime(titleWalkDataBean.getParamData1()).toString());
			sport_walkcale_id.setText(titleWalkDataBean.getParamData2().intValue()+"千卡");
			sport_walknum_id.setText(titleWalkDataBean.getTotalData().intValue()+"步");
			sport_type_id.setText(CalneNixUtil.getSportAliasWeek(titleWalkDataBean.getTotalData().intValue()).getTypeName());
			sport_type_content_id.setText(CalneNixUtil.getSportAliasWeek(titleWalkDataBean.getTotalData().intValue()).getTypeContent());
			List<Integer> walkTotalList =new ArrayList<Integer>();
			List<String> timeTotalList =new ArrayList<String>();
            WalkDataBean comparator = new WalkDataBean();  
            Collections.sort(result, comparator); 
            Integer i=0;
            String nowMainDate_week_value=nowMainDate_week;
			for (WalkDataBean walkDataBean : result) {
				// Each day's step sum is truncated to a whole number for the bar height.
				walkTotalList.add(Double.valueOf(walkDataBean.getEvery_walkorsleep_sum().doubleValue()).intValue());
				timeTotalList.add("'"+MyStringUtils.getMoveDateStr(nowMainDate_week_value, i)+"'");
				i=i+1;
			}
			data2 = new StringBuffer().append(walkTotalList).toString();
			data3 = new StringBuffer().append(timeTotalList).toString();
		}
		InitWebMap.showCharts(webview_sport_week,webContent,data1,data2,data3);
		Detailssleep_botton();
		detailssleep_exercise
		.setBackground(getResources()
				.getDrawable(
						R.drawable.detailssleep_bottom_exercise_on));

		detailssleep_exercise_text
				.setTextColor(getResources().getColor(R.color.botton_green));
		viewFlipper.setDisplayedChild(1);
	}
	/**
	 * Fills the sitting panel for a week: TotalData holds the total, ParamData2 the longest
	 * sitting, ParamData3 the average single sitting and ParamData1 the share, which is shown
	 * unchanged with a percent sign.
	 */
	public	void showSitFilpperWeek(List<WalkDataBean> result) {
		webView_sit.setVisibility(View.GONE);
		webview_sit_week.setVisibility(View.VISIBLE);
	sit_type_id.setText(CalneNixUtil.getSitAlias(0,1));
	sit_type_content_id.setText(CalneNixUtil.getSitAliasContent(0));
	String data1 = "[0, 0, 0, 0, 0, 0, 0]";
	String data2 = "[0, 0, 0, 0, 0, 0, 0]";
	String data3 = "[0, 0, 0, 0, 0, 0, 0]";
	
	String webContent = InitWebMap.initWebMap(webview_sit_week, context,"quarter_week_sit.html");
	sit_data1_id.setText("日均静坐");
	sit_data2_id.setText("静坐占比");
	sit_data3_id.setText("单次静坐");
	sit_data4_id.setText("最长静坐");
	if(result.size()>0){
		WalkDataBean titleWalkDataBean =result.get(0);
		// The three times are truncated to ints before formatting; getConvertTime takes a Double,
		// so they are widened back with + 0.0.
		Integer totalSitTime =titleWalkDataBean.getTotalData().intValue();
		Integer maxSitTime =titleWalkDataBean.getParamData2().intValue();
		Integer avgSitTime =titleWalkDataBean.getParamData3().intValue();
		Double timeRate =titleWalkDataBean.getParamData1();
		sit_walknum_id.setText(MainListViewAdapter
				.getConvertTime(Double.valueOf(totalSitTime+0.0)).toString());;
		sit_walkcale_id.setText(timeRate+"%");;
		sit_totaltime_id.setText(MainListViewAdapter
				.getConvertTime(Double.valueOf(avgSitTime+0.0)).toString());;
		sit_distance_id.setText(MainListViewAdapter
				.getConvertTime(Double.valueOf(maxSitTime+0.0)).toString());;
		sit_type_id.setText(CalneNixUtil.getSitAlias(totalSitTime,0));
		sit_type_content_id.setText(CalneNixUtil.getSitAliasContent(avgSitTime));
		
		List<Integer> walkTotalList =new ArrayList<Integer>();
		List<String> timeTotalList =new ArrayList<String>();
        WalkDataBean comparator = new WalkDataBean();  
        Collections.sort(result, comparator); 
        Integer i=0;
        String nowMainDate_week_value=nowMainDate_week;
		for (WalkDataBean walkDataBean : result) {
			// Same conversion as the week sleep chart: empty names count as 0, and the parsed
			// value is integer-divided by 60.
			walkTotalList.add(Double.valueOf(walkDataBean.getNameStr().equals("")?"0":walkDataBean.getNameStr()).intValue()/60);
			timeTotalList.add("'"+MyStringUtils.getMoveDateStr(nowMainDate_week_value, i)+"'");
			i=i+1;
		}
		data2 = new StringBuffer().append(walkTotalList).toString();
		data3 = new StringBuffer().append(timeTotalList).toString();
	}
	InitWebMap.showCharts(webview_sit_week,webContent,data1,data2,data3);
	Detailssleep_botton();
	detailssleep_sit
			.setBackground(getResources()
					.getDrawable(R.drawable.detailsleep_sit_on));

	detailssleep_sit_text
			.setTextColor(getResources().getColor(R.color.botton_green));
	viewFlipper.setDisplayedChild(2);
}

	/**
	 * Fills the walking panel for one day. Entry 0 gives ParamData3 as the distance, ParamData2 as
	 * the active time, ParamData1 as the calories and TotalData as the steps. After sorting, it
	 * draws the steps per time slot with the slot labels and ranges.
	 */
	public	void showExerciseFilpper(List<WalkDataBean> result) {

		webView_sport.setVisibility(View.VISIBLE);
		webview_sport_week.setVisibility(View.GONE);
		sport_type_id.setText(CalneNixUtil.getSportAlias(0).getTypeName());
		sport_type_content_id.setText(CalneNixUtil.getSportAlias(0).getTypeContent());
		sport_data1_id.setText("步数");
		sport_data2_id.setText("卡路里");
		sport_data3_id.setText("活动时长");
		sport_data4_id.setText("活动距离");
		String webContent = InitWebMap.initWebMap(webView_sport, context,"quarter_now_report.html");
		String data1 = "[0, 0, 0, 0, 0, 0, 0]";
		String data2 = "[0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0]";
		String data3 = "[0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0, 0,"
				+ "0, 0, 0, 0, 0, 0]";
		// Needs a first entry with a type. A missing type, including the blank bean that
		// onPostExecute adds to an empty result, leads to the zero chart below.
		if (result.size() > 0&&MyStringUtils.isNotNullAndEmpty(result.get(0).getType())) {
				WalkDataBean titleWalkDataBean =result.get(0);
			sport_distance_id.setText(MyStringUtils.getDoubleDecimal(titleWalkDataBean.getParamData3(), "0.00") + "公里");
			;
			sport_totaltime_id.setText(MainListViewAdapter
					.getConvertTime(titleWalkDataBean.getParamData2()).toString());
			sport_walkcale_id.setText(titleWalkDataBean.getParamData1().intValue()+"千卡");
			sport_walknum_id.setText(titleWalkDataBean.getTotalData().intValue()+"步");
			sport_type_id.setText(CalneNixUtil.getSportAlias(titleWalkDataBean.getTotalData().intValue()).getTypeName());
			sport_type_content_id.setText(CalneNixUtil.getSportAlias(titleWalkDataBean.getTotalData().intValue()).getTypeContent());
			List<String> timeList =new ArrayList<String>();
			List<Integer> valueList =new ArrayList<Integer>();
			List<String> walkList =new ArrayList<String>();
			List<Integer> walkTotalList =new ArrayList<Integer>();
			List<String> timeAreaList =new ArrayList<String>();
            WalkDataBean comparator = new WalkDataBean();  
            Collections.sort(result, comparator); 
			for (WalkDataBean walkDataBean : result) {
				timeList.add("'"+walkDataBean.getTimeStr()+"'");
				// Each slot's step sum becomes an integer string in the chart's value array.
				walkList.add(String.valueOf(walkDataBean.getEvery_walkorsleep_sum().intValue()));
				timeAreaList.add("'"+walkDataBean.getEvery_sleep_time()+"'");
			}
			data1 = new StringBuffer().append(timeList).toString();
			data2 = new StringBuffer().append(walkList).toString();
			data3 = new StringBuffer().append(timeAreaList).toString();
			InitWebMap.showCharts(webView_sport,webContent,data1,data2,data3);
		}else{
			InitWebMap.showCharts(webView_sport,webContent,data1,data2,data3);
		}
		// 一部分
		Detailssleep_botton();
		detailssleep_exercise
				.setBackground(getResources()
						.getDrawable(
								R.drawable.detailssleep_bottom_exercise_on));
		// 字体
		detailssleep_exercise_text
				.setTextColor(getResources().getColor(R.color.botton_green));
		viewFlipper.setDisplayedChild(1);
	}
	
	/**
	 * Fills the sitting panel for one day. The times in the entries are turned into 48 half-hour
	 * slots, each marked as sitting or not, and the panel shows the total, the share of the day,
	 * the average, the longest sitting and a rating.
	 */
	public	void showSitFilpper(List<WalkDataBean> result) {
		webView_sit.setVisibility(View.VISIBLE);
		webview_sit_week.setVisibility(View.GONE);
		sit_type_id.setText(CalneNixUtil.getSitAlias(0,0));
		sit_type_content_id.setText(CalneNixUtil.getSitAliasContent(0));
		sit_data1_id.setText("静坐时长");
		sit_data2_id.setText("静坐占比");
		sit_data3_id.setText("单次静坐");
		sit_data4_id.setText("最长静坐");
		String webContent = InitWebMap.initWebMap(webView_sit, context,"quarter_now_report_sit.html");
		String data1 = "[0, 0, 0, 0, 0, 0, 0]";
		String data2 = "[0, 0, 0, 0, 0, 0, 0]";
		String data3 = "[0, 0, 0, 0, 0, 0, 0]";
		if (result.size() > 0&&MyStringUtils.isNotNullAndEmpty(result.get(0).getType())) {
			WalkDataBean titleWalkDataBean =result.get(0);
			Integer totalSitTime =titleWalkDataBean.getTotalSitTime();
			
            WalkDataBean comparator = new WalkDataBean();  
            Collections.sort(result, comparator); 
			Integer maxSitTime =0;
			// Integer division over all entries. Example: 300 minutes over 4 entries gives 75,
			// even when some entries have no sitting time.
			Integer avgSitTime =totalSitTime/result.size();
			Integer countAvg=0;
            Set<Integer> walkSet = new HashSet<Integer>();  
			for (WalkDataBean walkDataBean : result) {
				if(walkDataBean.getOnceSitTime()!=0){
					countAvg=countAvg+1;
				}
						// 以30分钟为一格，标记静坐覆盖的时间段
						walkSet.add(walkDataBean.getIndex());
						// An entry at index i with a sitting time of t marks slots i through i +
						// t/30 − 1, and always slot i itself. Example: index 10 with t = 95 gives
						// t/30 = 3 and marks slots 10, 11 and 12.
						for (int i = walkDataBean.getIndex()+1; i < walkDataBean.getIndex()+walkDataBean.getOnceSitTime()/30; i++) {
							walkSet.add(i);
						}
					
				if(maxSitTime<walkDataBean.getOnceSitTime()){
					maxSitTime=walkDataBean.getOnceSitTime();
				}
			}
			
			List<String> timeList =new ArrayList<String>();
			List<String> timeArrayList =new ArrayList<String>();
			List<Integer> boolSitList =new ArrayList<Integer>();
			// 48 half-hour slots cover the day. Only the first and last get axis labels, each
			// slot's range is built with getTrueTime, and a marked slot draws at height 5.
			for (int i = 0; i < 48; i++) {
				if(i==0){
					timeList.add("'00:00'");
				}else if(i==47){
					timeList.add("'24:00'");
				}else{
					timeList.add("''");
				}
				timeArrayList.add("'"+BluetoothConvertDataUtil.getTrueTime(i*30)+"-"+BluetoothConvertDataUtil.getTrueTime((i+1)*30)+"'");
				if(walkSet.contains(i))
				{
					boolSitList.add(5);
				}else{
					boolSitList.add(0);
				}
			}
			sit_walknum_id.setText(MainListViewAdapter
					.getConvertTime(Double.valueOf(totalSitTime+0.0)).toString());;
			// Share of a 1440-minute day with one decimal. Example: 300 minutes gives 30000 /
			// 1440.0 = 20.83, shown as 20.8%.
			sit_walkcale_id.setText(MyStringUtils.getDoubleDecimal(totalSitTime*100/1440.0, "0.0")+"%");;
			sit_totaltime_id.setText(MainListViewAdapter
					.getConvertTime(Double.valueOf(avgSitTime+0.0)).toString());;
			sit_distance_id.setText(MainListViewAdapter
					.getConvertTime(Double.valueOf(maxSitTime+0.0)).toString());;
			sit_type_id.setText(CalneNixUtil.getSitAlias(totalSitTime,0));
			sit_type_content_id.setText(CalneNixUtil.getSitAliasContent(avgSitTime));
		
			InitWebMap.showCharts(webView_sit,webContent,new StringBuffer().append(timeList).toString(),new StringBuffer().append(boolSitList).toString(),new StringBuffer().append(timeArrayList).toString());
		}else{
			InitWebMap.showCharts(webView_sit,webContent,data1,data2,data3);
		}
		// 一部分
		Detailssleep_botton();
		detailssleep_sit
				.setBackground(getResources()
						.getDrawable(
								R.drawable.detailsleep_sit_on));
		// 字体
		detailssleep_sit_text
				.setTextColor(getResources().getColor(R.color.botton_green));
		viewFlipper.setDisplayedChild(2);
	}
	/**
	 * 下面统一处理
	 */
	public	void Detailssleep_botton() {
		detailssleep_exercise
				.setBackground(getResources()
						.getDrawable(
								R.drawable.detailssleep_bottom_exercise_off));
		detailssleep_exercise_text.setTextColor(getResources().getColor(
				R.color.body_color));

		detailssleep_sleep
				.setBackground(getResources()
						.getDrawable(
								R.drawable.detailssleep_bottom_sleep_off));
		detailssleep_sleep_text.setTextColor(getResources().getColor(
				R.color.body_color));

		detailssleep_sit
				.setBackground(getResources()
						.getDrawable(
								R.drawable.detailsleep_sit_off));
		detailssleep_sit_text.setTextColor(getResources().getColor(
				R.color.body_color));
	}
	/**
	 * 拉刷新
	 */
	public void setPullFreshView() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				//4.3系统支持蓝牙
				if (Build.VERSION.SDK_INT >= 18 && getActivity().getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					// The label is the current date and time in abbreviated form and is set before
					// the Bluetooth check, so it changes even when the sync goes no further.
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// 检测是否打开蓝牙
					boolOpenBluetooth=new BluetoothDoneUtil().boolOpenBluetoothFunc(getActivity());
					if(!boolOpenBluetooth){
						openBluetoothDialog();
					}else{
						Map<String, String> parmaMap = new HashMap<String, String>();
			 	        parmaMap.put("language", "CN");
			 	        parmaMap.put("version",Util.getAppVersionName(getActivity()));
			 	        parmaMap.put("accessToken", Util.getToken(getActivity()));
						new Protocol(getActivity(), "http://api.example/app-web/device/listbinddevice", parmaMap, DetailsSleepFragment.this);
					}
				} else {
					Util.ToastTime(context, getResources().getString(R.string.Not_System_Support_Comment));
				}
			}
		});
	}
	/**
	 * Result of the latest Bluetooth check, refreshed on every pull before it is read.
	 */
	private Boolean boolOpenBluetooth=false;
	/**
	 * Both buttons end the refresh animation. Confirm asks BluetoothDoneUtil to turn Bluetooth on,
	 * but nothing here resumes the device lookup, so the user has to pull again.
	 */
	private void openBluetoothDialog(){
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("应用程序正在请求许可开启蓝牙，是否允许？");
		ibuilder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				new BluetoothDoneUtil().openBluetoothFunc(getActivity());
				dialog.dismiss();
			}
		});
		ibuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		});
		ibuilder.create().show();
	}
	
	/**
	 * Shown when no bound device is known. Confirm opens BindingBluetoothActivity and finishes the
	 * host activity; cancel just ends the refresh animation.
	 */
	private void blindDeviceDialog(){
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("还未绑定刷刷手环");
		ibuilder.setPositiveButton(R.string.now_blind_ring, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				//blind手环
				Intent intent = new Intent(getActivity(),BindingBluetoothActivity.class);
				 startActivity(intent);
				 dialog.dismiss();
		         getActivity().finish();
			}
		});
		ibuilder.setNegativeButton(R.string.no_ring, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		});
		ibuilder.create().show();
	}
	/**
	 * Acts only on the bound-device answer; answers for other URLs are ignored. With several
	 * devices, the last one in the array supplies the address and serial. A missing "devices" key
	 * clears the address, which leads to the binding dialog. An empty answer skips parsing and
	 * keeps the address already held from preferences.
	 */
	@Override
	public void getMessage(String infomation, String url) {
			try {
				if (url.equals("http://api.example/app-web/device/listbinddevice")) {
					if (MyStringUtils.isNotNullAndEmpty(infomation)) {
					JSONObject jsonobject = new JSONObject(infomation);
					JSONArray deviceArray = null;
					try {
						deviceArray = (JSONArray) jsonobject.get("devices");
					} catch (Exception e) {
					}
					if (deviceArray != null) {
						for (int i = 0; i < deviceArray.length(); i++) {
							JSONObject adJsonObject = deviceArray.getJSONObject(i);
							blindDeviceId = adJsonObject.getString("deviceAddress");
							deviceSerial = adJsonObject.getString("deviceSerial");
						}
					} else {
						blindDeviceId = null;
					}
				}
					//检测bingdingdevice
					if(!MyStringUtils.isNotNullAndEmpty(blindDeviceId)){
						blindDeviceDialog();
					}else{
						// With a device known, the address and serial are saved under the
						// "accessToken" preferences before ConnectBluetoothActivity starts, and
						// the host activity is finished.
						mPullRefreshListView.onRefreshComplete();
						//绑定连接界面
						Intent intent = new Intent(getActivity(),ConnectBluetoothActivity.class);
						SharedPreferences sp = getActivity().getSharedPreferences("accessToken", Context.MODE_PRIVATE);
						SharedPreferences.Editor  editor = sp.edit();
						editor.putString("blindDeviceId", blindDeviceId);
						editor.putString("deviceSerial", deviceSerial);
						editor.commit();
						startActivity(intent);
						getActivity().finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
	/**
	 * Page tracking starts here and ends in onPause, so each visible period of this fragment is
	 * reported as one page view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面(仅有Fragment的Activity中的Fragment里才需要这句)
	    MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( this.getClass().getSimpleName()); // 保证 onPageEnd 在onPause 之前调用
	    MobclickAgent.onPause(getActivity());
		
	}
	/**
	 * 适配器
	 * 
	 */
	public class HealthAndSportAdapter extends BaseAdapter {

		private Context context;
		private List<WalkDataBean> list = null;
		private PullToRefreshListView mPullRefreshListView;
		private LayoutInflater layoutInflater;

		public HealthAndSportAdapter(Context context,
				PullToRefreshListView mPullRefreshListView) {
			this.context = context;
			LayoutInflater layoutInflater;
			this.layoutInflater = LayoutInflater.from(context);
			this.mPullRefreshListView = mPullRefreshListView;
		}

		/**
		 * Stores the caller's list itself, so the in-place sorts in the show* methods also reorder
		 * the list this adapter holds.
		 */
		public void setData(List<WalkDataBean> list) {
			this.list = list;
		}

		/**
		 * Creates the list on first use. Any exception, such as a null argument, is swallowed and
		 * leaves the list as it was.
		 */
		public void addData(List<WalkDataBean> list) {
			try {
				if (this.list == null) {
					this.list = new ArrayList<WalkDataBean>();
				}
				this.list.addAll(list);
			} catch (Exception e) {
			}
		}

		/**
		 * Appends one blank bean. With a null list the exception is swallowed and nothing is
		 * added.
		 */
		public void addOne() {
			try {
				WalkDataBean articleBean = new WalkDataBean();
				list.add(articleBean);
			} catch (Exception e) {
			}
		}

		public void clearList() {
			list = null;
		}

		@Override
		public int getCount() {
			// Fixed at one row regardless of the list size; the data is read only inside that row.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only position 0 builds a view. It binds the row's widgets first, then chooses a show*
		 * method by dateType and then by kind. Any exception is logged and the row, possibly half
		 * filled, is still returned.
		 */
		public View showList(int position) {
			View view = null;
			if (position == 0) {
				try {
					view = layoutInflater.inflate(
							R.layout.detailssleepactivity, null);

					findItemView(view);
					if(dateType==0){//天
						if (walkenable == 1) {//走路
							showExerciseFilpper(list);
						} else if(walkenable == 0) {//睡眠
							showSleepFilpper(list);
						}else if(walkenable == 2) {//静坐
							showSitFilpper(list);
						}
					}
					else if(dateType==1){//周
						if (walkenable_week == 1) {//走路
							showExerciseFilpperWeek(list);
						} else if(walkenable == 0) {//睡眠
							showSleepFilpperWeek(list);
						}else if(walkenable == 2) {//静坐
							showSitFilpperWeek(list);
						}
					}
					
				} catch (Exception e) {
					Log.e("function:", "MyListViewAdapter-----》", e);
				}
			}
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and parent and returns a newly built row every time.
			return showList(position);
		}

	}

	/**
	 * Set from the stored registration date in onCreateView and used as the earliest date the left
	 * arrow may reach.
	 */
	private Date registerTime;

	/**
	 * Loads the data for the current mode and kind off the main thread, then gives it to the
	 * adapter. Day mode reads data for nowMainDate through BluetoothConvertDataUtil, under one key
	 * per kind. Week mode posts the converted week range, language, token and app version to one
	 * of three statistics calls and parses the reply with TaskJsonUtil.
	 */
	public class GetSportDataTask extends
			AsyncTask<String, String, List<WalkDataBean>> {

		@Override
		protected List<WalkDataBean> doInBackground(String... params) {

			// Returned as is when the kind matches no branch or an exception is logged, so
			// onPostExecute always gets a list rather than null.
			List<WalkDataBean> articleBeans0 = new ArrayList<WalkDataBean>();

			try {
				if(dateType==0){//天
					if (walkenable == 1) {// 走路
						articleBeans0 = BluetoothConvertDataUtil
								.fromJsonFromSDKDataConvertWalkList(getActivity(), nowMainDate,
										"walkDataBeanMap_SPORT",progressBar);
					} else if (walkenable == 0) {// 睡眠
						articleBeans0 = BluetoothConvertDataUtil
								.fromJsonFromSDKDataConvertWalkList(getActivity(), nowMainDate,
										"walkDataBeanMap_SLEEP",progressBar);
					} else if (walkenable == 2) {// 静坐
						articleBeans0 = BluetoothConvertDataUtil
								.fromJsonFromSDKDataConvertWalkList(getActivity(), nowMainDate,
										"walkDataBeanMap_SIT",progressBar);
					}
				}else if (dateType==1){//周判断
					Map<String, String> parmaMap = new HashMap<String, String>();
					parmaMap.put("startDate", MyStringUtils.getDate1FormatDate2(nowMainDate_week));
					parmaMap.put("endDate", MyStringUtils.getDate1FormatDate2(endMainDate_week));
					parmaMap.put("language", "CN");
					parmaMap.put("accessToken", Util.getToken(context));
					parmaMap.put("version", Util.getAppVersionName(context));
					String result = null;
	
					// Week mode picks the call by walkenable_week, which the tabs keep equal to
					// walkenable.
					if (walkenable_week == 1) {// 走路
						result = Caller.dPosta("http://api.example/app-web/statistics/weeksportstatistics", parmaMap);
						articleBeans0 = TaskJsonUtil.getWeekSportDataListFromJson(result);
					} else if (walkenable_week == 0) {// 睡眠
		
						result = Caller.dPosta("http://api.example/app-web/statistics/weeksleepstatistics", parmaMap);
						articleBeans0 = TaskJsonUtil.getWeekSleepDataListFromJson(result);
					} else if (walkenable_week == 2) {// 静坐
		
						result = Caller.dPosta("http://api.example/app-web/statistics/weeksitstatistics", parmaMap);
						articleBeans0 = TaskJsonUtil.getWeekSitDataListFromJson(result);
					}
				}
			} catch (Exception e) {
				Log.e("error", "error", e);
			}
			return articleBeans0;
		}

		/**
		 * An empty result gets one blank WalkDataBean. The adapter is then set again and notified,
		 * so the single row is rebuilt with the new list, and any running refresh animation is
		 * ended.
		 */
		@Override
		protected void onPostExecute(List<WalkDataBean> result) {

			try {
				ListView actualListView = mPullRefreshListView
						.getRefreshableView();
				if (result.size() == 0) {
					result.add(new WalkDataBean());
				}
				adapter.setData(result);
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} catch (Exception e) {
				System.out.println(e);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 画运动睡眠
	 */
	class PanelBar extends View {
		private Paint PaintText = null;
		final int colors[] = { R.color.red, R.color.white, R.color.green,
				R.color.yellow, R.color.blue };// 颜色_原生
		final float arrPer[] = { 20, 30, 10, 40, 80, 100 };// 角度
		private final int arrNum[] = { 1, 4, 3, 2, 8, 8 };// 画布数组
		private Paint arrPaintArc[];
		private int ScrHeight;
		private int ScrWidth;

		public PanelBar(Context context) {
			super(context);
			// BlurMaskFilter is not drawn under hardware acceleration, so this view uses a
			// software layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			ScrHeight = dm.heightPixels;
			ScrWidth = dm.widthPixels;

			BlurMaskFilter PaintBGBlur = new BlurMaskFilter(1,
					BlurMaskFilter.Blur.INNER);// 模糊和强度
			// Five paints, one for each entry in colors. Each entry is a resource id, resolved to
			// an actual colour through getColor.
			arrPaintArc = new Paint[5];

			Resources res = this.getResources();

			for (int i = 0; i < 5; i++) {
				arrPaintArc[i] = new Paint();
				arrPaintArc[i].setColor(res.getColor(colors[i]));
				arrPaintArc[i].setStyle(Paint.Style.FILL); // 设置填充
				arrPaintArc[i].setStrokeWidth(4);
				arrPaintArc[i].setMaskFilter(PaintBGBlur);// 设置滤镜
			}
			PaintText = new Paint();
			PaintText.setTextSize(30); // 设置字号
			PaintText.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

}

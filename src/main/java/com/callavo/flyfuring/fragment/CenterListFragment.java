/*
 * Drives the app's main daily page: a pull-to-refresh list of the day's activity data, a title
 * that names the day, a share popup and an optional ad icon. onCreateView builds the views and
 * starts GetMainDataTask for the current date and type, then asks for ads. Pulling the list checks
 * the network, Bluetooth LE support and whether Bluetooth is on, then requests the bound-device
 * list. Both server replies come back through getMessage, keyed by the request URL, and lead to
 * the connect screen, a bind prompt or an unbind prompt. Several static fields (date, title view,
 * list view, sliding menu) are shared with other classes, and onCreateView must run before
 * onActivityCreated because the refresh listener is attached to the list view it creates.
 */
package com.callavo.flyfuring.fragment;

import cn.quatevia.user.WebViewActivity_;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.BindingBluetoothActivity;
import cn.quatevia.activity.ConnectBluetoothActivity;
import cn.quatevia.activity.LeftTaskDetailActivity;
import cn.quatevia.activity.SlidingActivity;
import cn.quatevia.activity.WebviewPostActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.adapter.MainListViewAdapter;
import com.calnenix.baiduwallet.util.GifView;
import com.callavo.flyfuring.model.WalkDataBean;
import com.callavo.flyfuring.network.GetMainDataTask;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.network.Protocol.CallBack;
import com.callavo.flyfuring.object.SystemUtil;
import cn.quatevia.MainApp;
import com.callavo.flyfuring.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for its own views and popup, as Protocol callback for both network
 * requests, and as the WeChat event handler passed to handleIntent.
 */
public class CenterListFragment extends ListFragment implements
		OnClickListener, CallBack, IWXAPIEventHandler {

	private FragmentTransaction ft;
	private FragmentManager allFragmentManager;
	private WebViewForImage main_ad_icon;

	private GifView gf1;
	private PopupWindow mPopupWindow;

	private Context context;

	/**
	 * Date the page is showing; the first query, the title, the share date and the date saved for
	 * the sleep details all derive from it.
	 */
	public static Date nowDate = new Date();
	/**
	 * Static so that the static showTitle can write to it; it is only set once onCreateView has
	 * run.
	 */
	public static TextView title_middle_textview;
	public static SlidingMenu sm;

	TextView showLeft;
	TextView title_right_button;
	private static final String TAG = "MainActivity";
	private TextView weibi; // 新浪微博
	private TextView qq_weibo; // 腾讯微博
	private TextView weixin; // 微信
	private TextView pengyou;

	private TextView finish;
	private ProgressBar progressBar;
	/**
	 * Static list view; dialogs and callbacks call onRefreshComplete on it to release the pull
	 * header.
	 */
	public static PullToRefreshListView mPullRefreshListView;
	private TextView share;
	private TextView share_line;
	public static TextView detailssleep;
	private MainListViewAdapter adapter;
	/**
	 * Sent as the second argument of the first GetMainDataTask query, after the date string.
	 */
	public static String selectTypeValue = "0";
	/**
	 * When another screen sets this, the next onCreateView runs initRegister once and clears it,
	 * so the device check is not repeated on later view rebuilds.
	 */
	public static boolean firstRegisterBool = false;// 第一次注册数据
	private Dialog dialog;
	private Boolean boolOpenBluetooth = false;
	/**
	 * Starts as the stored id from preferences and is overwritten by each device-list reply; an id
	 * longer than 20 characters is handled as a device bound by an iOS phone.
	 */
	private String blindDeviceId = null;
	private String deviceSerial = null;

	private static final String APP_ID = "YOUR_WX_APP_ID"; // 微信
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	String NO_BUTTON = null;
	public int i = 0;
	private IWXAPI api;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Defaults to an empty string, so the check below never sees null from this read.
		blindDeviceId = getActivity()
				.getSharedPreferences("accessToken", Context.MODE_APPEND)
				.getString("blindDeviceId", "");

		// A stored id longer than 20 characters triggers the iOS-binding prompt before the page is
		// even built.
		if (MyStringUtils.isNotNullAndEmpty(blindDeviceId) && blindDeviceId.length() > 20) {
			this.blindDeviceDialogIos();

		}

		View mView = inflater.inflate(R.layout.mainpage, null);
		progressBar = (ProgressBar) mView.findViewById(R.id.progressBar3);

		ImageView view = (ImageView) mView.findViewById(R.id.boss);

		// Decodes the background with ALPHA_8 and the purgeable and input-shareable flags to keep
		// the bitmap's memory small.
		Options opt = new Options();
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = getResources().openRawResource(R.drawable.backgroundnew);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
		view.setImageBitmap(bmp);

		showLeft = (TextView) mView.findViewById(R.id.showLeft);
		showLeft.setLayoutParams(new LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.title_left_width),
				getResources().getDimensionPixelSize(R.dimen.title_left_height)));
		showLeft.setBackgroundResource(R.drawable.title_details_left);
		showLeft.setOnClickListener(this);

		title_right_button = (TextView) mView.findViewById(R.id.title_right_button);

		title_right_button.setOnClickListener(this);

		title_middle_textview = (TextView) mView.findViewById(R.id.title_middle_textview);
		showTitle(MyStringUtils.getNowTimeFormat1(nowDate));

		// Requires a non-null container; this context is used later by the refresh listener and
		// the sleep-details click.
		context = container.getContext();

		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.books_listView_main);

		// The adapter is handed the shared title, list view and progress bar along with an empty
		// string.
		adapter = new MainListViewAdapter(getActivity(), "", title_middle_textview,
				mPullRefreshListView, progressBar);

		// Only pulling down from the top of the list starts a refresh.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setReleaseLabel("放开检测同步...");
		mPullRefreshListView.setPullLabel("正在准备同步...");
		// Query arguments for the first load: the shown date formatted, then the selected type.
		String[] test = { MyStringUtils.getNowTimeFormat1(nowDate), selectTypeValue };

		// Shown before the task starts.
		progressBar.setVisibility(View.VISIBLE);

		new GetMainDataTask(adapter, mPullRefreshListView, getActivity().getBaseContext(),
				progressBar).execute(test);

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setAdapter(adapter);

		popupwindow();

		// handleIntent gets this fragment as handler so onReq and onResp receive WeChat callbacks;
		// registration follows right after.
		api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, false);
		api.handleIntent(getActivity().getIntent(), this);
		regToWx();

		share = (TextView) mView.findViewById(R.id.share);
		share.setOnClickListener(this);
		share_line = (TextView) mView.findViewById(R.id.share_line);

		detailssleep = (TextView) mView.findViewById(R.id.detailssleep);
		detailssleep.setOnClickListener(this);
		if (firstRegisterBool) {
			initRegister();
			firstRegisterBool = false;
		}

		// The ad icon stays hidden until a reply carrying a position "1" ad makes getMessage show
		// it.
		main_ad_icon = (WebViewForImage) mView.findViewById(R.id.main_ad_icon);
		main_ad_icon.setVisibility(View.GONE);
		loadAdToLeft();
		return mView;
	}

	/**
	 * Posts only the access token; the reply reaches getMessage with the ad endpoint string as its
	 * method.
	 */
	public void loadAdToLeft() {
		Map<String, String> parmaMap = new HashMap<String, String>();
		parmaMap.put("accessToken", Util.getToken(getActivity()));
		new Protocol(getActivity(), "http://api.fitband.example/band-web/adv/missionCenter", parmaMap, this);
	}

	/**
	 * Same checks as a pull refresh but without the last-updated label: needs API 18 or higher and
	 * the Bluetooth LE feature, asks to turn Bluetooth on if it is off, and otherwise requests the
	 * bound-device list.
	 */
	public void initRegister() {
		if (Build.VERSION.SDK_INT >= 18 && getActivity().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

			this.boolOpenBluetooth = new BluetoothDoneUtil()
					.boolOpenBluetoothFunc(getActivity());

			if (!this.boolOpenBluetooth) {

				openBluetoothDialog(); // 打开蓝牙对话框提示

			} else {

				// 请求网络数据获取绑定设备
				Map<String, String> parmaMap = new HashMap<String, String>();
				parmaMap.put("language", "CN");
				parmaMap.put("version", Util.getAppVersionName(getActivity()));
				parmaMap.put("accessToken", Util.getToken(getActivity()));
				new Protocol(getActivity(), "http://api.fitband.example/band-web/device/listbinddevice",
						parmaMap, this);
			}
		} else {
			Util.ToastTime(getActivity(),
					getResources().getString(R.string.Not_System_Support_Comment));
		}
	}

	@SuppressWarnings("deprecation")
	private void regToWx() {
		// 将该app注册到微信
		api.registerApp(APP_ID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Network is checked first; each failure branch posts to the main looper to toast,
				// end the refresh and refresh the adapter, so the pull header does not stay open.
				if (Util.netState(context)) {
					if (Build.VERSION.SDK_INT >= 18
							&& getActivity().getPackageManager()
							.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						// The last-updated label shows the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(context.getApplicationContext(),
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

						boolOpenBluetooth = new BluetoothDoneUtil()
								.boolOpenBluetoothFunc(getActivity());

						if (!boolOpenBluetooth) {

							openBluetoothDialog(); // 打开蓝牙对话框提示

						} else {

							// 请求网络数据获取绑定设备
							Map<String, String> parmaMap = new HashMap<String, String>();
							parmaMap.put("language", "CN");
							parmaMap.put("version", Util.getAppVersionName(getActivity()));
							parmaMap.put("accessToken", Util.getToken(getActivity()));
							// Uses the outer instance because inside the anonymous listener this
							// is the listener itself.
							new Protocol(getActivity(),
									"http://api.fitband.example/band-web/device/listbinddevice", parmaMap,
									CenterListFragment.this);
						}
					} else {
						new Handler(context.getMainLooper()).post(new Runnable() {
							public void run() {
								Util.ToastTime(getActivity(),
										getResources().getString(
												R.string.Not_System_Support_Comment));
								mPullRefreshListView.onRefreshComplete();
								adapter.notifyDataSetChanged();
							}
						});
					}

				} else {
					new Handler(context.getMainLooper()).post(new Runnable() {
						public void run() {
							Util.ToastTime(getActivity(), "网络连接不可用，请稍后重试");
							mPullRefreshListView.onRefreshComplete();
							adapter.notifyDataSetChanged();
						}
					});

				}

			}
		});
	}

	/**
	 * 定义一个方法，计算总共睡了多少时间
	 */
	public Integer sleeptime(List<WalkDataBean> list, String type, String type1) {
		// Sums getNameStr parsed as a double and cut to an int, for entries whose type equals
		// either given type; the loop starts at index 1, so entry 0 is never counted. Example:
		// types a, a, b, c with values 9, 3.9, 2, 4 and types a and c give 3 + 4 = 7. A nameStr
		// that is not numeric throws NumberFormatException, and a null type throws
		// NullPointerException.
		Integer sleepSum = 0;//声明总时间用来接收
		for (int i = 1; i < list.size(); i++) {//遍历集合
			if (list.get(i).getType().equals(type) || list.get(i).getType().equals(type1)) {
				sleepSum += Double.valueOf(list.get(i).getNameStr()).intValue();
			}
		}
		return sleepSum;
	}

	@SuppressLint("NewApi")
	private void openBluetoothDialog() {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
		ibuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.ToastTime(getActivity(), "正在打开蓝牙...");
				mPullRefreshListView.onRefreshComplete();
				new BluetoothDoneUtil().openBluetoothFunc(getActivity());

				Util.ToastTime(getActivity(), "蓝牙打开成功.请重新下拉同步");
				dialog.dismiss();
			}
		});

		ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		});

		CustomDialog dialog = ibuilder.create();
		// Tapping outside cannot close the prompt, so it normally ends through a button that also
		// releases the refresh header.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shown when no usable device id came back; confirm sets comeType to "1" in the accessToken
	 * preferences before opening the binding screen.
	 */
	private void blindDeviceDialog() {

		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("还未绑定刷刷手环");
		ibuilder.setPositiveButton(R.string.now_blind_ring, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				getActivity().getSharedPreferences("accessToken", getActivity().MODE_PRIVATE)
						.edit().putString("comeType", "1").commit();
				Intent intent = new Intent(getActivity(), BindingBluetoothActivity.class);
				startActivity(intent);

				dialog.dismiss();
			}
		});

		ibuilder.setNegativeButton(R.string.no_ring, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		});

		CustomDialog dialog = ibuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shown when the device appears bound to an iOS phone; confirm swaps the center frame for a
	 * new hardware-management fragment and brings the sliding menu back to its content.
	 */
	private void blindDeviceDialogIos() {

		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("哥发现你的手环已被IOS手机绑定，请先解绑后再操作");
		ibuilder.setPositiveButton(R.string.now_blind_ring_ios,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Relies on ColorMenuFragment having set its static manager and on the
						// static sm being set before the button is pressed.
						allFragmentManager = ColorMenuFragment.allFragmentManager;
						ft = allFragmentManager.beginTransaction();
						CenterListFragment centerFragment = (CenterListFragment) allFragmentManager
								.findFragmentByTag("_centerFragment");
						if (centerFragment != null) {
							ft.hide(centerFragment); // 隐藏当前
						}

						LeftHardwareManagement leftHardwareManagement = new LeftHardwareManagement();
						// replace puts a fresh instance under the hardware_fragment tag each time.
						ft.replace(R.id.center_frame, leftHardwareManagement, "hardware_fragment");
						ft.show(leftHardwareManagement);
						sm.showContent();
						ft.commit();

						mPullRefreshListView.onRefreshComplete();

						dialog.dismiss();
					}
				});

		ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		});

		CustomDialog dialog = ibuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Builds the share popup once; it is focusable and fills the width.
	 */
	private void popupwindow() {
		try {
			View popupView = getActivity().getLayoutInflater().inflate(
					R.layout.layout_popupwindow, null);

			mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);

			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// A background drawable is set so that touches outside the popup can dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

			weibi = (TextView) popupView.findViewById(R.id.weibo);
			weibi.setOnClickListener(this);
			qq_weibo = (TextView) popupView.findViewById(R.id.qq_weibo);
			qq_weibo.setOnClickListener(this);

			weixin = (TextView) popupView.findViewById(R.id.weixin);
			pengyou = (TextView) popupView.findViewById(R.id.pengyou);

			// Only when WeChat is installed do the WeChat and Moments entries get the colored icon
			// and a click listener.
			boolean result = new SystemUtil(getActivity()).isInstallWx(WX_PACKAGE_NAME);
			if (result) {
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					weixin.setBackground(getResources().getDrawable(R.drawable.weixin));
				} else {
					weixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.weixin));
				}
				weixin.setOnClickListener(this);
				pengyou.setOnClickListener(this);
			} else {
				weixin.setBackground(getResources().getDrawable(R.drawable.weixin2));
			}
		} catch (Exception e) {
		}

	}

	/*
	 * 测试数据
	 */
	private List<WalkDataBean> geneItems() {
		// Builds six sample rows whose label cycles through three activities by i % 3, then the
		// index and an hour suffix; for example i = 4 uses the second label with 4. Each row gets
		// the same fixed date and icon string.
		List<WalkDataBean> sNewsList = new ArrayList<WalkDataBean>();
		for (int i = 0; i != 6; ++i) {
			WalkDataBean news = new WalkDataBean();

			String strTest = "";
			switch (i % 3) {
			case 0:
				strTest = "跑步";
				break;

			case 1:
				strTest = "睡觉";
				break;

			case 2:
				strTest = "走路";
				break;

			case 3:
				strTest = "坐着";
				break;
			}
			news.setNameStr(strTest + i + "小时");
			news.setTimeStr("2014-07-22");
			news.setIconStr("aaaa");
			sNewsList.add(news);
		}

		return sNewsList;
	}

	@Override
	public void onClick(View v) {
		// Ids without a case here, including the Weibo, QQ and Moments popup entries, fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.title_right_button:
			((SlidingActivity) getActivity()).showSecondaryMenu();
			break;
		case R.id.share:

			// The share page receives the token and the shown date, in this other date format, as
			// its post body.
			String time = MyStringUtils.getNowTimeFormata(nowDate);

			Intent intent = new Intent(getActivity(), WebviewPostActivity.class);
			intent.putExtra("title", "分享");
			intent.putExtra("url", "http://api.fitband.example/band-web/data/dailyShare");
			intent.putExtra("postDate", "accessToken=" + Util.getToken(getActivity())
					+ "&&date=" + time);
			startActivity(intent);
			break;

		case R.id.detailssleep: // 具体睡眠详情
			// Saves the shown date and whether the adapter allows content changes as 1 or 0 before
			// switching to the sleep details.
			SharedPreferences.Editor editorDetails = context.getSharedPreferences("accessToken",
					getActivity().MODE_PRIVATE).edit();
			editorDetails.putString("nowMainDate", MyStringUtils.getNowTimeFormat1(nowDate));
			editorDetails.putInt("walkenable",
					adapter.enableChangeContent == true ? 1 : 0);
			editorDetails.commit();

			allFragmentManager = ColorMenuFragment.allFragmentManager;
			ft = allFragmentManager.beginTransaction();
			CenterListFragment centerFragment = (CenterListFragment) allFragmentManager
					.findFragmentByTag("_centerFragment");
			if (centerFragment != null) {
				ft.hide(centerFragment); // 隐藏当前
			}

			// The details fragment is found by tag and only added the first time; later clicks
			// show the existing instance.
			DetailsSleepFragment detailsSleepFragment = (DetailsSleepFragment) allFragmentManager
					.findFragmentByTag("detailsSleepFragment");

			if (detailsSleepFragment == null) {
				detailsSleepFragment = new DetailsSleepFragment();
				ft.add(R.id.center_frame, detailsSleepFragment, "detailsSleepFragment"); // 第一次为null，之后已存在
			}

			ft.show(detailsSleepFragment);
			sm.showContent();
			ft.commit();
			break;
		case R.id.weixin: // 微信
			// Sends the webpage message first, then brings WeChat to the front.
			sendReqa(false);

			api.openWXApp();
			break;
		case R.id.showLeft:
			((SlidingActivity) getActivity()).showMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * 调用微信，分享给好友
	 */
	private void shareToFriend() {
		// Opens WeChat's share activity directly by component name with a fixed text and an image
		// MIME type.
		Intent intent = new Intent();
		ComponentName comp = new ComponentName(WX_PACKAGE_NAME,
				"com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, "关注健康，刷刷未来");
		startActivity(intent);
	}

	/**
	 * 发送微信网页消息
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private void sendReqa(boolean ryan) {
		// Registers again before sending, then wraps a webpage object in a media message with a
		// title and description and sends it through the API.
		regToWx();

		// url地址
		String url = "www.baidu.com";
		// 初始化一个WXWebpageObject对象
		WXWebpageObject wxObject = new WXWebpageObject();

		// 设置它的实际的需要链接的地址
		wxObject.webpageUrl = url;
		// 初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(wxObject);
		// 设置它在微信里面显示的标题
		msg.title = "刷刷手环";

		// 设置它在微信里面显示的描述
		msg.description = "测试";

		// 创建一个 SendMessageToWX.Req 对象
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 将刚才初始化的 WXMediaMessage 对象赋值给它。
		req.message = msg;
		// 请求的标识
		req.transaction = "text";
		req.scene = 0;
		api.sendReq(req);
	}

	/**显示广告***/
	public void showAd(final Map<String, Object> map) {
		// The ad map holds the image, link and activity fields; the click target depends on
		// whether actId is present.
		final String imgurl = (String) map.get("imageUrl");
		final String s = (String) map.get("id");
		final String actId = (String) map.get("actId");
		final String title = (String) map.get("title");
		final String linkUrl = (String) map.get("linkUrl");
		main_ad_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// With an actId the click opens the task detail screen with the activity fields;
				// without one it opens the web view on linkUrl.
				if (MyStringUtils.isNotNullAndEmpty(actId)) {
					Intent intent = new Intent(getActivity(),
							LeftTaskDetailActivity.class);

					intent.putExtra("shareLogo", (String) map.get("shareLogo"));// 分享图片

					intent.putExtra("startMessage", (String) map.get("startMessage"));
					intent.putExtra("title_text", (String) map.get("actName"));
					intent.putExtra("id", (String) map.get("actId"));
					intent.putExtra("NO_BUTTON", "");
					intent.putExtra("taskDataBean", (String) map.get("actApplyDTEnd"));
					intent.putExtra("myActId", (String) map.get("myActId"));
					intent.putExtra("isActCode", (String) map.get("isActCode"));

					// Each integer extra is parsed in its own try, so a missing value or one that
					// is not a String makes the cast or parse throw and only that extra is left
					// out; "7" becomes 7.
					try {
						intent.putExtra("actRuleNum", Integer.valueOf((String) map.get("actRuleNum")));
					} catch (Exception e) {

					}

					try {
						intent.putExtra("actRuleInterval", Integer.valueOf((String) map.get("actRuleInterval")));
					} catch (Exception e) {

					}

					intent.putExtra("Endday", (String) map.get("actApplyDTEnd"));
					try {
						intent.putExtra("actRuleDay", Integer.valueOf((String) map.get("actRuleDay")));
					} catch (Exception e) {

					}
					intent.putExtra("Startday", (String) map.get("actApplyDTStart"));
					try {
						intent.putExtra("hasDay", Integer.valueOf((String) map.get("hasDay")));
					} catch (Exception e) {

					}

					startActivity(intent);

				} else {
					Intent intent = new Intent(getActivity(), WebViewActivity_.class);
					intent.putExtra("title", title);
					intent.putExtra("url", linkUrl);
					startActivity(intent);
				}
			}
		});

		// The second argument is 0F.
		main_ad_icon.setImageUrl(imgurl, 0F);

		ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Also tells the left menu fragment, found by the _LeftFragment tag, to load its ad; a
		// missing fragment makes this throw.
		ColorMenuFragment colorMenuFragment = (ColorMenuFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("_LeftFragment");
		colorMenuFragment.loadAdToLeft();
	}

	@Override
	public void getMessage(String infomation, String method) {
		// Both requests share this callback; method is the request URL, so each branch matches one
		// endpoint.
		try {
			if (method.equals("http://api.fitband.example/band-web/adv/missionCenter")) {
				Gson gson = new Gson();
				Map<String, Object> orderMap = gson.fromJson(infomation,
						new TypeToken<Map<String, Object>>() {}.getType());
				// Every ad is stored in the application's mapPosition under its position value, so
				// a later ad with the same position replaces an earlier one; position "1" is the
				// one shown here.
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) orderMap.get("ads");
				MainApp calnenixApplication = (MainApp) getActivity()
						.getApplicationContext();
				for (Map<String, Object> map : mapList) {
					calnenixApplication.mapPosition.put((String) map.get("position"), map);
				}
				Map<String, Object> mapMain = (Map<String, Object>) calnenixApplication.mapPosition.get("1");
				if (mapMain != null && mapMain.size() > 0) {
					main_ad_icon.setVisibility(View.VISIBLE);
					showAd(mapMain);
				}
			}

			if (method.equals("http://api.fitband.example/band-web/device/listbinddevice")) {
				String bindTime = null;

				// An empty reply leaves blindDeviceId as it was, whether it came from preferences
				// or an earlier reply.
				if (MyStringUtils.isNotNullAndEmpty(infomation)) {
					JSONObject jsonobject = new JSONObject(infomation);
					JSONArray adArray = null;
					// A reply without a devices array leaves adArray null, which clears the id
					// below.
					try {
						adArray = (JSONArray) jsonobject.get("devices");
					} catch (Exception e) {

					}
					if (adArray != null) {
						// With several devices the last one in the array decides the address,
						// serial and bind time.
						for (int i = 0; i < adArray.length(); i++) {
							org.json.JSONObject adJsonObject = adArray.getJSONObject(i);
							blindDeviceId = adJsonObject.getString("deviceAddress");
							deviceSerial = adJsonObject.getString("deviceSerial");

							bindTime = adJsonObject.getString("bindDt");
							if (MyStringUtils.isNotNullAndEmpty(bindTime)
									&& bindTime.length() < 10) {
								// A bind time shorter than 10 characters gets six zeros appended;
								// "1234" becomes "1234000000".
								bindTime = bindTime + "000000"; // 不足10位时补6位0
							}

						}
					} else {

						blindDeviceId = null;
					}
				}

				// The condition reduces to a non-empty id of at most 20 characters: that device is
				// saved to preferences and the connect screen opens.
				if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)
						&& (!MyStringUtils.isNotNullAndEmpty(blindDeviceId) || blindDeviceId
								.length() <= 20)) {
					mPullRefreshListView.onRefreshComplete();
					Intent intent = new Intent(getActivity(), ConnectBluetoothActivity.class);
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("accessToken",
							getActivity().MODE_PRIVATE).edit();
					editor.putString("blindDeviceId", blindDeviceId);
					editor.putString("deviceSerial", deviceSerial);
					editor.putString("FIRST_BLIND_TIME",
							MyStringUtils.getFormatDate4(bindTime));
					editor.commit();
					startActivity(intent);

				} else {
					// A long id, or an empty id while a serial is known, leads to the iOS prompt;
					// any other case asks to bind. deviceSerial is not cleared here, so a serial
					// from an earlier reply still counts.
					if (MyStringUtils.isNotNullAndEmpty(blindDeviceId) && blindDeviceId.length() > 20
							|| !MyStringUtils.isNotNullAndEmpty(blindDeviceId)
							&& MyStringUtils.isNotNullAndEmpty(deviceSerial)) {

						blindDeviceDialogIos(); // 提示ios手机绑定

					} else {
						blindDeviceDialog(); // 提示绑定
					}
				}
			}
		} catch (Exception e) {
			// Any parse or cast failure ends up here and only prints the stack trace.
			e.printStackTrace();
		}
	}

	// 根据日期判断是否今天、昨天或前天，设置标题
	public static boolean showTitle(String getNowTimeFormat1) {
		// An empty string leaves the title unchanged, and the method always returns true. The
		// yesterday and day-before labels compare DAY_OF_YEAR only, so across New Year the
		// difference is not -1 or -2 and the raw date text is shown.
		if (MyStringUtils.isNotNullAndEmpty(getNowTimeFormat1)) {
			Date theDate = MyStringUtils.getFormatDate(getNowTimeFormat1);
			Calendar theCalendar = Calendar.getInstance();
			Calendar nowCalendar = Calendar.getInstance();

			theCalendar.setTime(theDate);
			nowCalendar.setTime(new Date());
			if (theCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
					&& theCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
					&& theCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar
							.get(Calendar.DAY_OF_MONTH)) {
				title_middle_textview.setText("今天");
			} else if (theCalendar.before(nowCalendar)
					&& theCalendar.get(Calendar.DAY_OF_YEAR)
							- nowCalendar.get(Calendar.DAY_OF_YEAR) == -1) {
				title_middle_textview.setText("昨天");
			} else if (theCalendar.before(nowCalendar)
					&& theCalendar.get(Calendar.DAY_OF_YEAR)
							- nowCalendar.get(Calendar.DAY_OF_YEAR) == -2) {

				title_middle_textview.setText("前天");
			} else {

				title_middle_textview.setText(getNowTimeFormat1);
			}
		}
		return true;
	}

	// 将今天、昨天、前天或日期字符串转换为日期
	public static Date convertDateNumber(String getNowTimeFormat1) {
		// Reverses showTitle: the three day labels become now minus 0, 1 or 2 days, any other text
		// is parsed as a date, and an empty or null string returns the current moment.
		Calendar nowCalendar = Calendar.getInstance();

		if (MyStringUtils.isNotNullAndEmpty(getNowTimeFormat1)) {

			nowCalendar.setTime(new Date());
			if (getNowTimeFormat1.equals("今天")) {
				nowCalendar.setTime(new Date());
			} else if (getNowTimeFormat1.equals("昨天")) {
				nowCalendar.add(Calendar.DAY_OF_MONTH, -1);

			} else if (getNowTimeFormat1.equals("前天")) {

				nowCalendar.add(Calendar.DAY_OF_MONTH, -2);
			} else {

				return MyStringUtils.getFormatDate(getNowTimeFormat1);
			}
		}
		return nowCalendar.getTime();
	}

	/**
	 * WeChat requests and responses are received but ignored.
	 */
	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking uses the class's simple name; onPause closes the same page so start
		// and end stay paired.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}
}

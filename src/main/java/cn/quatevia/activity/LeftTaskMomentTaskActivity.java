/*
 * Shows a daily challenge screen for one task. The intent supplies the task status, id and step
 * count, then a detail request is sent. getMessage is the Protocol callback and handles each reply
 * according to its endpoint URL. The detail reply builds the list adapter, starts
 * TaskMomentDataTask for today, and unless the status is 3 turns on pull-to-refresh. A refresh
 * checks Bluetooth LE and asks for the bound devices; that reply either offers a binding dialog or
 * saves the device data and moves to ConnectBluetoothActivity. walkSum, awardStatus and myTaskId
 * are static, so every instance shares them.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.TaskMomentListViewAdapter;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.network.TaskMomentDataTask;
import com.callavo.flyfuring.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftTaskMomentTaskActivity extends Activity implements View.OnClickListener,Protocol.CallBack{
	private static final String TAG = "MainActivity";

	private Context context;//上下文
	TextView showLeft,showRight;//左上、右上
	TextView title_middle_textview;

	private LayoutInflater inflater;

	private PullToRefreshListView mPullRefreshListView;
	ListView actualListView;//实现，进行适配，加载
	private TaskMomentListViewAdapter adapter;

	private Integer completeStatus;
	
	
	/**
	 * Result of the most recent Bluetooth-on check made during a refresh.
	 */
	private Boolean boolOpenBluetooth = false;
	
	/**
	 * Set from progressLogo in the detail reply and handed to the adapter.
	 */
	private String shareLogo;       //分享时候弹出框的LOGO地址

	/**
	 * taskStatus comes from the intent and decides whether pull-to-refresh is enabled; taskId is
	 * sent as "id" in the detail request and forwarded to later screens.
	 */
	private Integer taskStatus = 1,//上一页传递的任务状态
		taskId = 0;				//任务id,默认为0,需要从之前页面传递过来
	
	public static Integer walkSum = 0;//本日步数
	public	static Integer awardStatus = 0;
	public static String myTaskId=null;

	/**
	 * Today's date, formatted by getNowTimeFormat1; it is the first parameter of
	 * TaskMomentDataTask.
	 */
	private String nowSearchDate=null;	//当前模块的当前日期
	
	//手环信息对应的数据,设备号和设备序列号
	private String blindDeviceId = null;
	/**
	 * Along with blindDeviceId, this is filled from the device list reply and saved to preferences
	 * before the connect screen opens.
	 */
	private String deviceSerial = null;
	
	/**
	 * Taken from elapsedDays in the detail reply, and reset to 0 when any detail field fails to
	 * parse.
	 */
	private Integer elapsedDays = 0;		//开始日期到当前，已经过去的天数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_fragment_task_home_momenttask);
		this.inflater = inflater;
		intiview();

	}

	public void intiview() {

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Integer.valueOf throws on a missing or non-numeric value, so the caller must pass
			// numeric "task_status" and "id" strings, as LeftTaskDetailCodeActivity does.
			taskStatus = Integer.valueOf(bundle.getString("task_status"));
			taskId = Integer.valueOf(bundle.getString("id"));
			// A missing step-count or completeStatus extra is read as "0".
			walkSum = Integer.valueOf(bundle.getString("todayWalkSum") == null ? "0" :bundle.getString("todayWalkSum"));			
			completeStatus = Integer.valueOf(bundle.getString("completeStatus") == null ? "0" :bundle.getString("completeStatus"));
		}

		SharedPreferences sp = getSharedPreferences(
				"accessToken", Context.MODE_APPEND);
		// The stored count replaces the one just read from the intent, falling back to 0 when the
		// key is absent.
		walkSum = sp.getInt("todayWalkSum",0);
		
		//标头布局及内容适配
		showLeft = (TextView) findViewById(R.id.showLeft);	//返回按钮
		LinearLayout title_left_botton = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left_botton.setOnClickListener(this);
		showRight = (TextView) findViewById(R.id.title_right_button);//分享按钮
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);//中文本
		title_middle_textview.setText("今天");
		title_middle_textview.setTextColor(getResources().getColor(R.color.white));
		//设置返回，分享图标
		showLeft.setBackgroundResource(R.drawable.back_arrows_whtie);
		showRight.setVisibility(View.VISIBLE);
		showRight.setBackgroundResource(R.drawable.task_share);
		showRight.setOnClickListener(this);
		// Used later by the adapter and by the refresh label and toasts.
		context = getBaseContext();
		//请求任务详情数据
		Date();

	}
	
	/**
	 * 获取每日挑战页面中 上方圆圈数据
	 */
	private void Date(){
		// queryDay is sent empty; getMessage's myactivitydetail branch handles the reply and
		// builds the list.
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(LeftTaskMomentTaskActivity.this));
		map.put("id", taskId+"");//任务id
		map.put("queryDay", "");//本次搜索的开始日期
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(LeftTaskMomentTaskActivity.this, "http://api.service.example/service-web/activity/myactivitydetail" , map, this);
		
	}
	
	
	//下拉刷新，打开蓝牙弹出框
	private void openBluetoothDialog() {
		// Shown when a refresh finds Bluetooth off; both buttons end the refresh spinner so the
		// list does not stay in its loading state.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
		ibuilder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.ToastTime(LeftTaskMomentTaskActivity.this,"正在打开蓝牙...");
				mPullRefreshListView.onRefreshComplete();
				BluetoothDoneUtil bluetoothDoneUtil = new BluetoothDoneUtil();
				// The success toast comes straight after this call without checking the result,
				// and the user must pull again to sync.
				bluetoothDoneUtil.openBluetoothFunc(LeftTaskMomentTaskActivity.this);
				Util.ToastTime(LeftTaskMomentTaskActivity.this,"蓝牙打开成功.请重新下拉同步");
				dialog.dismiss();
			}
		});
		ibuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		});
		CustomDialog dialog = ibuilder.create();
		// Tapping outside cannot dismiss the dialog, so one of the buttons, each of which
		// completes the refresh, must be chosen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			backToForward();
			break;
		case R.id.title_right_button://分享
				Intent intent=new Intent(LeftTaskMomentTaskActivity.this,
						WebviewPostActivity.class);
				intent.putExtra("title", "任务分享");
				// myTaskId null becomes "0" in the share URL; the token goes as the post body
				// through "postDate".
				intent.putExtra("url", "http://api.service.example/service-web/"
						+ "task/share/"+(LeftTaskMomentTaskActivity.myTaskId == null ?"0" : LeftTaskMomentTaskActivity.myTaskId));
				intent.putExtra("postDate", "accessToken="+ Util.getToken(this));
				startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		backToForward();
	}
	
	/**
	 * Both the back arrow and the back key end up here and simply close the screen.
	 */
	private void backToForward(){
		finish();
	}

	@Override
	public void getMessage(String infomation, String type) {

		try {
			// Reply to the bound-device request sent from the pull-to-refresh listener.
			if(type.equals("http://api.service.example/service-web/device/listbinddevice")) {
				String bindTime = null;
				if(MyStringUtils.isNotNullAndEmpty(infomation)) {
					JSONObject jsonobject = new JSONObject(infomation);
					JSONArray deviceArray = null; 
					try {
						// A missing "devices" key or a non-array value throws here; the throw is
						// swallowed and leaves deviceArray null, the same as having no devices.
						deviceArray = (JSONArray) jsonobject.get("devices");
					} catch(Exception e) {
						
					}
					
					if(deviceArray != null) {
						// Each device overwrites the fields, so with two devices the second one's
						// address, serial and bind time are kept.
						for (int i = 0; i < deviceArray.length(); i++) {
							JSONObject adJsonObject = deviceArray.getJSONObject(i);
							blindDeviceId = adJsonObject.getString("deviceAddress");
							deviceSerial = adJsonObject.getString("deviceSerial");
							bindTime = adJsonObject.getString("bindDt");
							// A bind time shorter than 10 characters gets six zeros appended, so
							// an 8-character value becomes 14 characters before getFormatDate4
							// formats it.
							if(MyStringUtils.isNotNullAndEmpty(bindTime) && bindTime.length() < 10) {
								bindTime+="000000";
							}
							// A device with no address or serial triggers a rebind toast, and the
							// loop goes on to the next entry.
							if(!MyStringUtils.isNotNullAndEmpty(blindDeviceId) || !MyStringUtils.isNotNullAndEmpty(deviceSerial)) {
								Util.Toast(LeftTaskMomentTaskActivity.this,"当前手环被IOS绑定，请重新绑定手环");
							}
						}
					} else {
						blindDeviceId = null;
					}
				} 
				// With no device address, the user is offered binding; otherwise the device data
				// is stored and the connect screen opens.
				if(!MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
					blindDeviceDialog();
				} else {
					mPullRefreshListView.onRefreshComplete();	//刷新成功
					Intent intent = new Intent(LeftTaskMomentTaskActivity.this,ConnectBluetoothActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("task_status", taskStatus.toString());
					bundle.putString("id", taskId.toString());
					// Extra marker passed along with the task status and id to
					// ConnectBluetoothActivity.
					bundle.putString("Task_MomentTask", "Task_MomentTask");
					intent.putExtras(bundle);
					SharedPreferences sp = getSharedPreferences("accessToken", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("blindDeviceId",blindDeviceId);
					editor.putString("deviceSerial",deviceSerial);
					editor.putString("FIRST_BLIND_TIME",MyStringUtils.getFormatDate4(bindTime));	//首次绑定时间
					editor.commit();
					startActivity(intent);
					// This screen closes once the connect screen starts.
					finish();
				}
			}

			
			//获取圆圈显示数据
			if(type.equals("http://api.service.example/service-web/activity/myactivitydetail")){
				// These defaults reach the adapter when parsing stops early. If "percentage" is
				// missing, the status and the day values read before it are kept. percentage
				// through ruleUnit keep these defaults, walkSum keeps its earlier value, and
				// elapsedDays is reset to 0.
				int successDays = 0;int ruleDay= 0;int successNum= 0;int ruleNum= 0;int taskStatus=1;int percentage = 0;String successUnit="";String ruleUnit="";
				try {
					JSONObject object = new JSONObject(infomation);
					try {
						shareLogo=object.getString("progressLogo");
						elapsedDays =Integer.valueOf(object.getString("elapsedDays"));;	   //为了使用， 对应成员变量赋值更新！！
						// remainingDays goes into successDays, and that is the value the adapter
						// receives in that position.
						successDays = Integer.valueOf(object.getString("remainingDays"));
						ruleDay= Integer.valueOf(object.getString("ruleDay"));
						taskStatus = Integer.valueOf(object.getString("completeStatus"));
						percentage = Integer.valueOf(object.getString("percentage"));
						successNum = Integer.valueOf(object.getString("successNum"));
						ruleNum = Integer.valueOf(object.getString("ruleNum"));
						successUnit = object.getString("successUnit");
						ruleUnit = object.getString("ruleUnit");
						walkSum = Integer.valueOf(object.getString("todayFoots"));	//从服务器获取的当天记数
						
					} catch (Exception e) {
						elapsedDays = 0;
					}
									
				} catch (JSONException e) {
					// Malformed JSON still builds the adapter, using every default above.
					e.printStackTrace();
				}
				// The list view is looked up only here, so mPullRefreshListView stays null until
				// the first detail reply. The dialogs that use it can only appear after a refresh,
				// which needs the listener set below.
				mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.task_home_moment_listview);
				// Only pulling down from the top starts a refresh.
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				actualListView = mPullRefreshListView.getRefreshableView();
				// 加载动态信息
				adapter = new TaskMomentListViewAdapter(context, this, taskStatus, mPullRefreshListView, 
						title_middle_textview,awardStatus,taskId,elapsedDays,successDays,ruleDay,successNum,ruleNum,successUnit,ruleUnit,percentage,shareLogo);
				actualListView.setAdapter(adapter);
				
				// Parameter order is date, task id, step count, as TaskMomentDataTask receives
				// them.
				String [] params = new String[3];
				Date date = new Date();
				nowSearchDate = MyStringUtils.getNowTimeFormat1(date);
				params[0] = nowSearchDate;
				params[1] = taskId.toString();
				params[2] = walkSum.toString();
				
				new TaskMomentDataTask(adapter,mPullRefreshListView,this).execute(params);
				
				/**
				 * 设置下拉刷新
				 */
				if(this.taskStatus != 3) {
					mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView) {
							// Needs API 18 or higher and the Bluetooth LE feature; other devices
							// just get a not-supported toast.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {    			  
								String label = DateUtils.formatDateTime(context.getApplicationContext(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
								
								// If Bluetooth is off, the dialog asks to turn it on; otherwise
								// the bound-device list is requested and its reply comes back
								// through getMessage.
								boolOpenBluetooth = new BluetoothDoneUtil().boolOpenBluetoothFunc(LeftTaskMomentTaskActivity.this);
								if(!boolOpenBluetooth) {
									openBluetoothDialog();
								} else {
									Map<String, String> parmaMap = new HashMap<String, String>();
									parmaMap.put("language", "CN");
									parmaMap.put("version", Util.getAppVersionName(LeftTaskMomentTaskActivity.this));
									parmaMap.put("accessToken", Util.getToken(LeftTaskMomentTaskActivity.this));
									new Protocol(LeftTaskMomentTaskActivity.this, "http://api.service.example/service-web/device/listbinddevice", parmaMap, LeftTaskMomentTaskActivity.this);
								}
							} else { 
								Util.ToastTime(context,getResources().getString(R.string.Not_System_Support_Comment)); 
							}
						}
				    });
				}
				}
		}catch (Exception e) {
			// Any exception in either branch, including a null type, is printed and swallowed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown when the device reply has no address. "Bind now" ends the refresh, opens
	 * BindingBluetoothActivity and closes this screen; the other button only ends the refresh.
	 */
	private void blindDeviceDialog() {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("还未绑定刷刷手环");
		ibuilder.setPositiveButton(R.string.now_blind_ring,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPullRefreshListView.onRefreshComplete();
				Intent intent = new Intent(LeftTaskMomentTaskActivity.this,BindingBluetoothActivity.class);
				startActivity(intent);
				dialog.dismiss();				
				finish();
			}				
		});
		ibuilder.setNegativeButton(R.string.no_ring,new DialogInterface.OnClickListener() {	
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
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics session follows the screen's
		// foreground time.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

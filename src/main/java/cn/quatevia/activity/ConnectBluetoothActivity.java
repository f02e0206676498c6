/*
 * Runs one sync session with a paired wristband. It finds the device, sets its clock and step
 * goal, and asks the server which days to sync. For each of those days it reads walking data and
 * then sleeping data, uploads all collected days, then reads the firmware version and asks the
 * server whether an upgrade exists. Each step starts the next from its success callback, and SDK
 * and server callbacks post to the main looper before touching views or state. syncDateMap and
 * syncDateMarkInt form a cursor over the days, putSyncDataInfoList gathers the upload, and
 * countTrySum and countError limit retries.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.Sleeping;
import cn.symenia.quinticble.Walking;
import cn.symenia.sync.DateListCallbackListener;
import cn.symenia.sync.PutDataCallbackListener;
import cn.symenia.sync.PutSyncDataInfo;
import cn.symenia.sync.SleepInfo;
import cn.symenia.sync.SyncDataDTListInfo;
import cn.symenia.sync.SyncDataFactory;
import cn.symenia.sync.exception.SyncException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.fragment.CenterListFragment;
import com.callavo.flyfuring.fragment.ColorMenuFragment;
import com.calnenix.baiduwallet.util.GifView;
import cn.quatevia.component.RoundProgressBar;
import cn.quatevia.network.API;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.calnenixUtil.CalnenixConstant;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.callavo.flyfuring.util.CustomDialog2;
import com.callavo.flyfuring.util.ExceptionToast;
import cn.quatevia.util.MyStringUtils;
import com.callavo.flyfuring.util.TaskJsonUtil;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the title and next buttons, and as the Protocol callback
 * that receives both web responses.
 */
public class ConnectBluetoothActivity extends Activity implements View.OnClickListener,
														Protocol.CallBack {
	/**
	 * Shared with QuinticBleAPISdk.resultDeviceAll, so a device found once is reused by later
	 * sessions without a new search. Every band read here goes through it, so it must be set
	 * before connectSDKSetProperty runs.
	 */
	private QuinticDevice resultDeviceAll ;
	/**
	 * Static menu assigned outside this class. updateSlidingAcivity calls showContent on it and
	 * starts SlidingActivity instead if that throws.
	 */
	public static SlidingMenu sm;
	private TextView syn_commnet_date_id,syn_commnet_num_id;
	private String lastSynchronousDate_LongDate=null,blindDeviceId=null;
	private GifView gf1;
	private static String firstBlindTime = null;
	private FragmentManager allFragmentManager;
    private FragmentTransaction ft;
	
	private RoundProgressBar task_moment_roundProgressBar1 ;
	private Integer targetWalkNum ;
	private CalnenixConstant.Gender gender=null;
	private Double height=null;
	private Float weight=null;
	private String username=null;
	/**
	 * Ten-second countdown that ticks every 500 ms. Its onFinish is empty, so it only drives the
	 * status text and never ends a stalled step by itself.
	 */
	private TimeCount time;
	
	/**
	 * Prefix shown by the countdown. errorDoing replaces it with the retry count before restarting
	 * the timer.
	 */
	private String timeText=null;
	/**
	 * Shared by every band step. Each success resets it to 0 and each failure passed to errorDoing
	 * raises it, so it counts consecutive failures of whatever step is running.
	 */
	private Integer countTrySum=0;//尝试次数，连续同一个操作不能超过3次
	private Map<String,Object> dataMap  = null;
	private String Task_MomentTask  = null;
	private Integer todayWalkSum=0;
	/**
	 * Checked inside posted callbacks so a late SDK result does not start the next step after
	 * finish.
	 */
	private boolean isActive;
	private Integer now_ring_version  = 0;//手环的固件版本，用来初始化该变量
	/**
	 * taskStatus and taskId come from the launching intent and are sent back to
	 * LeftTaskMomentTaskActivity. teamActivityId is read from preferences, and the value 1 changes
	 * how endToJumpPage leaves.
	 */
	private Integer taskStatus=0,taskId=0,walkSum=0,teamActivityId=0;
	private String deviceSerial;
	private Integer versionId=0;
	private String deviceCommonId = "";
 
	Integer countMillis = 10000;
	Boolean finishWebValue=false;
	
	
	//bluetooth----------------------------------------------
	private String nowSynchronousDate="";
	private List<byte[]> byteList = new ArrayList<byte[]>();
	float percentGlobal=0;
	private boolean boolSearchBluetooth = false;
	
	/**
	 * Number of findDevice failures so far. Two retries are allowed, and the third failure ends
	 * the session.
	 */
	Integer countError=0;
	/**
	 * Days to sync, keyed 0, 1, 2… in the order the server returned them, each formatted by
	 * Util.syncTime.
	 */
	private  Map<Integer, String> syncDateMap = new HashMap<Integer, String>();
	/**
	 * Index into syncDateMap of the day being synced. Raised after each day finishes or is
	 * skipped.
	 */
	private  Integer syncDateMarkInt = 0;
	/**
	 * One entry per collected day with a 48-slot walking record. Sent in a single upload after the
	 * last day.
	 */
	private List<PutSyncDataInfo> putSyncDataInfoList = new ArrayList<PutSyncDataInfo>();;
	//bluetooth -------------end---------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectbluetoothactivity);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Both extras are read as strings and parsed with Integer.valueOf, so a caller that passes
		// a bundle must include numeric "task_status" and "id", or onCreate throws.
		Bundle bundle=this.getIntent().getExtras();//定义一个Bundle对象
		if(bundle!=null){ //判断Bundle对象是否存在，如果存在执行两页面数据的传递
			taskStatus = Integer.valueOf(bundle.getString("task_status"));
			taskId = Integer.valueOf(bundle.getString("id"));
			Task_MomentTask = bundle.getString("Task_MomentTask");
		}

		// Builds the view and also starts the device search.
		intiview();
	}
	private void intiview(){
		// Loads user, device, body and goal values from the "accessToken" preferences. Height,
		// weight and gender default to "0.0", "0.0" and "0" when absent.
		SharedPreferences sp =this.getSharedPreferences("accessToken", MODE_APPEND);
		blindDeviceId = sp.getString("blindDeviceId","") ;			
		deviceSerial = sp.getString("deviceSerial","") ;
		username = sp.getString("username","") ;
		height =Double.valueOf( sp.getString("height","0.0") )  ;
		weight=Float.valueOf( sp.getString("weight","0.0") ) ;
		String genderStr = sp.getString("gender","0") ;
		firstBlindTime = sp.getString("FIRST_BLIND_TIME", "") ;
		targetWalkNum = sp.getInt("goalWalkNum", 10000);//10000
		versionId= sp.getInt("RING_VERSION_NOW", 0);//版本号 表现为unsigned char 范围0~255
		// The version is kept as a signed byte. Adding 256 to a negative maps it into 0..255, e.g.
		// -1 becomes 255 and -128 becomes 128.
		versionId = (versionId < 0) ? (256 + versionId) : versionId;
		deviceCommonId= sp.getString("deviceSerial","") ;
		teamActivityId = sp.getInt("BOOL_SYCN_MAKER_TEAMACTIVITY",0);//根据是否从队员活动界面跳转过来去更新队员活动界面
		// Read before the commit below overwrites it, so the label shows the previous sync time.
		// With no stored value it falls back to the current time.
		lastSynchronousDate_LongDate=sp.getString("lastSynchronousDate_LongDate",  MyStringUtils.getNowTimeFormat2(new Date()));
		LinearLayout title_left_botton = (LinearLayout)findViewById(R.id.title_left_botton);
		title_left_botton.setOnClickListener(this);
		TextView title_middle_textview = (TextView)findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("同步手环数据");
		
		// Marks this session as the latest sync as soon as the screen opens, before any band data
		// is read.
		SharedPreferences.Editor editor = getSharedPreferences("accessToken",  MODE_PRIVATE).edit();
		editor.putString("lastSynchronousDate_LongDate",  MyStringUtils.getNowTimeFormat2(new Date()));
		editor.commit();
		
		
		// Any stored gender other than "0" is treated as Woman.
		gender=genderStr.equals("0")?CalnenixConstant.Gender.Man:CalnenixConstant.Gender.Woman;
		syn_commnet_date_id = (TextView)findViewById(R.id.syn_commnet_date_id);
		syn_commnet_date_id.setText( "最近同步："+ MyStringUtils.getNowTimeFormat6(lastSynchronousDate_LongDate) );
		syn_commnet_num_id = (TextView)findViewById(R.id.syn_commnet_num_id);
		TextView botton_next = (TextView)findViewById(R.id.botton_next);
		botton_next.setOnClickListener(this);
		
		// connectFindDevice starts this timer, so it must exist before that call.
		time = new TimeCount(10000, 500);
		timeText="正在连接设备";
		
		// Set before the search so posted callbacks may proceed and the back key is held until the
		// session ends.
		isActive=true;
			boolSearchBluetooth=true;
			connectFindDevice();
		 
		
		
		// The progress bar is looked up after the search starts. Band results reach it only
		// through posts to the main looper, which run after this method returns.
		gf1=(GifView)findViewById(R.id.gif2);   
		gf1.setMovieResource(R.drawable.syno_data);   
		
		task_moment_roundProgressBar1 = (RoundProgressBar)findViewById(R.id.task_moment_roundProgressBar1);
		task_moment_roundProgressBar1.setProgress(0);
		task_moment_roundProgressBar1.setCricleColor(getResources().getColor( R.color.white) );
		task_moment_roundProgressBar1.setCricleProgressColor( getResources().getColor(R.color.syno_moment_out_process_circle) );//进度环的颜色

		
	}
	public void finish(){
		// Cleared before the real finish so any callback already queued on the main looper sees
		// the screen as closed.
		isActive=false;
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			onBackPressed();
			break;
		case R.id.botton_next:
			// Refreshes the menu's center list and closes. This skips the task-screen branch that
			// the back key uses.
			updateSlidingAcivity();
			ConnectBluetoothActivity.this.finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// While a sync is running, the back key only shows a wait message.
		if(boolSearchBluetooth){
			Util.Toast(ConnectBluetoothActivity.this, "正在同步手环，请耐心等待");
		}else{
			super.onBackPressed();
			// When launched from the moment-task screen, it returns there with task status, id and
			// todayWalkSum. Otherwise it refreshes the sliding menu.
			if(Task_MomentTask!=null&&Task_MomentTask.equals("Task_MomentTask")){
				Intent intent = new Intent(this,LeftTaskMomentTaskActivity.class);
				Bundle bundle=new Bundle(); 
				bundle.putString("task_status", taskStatus.toString());
				bundle.putString("id", taskId.toString());
				bundle.putString("todayWalkSum", todayWalkSum.toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
					updateSlidingAcivity();
			}
			ConnectBluetoothActivity.this.finish();
		}
	}
	
	@Override
	public void getMessage(String infomation, String url) {
		// Handles replies for two endpoints: the data-sync endpoint's binding result and the
		// firmware endpoint's upgrade answer. Any parse failure is only printed, leaving the
		// screen open with no further step.
		try {
			Log.e("infomation=",infomation);
			if (url.equals("http://api001.syncband.example/band-web/synchro/datasynchro")) {
				JSONObject jsonobject = new JSONObject(infomation);
				String return_code = jsonobject.getString("returnCode");
				// Success is judged by the whole response text containing "0000". return_code only
				// picks the failure message: "c009" means the user is bound to another device,
				// "c010" means the device is bound to another user, and anything else gets the
				// generic one.
				if (infomation.contains("0000")) {
					TaskJsonUtil.setListValueDB(ConnectBluetoothActivity.this, 1);
				} else {
									
					CustomDialog2.Builder ibuilder = new CustomDialog2.Builder(
							ConnectBluetoothActivity.this);
					ibuilder.setTitle("提示");	
					String alertM ="无法绑定设备";
					if("c009".equals(return_code)) {
						alertM = "用户已绑定其他设备";
					} else if("c010".equals(return_code)) {
						alertM = "该设备已被其他用户绑定";
					}
					ibuilder.setMessage( alertM);
					ibuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							updateSlidingAcivity();
							ConnectBluetoothActivity.this.finish();
						}
					});
					 ibuilder.create().show();
				}
			}
			if (url.equals("http://api001.syncband.example/band-web/param/updateFirmware")) {

				Log.e("update info:",infomation);

				
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();

				// The firmware reply is parsed as a flat string map. A non-empty "upgradeVersion"
				// opens the upgrade dialog, and otherwise the session ends at once.
				java.lang.reflect.Type stype = new TypeToken<Map<String, String>>() {
				}.getType();
				Map<String, String> mapversion = gson.fromJson(infomation, stype);
				if(MyStringUtils.isNotNullAndEmpty(mapversion.get("upgradeVersion"))){
					updateRingVersionDialog(mapversion.get("upgradeVersion"));
				}else{
					endToJumpPage();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
	}
	
    
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	/*计时器*/  
    class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 7400 ms remaining gives "正在连接设备（7）".
			syn_commnet_num_id.setText(timeText+"（"+ millisUntilFinished / 1000 + "）");
			
		}
	}
    
    /**
     * Day loop driven by syncDateMarkInt. While the index is below the map size and its day string
     * is non-empty, that day is read from the band. Otherwise collected data is uploaded. With
     * three days, indexes 0, 1 and 2 sync, then at 3 the test 3 >= 4 fails and
     * sendDataListToServer runs. An empty day string ends the loop early, and an empty map goes
     * straight to upload.
     */
    public void getDateDataByBlueBooth(){
    	if( syncDateMap.size()>0 && syncDateMap.size()>=syncDateMarkInt+1 && MyStringUtils.isNotNullAndEmpty(syncDateMap.get(syncDateMarkInt))){
    		String datenow = syncDateMap.get(syncDateMarkInt);
        	// The server's day string is reparsed into the label stored in nowSynchronousDate, and
        	// that label is turned back into the Date sent to the band.
        	nowSynchronousDate = MyStringUtils.getNowTimeFormat1( MyStringUtils.lbgetFormatDate(datenow) );
        	syn_commnet_num_id.setText("正在同步"+nowSynchronousDate+"的数据");
	        Date blindDeviceIdDate = MyStringUtils.getFormatDate(nowSynchronousDate);
			connectSDKSycnWalkData(blindDeviceIdDate);
    	}else{
    		sendDataListToServer();
    	}

    }
	
	//测试数据
	public void printData(byte[] data){
		// Logs each byte as a signed decimal with no separators between values.
		StringBuffer sb = new StringBuffer();
		for(byte databyte : data){
			sb.append(databyte);
		}
		Log.e("byte data:",sb.toString() );
	}
	


	
	//显示是否重置蓝牙-----------开始--------------------------------------------------
	private void resetBluetoothDialog() {
		// The positive button retries the same day, because syncDateMarkInt is unchanged. The
		// negative button skips to the next day. Either way the day loop continues.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(ConnectBluetoothActivity.this);
    	ibuilder.setTitle(R.string.prompt);	
    	ibuilder.setMessage("手环同步超时，重启蓝牙同步数据成功概率更大，是否重置蓝牙？");
    	ibuilder.setPositiveButton(R.string.reset_bluetooth, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDateDataByBlueBooth();
				dialog.dismiss();
			}
		});
    	ibuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				syncDateMarkInt++;
				getDateDataByBlueBooth();
				dialog.dismiss();
			}
		});
    	// Failure to show the dialog is swallowed. Touching outside cannot dismiss it, so the user
    	// must choose a button.
    	try {
    		CustomDialog dilog = ibuilder.create();
			dilog.setCanceledOnTouchOutside(false);
			dilog.show();
		} catch (Exception e) {
		}
	}
	//显示是否重置蓝牙-----------结束---------------------------------------------------
	
	private void updateRingVersionDialog(String upversionid) {
		// Both buttons end the session through endToJumpPage. Confirm first stores
		// Bool_Update_Ring = 1 in preferences.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(ConnectBluetoothActivity.this);
    	ibuilder.setTitle(R.string.prompt);	
    	ibuilder.setMessage("当前固件有最新版本"+upversionid+"可更新，是否更新？");
    	ibuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = getSharedPreferences("accessToken",  MODE_PRIVATE).edit();
				editor.putInt("Bool_Update_Ring", 1);//标记需要更新固件
				editor.commit();
		        endToJumpPage();
				dialog.dismiss();
			}
		});
    	ibuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				endToJumpPage();
				dialog.dismiss();
			}
		});
    	CustomDialog dilog = ibuilder.create();
		dilog.show();
	}
	
	
	private void onerrordialog() {
		// Final failure screen. Confirming refreshes the menu and closes this screen.
		CustomDialog2.Builder ibuilder = new CustomDialog2.Builder(ConnectBluetoothActivity.this);
    	ibuilder.setTitle("同步失败");	
    	ibuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				updateSlidingAcivity();
				ConnectBluetoothActivity.this.finish();
			}
		});
    	ibuilder.create().show();	

	}
    
    
    public void syncTimeout(){

    	// Records the timed-out day with state "2", toasts its date, then lets the user retry or
    	// skip it through resetBluetoothDialog.
    	addPutSyncDataInfo(null, null, "2");
    	Util.ToastTime(ConnectBluetoothActivity.this, "同步"+nowSynchronousDate+"数据超时");  
    	resetBluetoothDialog();
    }
    
	public void endToJumpPage(){
		// Closing step of a completed session; it always ends with finish.
		SharedPreferences.Editor editor;
		// Launched from the task screen: todayWalkSum is both saved in preferences and passed back
		// in the bundle.
		if(Task_MomentTask!=null&&Task_MomentTask.equals("Task_MomentTask")){
			Intent intent = new Intent(ConnectBluetoothActivity.this,LeftTaskMomentTaskActivity.class);
			Bundle bundle=new Bundle(); 
			bundle.putString("task_status", taskStatus.toString());
			bundle.putString("id", taskId.toString());
			bundle.putString("todayWalkSum", todayWalkSum.toString());
			editor = getSharedPreferences("accessToken",  MODE_PRIVATE).edit();
			editor.putInt("todayWalkSum",todayWalkSum);//编辑文件
			editor.commit();
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			
				// Launched from the team screen: the flag is cleared so the next session is not
				// treated the same way, and the menu is not refreshed.
				if(teamActivityId==1){
					editor = getSharedPreferences("accessToken",  MODE_PRIVATE).edit();
					editor.putInt("BOOL_SYCN_MAKER_TEAMACTIVITY",0);
					editor.commit();

				}else{
					updateSlidingAcivity();
				}
		}
		ConnectBluetoothActivity.this.finish();
	}
	
	
	public void updateSlidingAcivity() {
		// Replaces the center frame in the menu's shared fragment manager with a new
		// CenterListFragment so the list reloads, then reveals the content.
		// commitAllowingStateLoss lets the commit run even after the host saved its state. Any
		// exception, for example a null manager or sm, falls back to launching SlidingActivity.
		try {
			allFragmentManager = ColorMenuFragment.allFragmentManager;
        	ft = allFragmentManager.beginTransaction();
			
			CenterListFragment centerFragment = new CenterListFragment();
			ft.replace(R.id.center_frame, centerFragment, "centerFragment");
			ft.show(centerFragment);
			sm.showContent();
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Intent intent = new Intent(ConnectBluetoothActivity.this,SlidingActivity.class);
			startActivity(intent);
			Log.e("updateSlidingAcivity commitAllowingStateLoss", "commitAllowingStateLoss");
		}
 
	}
	
	
	
	
	
	 
	//SDK获取数据---------------------------------begin---------------------
	public void connectFindDevice(){
		// Restarted on every search attempt, so each retry shows a fresh ten-second count.
		time.start();
		// A device cached from an earlier session skips the search entirely.
		if(MyStringUtils.isNotNullAndEmpty(QuinticBleAPISdk.resultDeviceAll)){
			resultDeviceAll = QuinticBleAPISdk.resultDeviceAll;
			connectSDKSetProperty();
		}else{
			final QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(ConnectBluetoothActivity.this) ;
			 final Context activity = ConnectBluetoothActivity.this;
			// Searches by the stored device id. Both outcomes are posted to the main looper before
			// touching fields or views.
			quinticDeviceFactory.findDevice( blindDeviceId, new QuinticCallback<QuinticDevice>() {
				@Override public void onComplete(final QuinticDevice resultDevice) {
					super.onComplete(resultDevice);
					new Handler(activity.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							resultDeviceAll=resultDevice;
							// Cached so later sessions can reuse the device.
							QuinticBleAPISdk.resultDeviceAll = resultDeviceAll;
							connectSDKSetProperty();
						}
					});
				}
				@Override
				public void onError( final QuinticException ex) {
					 
					new Handler(activity.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// countError values 0 and 1 retry, so at most three searches run. The
							// third failure shows failure text and closes.
							if(countError<2){
								Log.d("connectFindDevice ex",ex.getCode()+""+ex.getMessage());
								connectFindDevice();
								countError++;
							}else{
								syn_commnet_num_id.setText("同步失败");
								updateSlidingAcivity();
								ConnectBluetoothActivity.this.finish();//手环失败直接返回吧
							}
						}
					});
				}
			});
		}

	}
	
	
	public void convertDateListToMap( List<Long> dateList){
		Integer i=0;
		// A null or empty list leaves the map empty, which sends getDateDataByBlueBooth straight
		// to upload.
		if(MyStringUtils.isNotNullAndEmpty(dateList)){
			for( Long date:dateList){
				syncDateMap.put(i,Util.syncTime(date)) ;
				i++;
			}
		}
		
	}
	public void getServerDateList(){
		// Asks the sync server which days need data. On success it fills the day map and starts
		// the day loop. On error it toasts the error code and closes.
		SyncDataFactory syncDataFactory = SyncDataFactory.getInstall("http://api002.syncband.example/ss/");
		final Activity activity = ConnectBluetoothActivity.this;
		syncDataFactory.getSyncDateList(ConnectBluetoothActivity.this, Util.getToken(ConnectBluetoothActivity.this), Util.getAppVersionName(ConnectBluetoothActivity.this), new DateListCallbackListener() {
			@Override
			public void onError(final SyncException arg0) {
				Log.e("sendDataListToServer", ""+arg0);
				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ExceptionToast.toastException(arg0.getErrorCode(), activity);
						syn_commnet_num_id.setText("同步失败");
						updateSlidingAcivity();
						ConnectBluetoothActivity.this.finish();
					}
				});
			}
			@Override
			public void onFinish(final SyncDataDTListInfo arg0) {
				new Handler(activity.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						convertDateListToMap(arg0.getDateList());
						getDateDataByBlueBooth();
					}
				});
			}
		});
	}
	
	public void sendDataListToServer(){
		SyncDataFactory syncDataFactory = SyncDataFactory.getInstall("http://api002.syncband.example/ss/");
		// Uploads every collected day in one call with the bound device id. An empty list is
		// treated as failure and the screen closes.
		if(MyStringUtils.isNotNullAndEmpty(putSyncDataInfoList)&&putSyncDataInfoList.size()>0){
			final Activity activity = ConnectBluetoothActivity.this;
			syncDataFactory.putSyncData(
					ConnectBluetoothActivity.this, Util.getToken(ConnectBluetoothActivity.this),
					Util.getAppVersionName(ConnectBluetoothActivity.this),
					blindDeviceId,putSyncDataInfoList, new PutDataCallbackListener() {
				@Override
				public void onFinish(String arg0, int statusEvent, String uidStr, String toUrl) {
					new Handler(activity.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Only the status text is posted. The firmware read below starts
							// directly from the upload callback, and its own results are posted.
							syn_commnet_num_id.setText("同步完成");//同步完成
						}
					});
					connectSdkGetVersion();
					Log.e("sendDataListToServer", arg0);
				}
				@Override
				public void onError(final SyncException arg0) {
					//同步出错的时候处理
					new Handler(activity.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ExceptionToast.toastException(arg0.getErrorCode(), activity);
							syn_commnet_num_id.setText("同步失败");
							updateSlidingAcivity();
							ConnectBluetoothActivity.this.finish();
						}
					});
					Log.e("sendDataListToServer", ""+arg0);
				}
			});
		}else{
			syn_commnet_num_id.setText("同步失败");
			updateSlidingAcivity();
			ConnectBluetoothActivity.this.finish();
		}
	}
	
	public void connectSDKSetProperty(){
		final Activity activity = ConnectBluetoothActivity.this;
		// First exchange with the found device: writes the phone's current time and the daily step
		// goal. Success cancels the countdown and asks the server for days. Failure goes to
		// errorDoing under a tag that matches its retry branch.
		resultDeviceAll.setTimeAndObjective(new Date(), targetWalkNum , new QuinticCallback<Void>() {
			@Override
			public void onComplete(Void result) {
				countTrySum=0;
				Log.d("SDK_setTimeAndObjective:","success");
				
				//可以去获取数据了
      			new Handler(activity.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

							if(isActive){
								time.cancel();
								getServerDateList();
							}
							

						}
				 });
			}
				@Override public void onProgress(int p) {
			}
				@Override public void onError(final QuinticException ex) {
				Log.d("SDK_setTimeAndObjective:EX", ""+ex.getCode());
				errorDoing(activity,ex, "connectSDKSetProperty");	
				
			}
		});
	}
	
	
	
	public void connectSdkGetVersion(){
		final Activity activity = ConnectBluetoothActivity.this;
		// Reads the firmware version once the upload succeeds. The answer is shifted into 0..255
		// as in intiview and stored as RING_VERSION_NOW. It is then posted to the firmware
		// endpoint with withData "0", and getMessage handles the reply.
		resultDeviceAll.getFirmwareVersion( new QuinticCallback<Integer>() {
				@Override
				public void onComplete(final Integer resultInt) {
					countTrySum=0;
					new Handler(activity.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

							if(isActive){
								time.cancel();
								now_ring_version = resultInt;
								SharedPreferences.Editor editor = activity.getSharedPreferences("accessToken",  MODE_PRIVATE).edit();
								now_ring_version = (now_ring_version < 0) ? (256 + now_ring_version) : now_ring_version;
								versionId = now_ring_version;
									editor.putInt("RING_VERSION_NOW",now_ring_version);//版本号 表现为unsigned char 范围0~255
								editor.commit();
								Map<String, String> parmaMap = new HashMap<String, String>();
								parmaMap.put("withData", "0");
								parmaMap.put("firmwareVersion",  ""+String.valueOf(versionId));
								parmaMap.put("accessToken", Util.getToken(ConnectBluetoothActivity.this));
								new Protocol(ConnectBluetoothActivity.this, "http://api001.syncband.example/band-web/param/updateFirmware" ,parmaMap,ConnectBluetoothActivity.this);
							}
						}
					});
				}
				@Override
				public void onProgress(int progress) {
				}
				@Override
				public void onError(final QuinticException ex) {
					Log.d("SDK_connectSdkGetVersion:EX", ""+ex.getCode());
					errorDoing(activity,ex, "connectSdkGetVersion");	
					return;
				}
		});
	}
	
	
	/**
	 * 处理各种错误
	 */
	public void errorDoing(final Context context, final QuinticException ex, final String errorType){
		// Shared retry policy; nothing happens after finish. First failure: countTrySum goes from
		// 0 to 1 and the step retries. Second: 1 to 2, retry. Third: it sees 2 and shows the
		// failure dialog. So each run allows three attempts.
		if(isActive){
			time.cancel();
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Integer exCode = ex.getCode();
					Log.e("SAMPLE_On_Error", ""+exCode);
					if(countTrySum<2){
						//超时或失败，重试
						countTrySum++;
						timeText="连接失败"+String.valueOf(countTrySum)+"次，正在重试连接";
						time.start();
						// The tag must match one of these names exactly. Otherwise the counter
						// rises and the timer restarts, but no step is retried. The walking tag
						// retries through the day loop, which reads the same day again because the
						// cursor is unchanged.
						if(errorType.equals("connectSDKSetProperty")){
							connectSDKSetProperty();
						}else if(errorType.equals("connectSdkGetVersion")){
							connectSdkGetVersion();
						}else if(errorType.equals("connectSDKSycnWalkData")){
							getDateDataByBlueBooth();
						}
					}else if(countTrySum>=2){
						syn_commnet_num_id.setText("同步失败");
						onerrordialog();
					}else{
						if(exCode==7){
							syncTimeout();
						}
					}
				}
			});
		}
	}
	//SDK获取数据---------------------------------end---------------------
	
	
	//从手环获取数据 SDK----------START-----------------------
	public void connectSDKSycnWalkData(final Date date){
		final Activity activity = ConnectBluetoothActivity.this;
		// Reads the day's walking record. Its progress fills the first half of the ring. Success
		// passes the record and the same date on to the sleep read.
		resultDeviceAll.getWalkingData( date, new QuinticCallback<Walking>() {
				@Override
				public void onComplete(final Walking resultInt) {
					super.onComplete(resultInt);
					countTrySum=0;//防止连续执行同一句代码两次成功
					new Handler(activity.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

							if(isActive){
								time.cancel();
								connectSDKSycnSleepData(date,resultInt);
							}

						}
					});
				}
				@Override
				public void onProgress(int progress) {
					super.onProgress(progress);
					showProgress(progress,0);
				}

				@Override
				public void onError(final QuinticException ex) {
					Log.d("connectSDKSycnWalkData ex", ""+ex.getCode());
					errorDoing(activity,ex, "connectSDKSycnWalkData");
					return;
				}
		});
	}
	/**
	 * Maps SDK percent into half the ring plus an offset: 0 for walking, 50 for sleep. So walking
	 * at 60% shows 30 and sleep at 60% shows 80. Integer division turns 99 into 49. Each update
	 * also cancels the countdown, since data is arriving.
	 */
	public void showProgress(int progress,int initprogress){
		new Handler(getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				time.cancel();
				task_moment_roundProgressBar1.setProgress( (progress/2) + initprogress);
				syn_commnet_num_id.setText("正在同步"+nowSynchronousDate+"的数据("+((progress/2) + initprogress)+"%)");
				Log.e("SAMPLE_On_percent", String.format("progress at %d%%...",  progress/2 +initprogress  ));
			}
		});
	}
	/**
	 * 获取睡眠数据
	 * @param walk
	 */
	public void connectSDKSycnSleepData(final Date date, final Walking walk){
		final Activity activity = ConnectBluetoothActivity.this;
		// Reads the same day's sleep segments. Success hands both walking and sleep data to
		// syncCompleteHandle. Errors use the walking tag, so a failed sleep read restarts the day
		// from its walking read.
		resultDeviceAll.getSleepingData( date, new QuinticCallback<List<Sleeping>>() {
				@Override
				public void onComplete(final List<Sleeping> resultInt) {
					super.onComplete(resultInt);
					countTrySum=0;//防止连续执行同一句代码两次成功
					new Handler(activity.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(isActive){
								time.cancel();
								syncCompleteHandle(date,walk,resultInt);
							}
						}
					});
				}
				@Override
				public void onError(final QuinticException ex) {
					Log.d("connectSDKSycnWalkData ex", ""+ex.getCode());
					errorDoing(activity,ex, "connectSDKSycnWalkData");
				}
				@Override
				public void onProgress(int progress) {
					super.onProgress(progress);
					showProgress(progress,50);
				}
		});
	}
	//从手环获取数据 SDK----------END-----------------------
	
	
	public void addPutSyncDataInfo(final Walking walk ,List<Sleeping> sleeplist,String syncState){
		//只记录含48段步数的数据
		if(walk==null||walk.getSteps()==null||walk.getSteps().length!=48){
			
		}else{
			// The entry is dated from syncDateMap at the current cursor. The cursor must still
			// point at this day, which is why callers raise it only after this call.
			PutSyncDataInfo putSyncDataInfo = new PutSyncDataInfo();
			String date = syncDateMap.get(syncDateMarkInt);
			putSyncDataInfo.setDate(date);
			putSyncDataInfo.setSyncState(syncState);
			if(MyStringUtils.isNotNullAndEmpty(walk)){
				putSyncDataInfo.setWalkSteps(walk.getSteps());
			}
			if(MyStringUtils.isNotNullAndEmpty(sleeplist)){
				List<SleepInfo> sleepInfoList = new ArrayList<SleepInfo>();
				for(Sleeping sleep: sleeplist){
					SleepInfo sleepInfo = new SleepInfo();
					sleepInfo.setEndTime(sleep.getEndTime());
					Integer level = sleep.getLevel();
					// Levels 0 and 1 are rewritten to 4096 and 4097. Other levels pass through
					// unchanged.
					if(level==0){
						level = 4096;
					}else if(level==1){
						level = 4097;
					}
					
					sleepInfo.setLevel(level);
					sleepInfo.setStartTime(sleep.getStartTime());
					sleepInfoList.add(sleepInfo);
				}
				putSyncDataInfo.setSleepList(sleepInfoList);
				
			}
			// Every entry carries the same interval constant and the device serial read from
			// preferences.
			putSyncDataInfo.setWalkInterval(API.SYNCHRO_PERIOD_TIME_NUMBER);
			putSyncDataInfo.setDeviceCode(deviceSerial);
			putSyncDataInfoList.add(putSyncDataInfo);
		}
	}

	/**
	 * 每同步完一天，记录该天数据并继续同步下一天
	 */
	public void syncCompleteHandle(final Date date, final Walking walk,final List<Sleeping> sleeplist){
	    // Both branches record the day with state "1" and move to the next day. A day with empty
	    // walking or sleep data is still passed on, and its step-slot count alone decides whether
	    // it is kept.
	    if(MyStringUtils.isNotNullAndEmpty(walk)&&!walk.isEmpty()&&MyStringUtils.isNotNullAndEmpty(sleeplist)&&sleeplist.size()>0){
	    	addPutSyncDataInfo(walk, sleeplist, "1");
	    	syncDateMarkInt++;
	    	getDateDataByBlueBooth();
	    }else{
	    	addPutSyncDataInfo(walk, sleeplist, "1");
	    	syncDateMarkInt++;
	    	getDateDataByBlueBooth();//重新获取数据
	    }
	}


}

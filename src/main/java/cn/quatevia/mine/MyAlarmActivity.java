/*
 * Shows the saved alarm list and lets the user add (up to 8), edit, toggle and delete alarms,
 * pushing each change to the bound Bluetooth device first. Every operation goes through
 * setAlarmToDevice, which locates the device and hands an AlarmDeviceCallback the alarm and its
 * operation type. Only when the device confirms the write does the callback change
 * alarmSetting.alarms, refresh the list, save the whole setting as JSON in configPref and post a
 * flat alarm JSON to the server. alarmSetting.alarms is the same list the SwipeAdapter draws.
 * editingAlarm and tmpEditingAlarm carry an edit from the editor's result to the device callback.
 */
package cn.quatevia.mine;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.adapter.SwipeAdapter;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.component.swipelistview.SwipeListView;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Alarm;
import cn.quatevia.object.AlarmSetting;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.AlarmClock;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_alarm)
public class MyAlarmActivity extends BaseActivity{
	static String TAG = MyAlarmActivity.class.getName();
	
	@ViewById(R.id.btn_edit) ImageView btnEdit;
	@ViewById(R.id.left_btn) ImageView btnLeft;
	@ViewById(R.id.left_btn_finish) TextView btnFinish;
	@ViewById(R.id.btn_add) ImageView btnAdd;
	
	@ViewById(R.id.listview) SwipeListView mListView;
	@ViewById(R.id.main_layout) LinearLayout mainPage;
	
	@ViewById(R.id.ll_no_alarm) LinearLayout llNoAlarm;
	@Pref DeviceBindPref_ deviceBindPref;
	@Pref UserPref_ userPref;
	@Pref ConfigPref_ configPref;
	
	/**
	 * Built in initListView over alarmSetting.alarms itself, so adding, removing or sorting that
	 * list followed by notifyDataSetChanged is how the screen updates.
	 */
	private SwipeAdapter mAdapter;
	private AlarmSetting alarmSetting;
	
	/**
	 * The list entry opened in the editor; its id and enabled state are reused for the edited
	 * copy, and it receives the new values once the device confirms.
	 */
	private Alarm editingAlarm = null;
	
	/**
	 * Request codes that route the editor's result to onActivityResultCreateAlarm or
	 * onActivityResultEditAlarm.
	 */
	private static final int RESULT_CREATE_ALARM = 1;
	private static final int RESULT_EDIT_ALARM = 2;
	
	/**
	 * Operation kinds carried by AlarmDeviceCallback to choose what is sent to the device and how
	 * the list changes on success.
	 */
	private static int OpTypeAdd = 1;
	private static int OpTypeEdit = 2;
	private static int OpTypeDelete = 3;
	
	@Click(R.id.left_btn)
	void onClickLeftBtn(){
		this.finish();
	}
	
	@Click(R.id.btn_add)
	void onClickAdd(){
		// The cap counts the alarms already in the list, so a new one is refused once 8 exist. Ids
		// chosen by the lowest-free-id loop therefore stay within 1 to 8.
		if(alarmSetting != null && alarmSetting.alarms != null && alarmSetting.alarms.size() >= 8 ){
			Toast.makeText(this, "暂不支持多于8个闹钟", Toast.LENGTH_SHORT).show();
			return;
		}
		
		MyEditAlarmActivity_.intent(this).startForResult(RESULT_CREATE_ALARM);
		
	}
	
	@Click(R.id.btn_edit)
	void onClickEdit(){
		if(alarmSetting != null && alarmSetting.alarms != null && mAdapter != null){
			for (Alarm alarm : alarmSetting.alarms) {
				// isEditMode is a display-only flag read by the adapter; saveSetting leaves it out
				// of the stored JSON.
				alarm.isEditMode = true;
			}
			
			mAdapter.notifyDataSetChanged();
			
			checkAlarmEmpty();
			
			//设置，显示删除按钮
			int offsetDp = Util.dipToPx(this, 75);
			// A non-zero right view width lets rows slide open to reveal the delete pane;
			// onClickLeftFinishBtn sets it back to 0.
			mListView.setRightViewWidth(offsetDp);
			
			//切换 按钮状态
			btnLeft.setVisibility(View.GONE);
			btnFinish.setVisibility(View.VISIBLE);
			
			btnAdd.setVisibility(View.GONE);
		}
	}
	
	@Click(R.id.left_btn_finish)
	void onClickLeftFinishBtn(){
		if(alarmSetting != null && alarmSetting.alarms != null && mAdapter != null){
			for (Alarm alarm : alarmSetting.alarms) {
				alarm.isEditMode = false;
			}
			
			mAdapter.notifyDataSetChanged();
			
			checkAlarmEmpty();
			
			// The open row is closed before the width drops to 0, so no row is left showing a
			// zero-width delete pane.
			mListView.hiddenRight();
			
			mListView.setRightViewWidth(0);
			
			//切换 按钮状态
			btnLeft.setVisibility(View.VISIBLE);
			btnFinish.setVisibility(View.GONE);
			
			btnAdd.setVisibility(View.VISIBLE);
		}
	}
	
	@AfterViews
	void onInit(){
		// The stored string is the one written by saveSetting. If it is missing or empty, an empty
		// setting is created. If it fails to parse, the exception is swallowed and alarmSetting
		// stays as it was.
		String alarmSettingString = configPref.alarmSetting().get();
		if(alarmSettingString != null && !alarmSettingString.isEmpty()){
			try{
				Gson gson = new Gson();
				this.alarmSetting = gson.fromJson(alarmSettingString, AlarmSetting.class);
			}catch (Exception e) {
				//异常
			}
		}else{
			if(this.alarmSetting == null){
				this.alarmSetting = new AlarmSetting();
				this.alarmSetting.alarms = new ArrayList<Alarm>();
			}
			
			if(this.alarmSetting.alarms == null){
				this.alarmSetting.alarms = new ArrayList<Alarm>();
			}
		}
		
		checkAlarmEmpty();
		
		initListView();
	}
	
	private void checkAlarmEmpty(){
		// Switches between the list and the empty-state layout and hides the edit button when
		// there is nothing to edit; called after every list change.
		if(alarmSetting.alarms == null || alarmSetting.alarms.size() <= 0){
			mListView.setVisibility(View.GONE);
			llNoAlarm.setVisibility(View.VISIBLE);
			
			//隐藏编辑按钮
			btnEdit.setVisibility(View.GONE);
		}else{
			mListView.setVisibility(View.VISIBLE);
			llNoAlarm.setVisibility(View.GONE);
			
			//显示编辑按钮
			btnEdit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts the adapter with a right view width of 0, so no delete pane shows until edit mode.
	 * The list is sorted in place by time before it is attached.
	 */
	void initListView(){
		if(this.alarmSetting == null || this.alarmSetting.alarms == null){
			return;
		}
		
		mListView.setRightViewWidth(0);
		
		//创建一个SwipeAdapter
		mAdapter = new SwipeAdapter(this, mListView.getRightViewWidth(), this.alarmSetting.alarms, new SwipeAdapter.IOnBtnClickListener() {
			
			@Override
			public void onSwitchClick(Alarm alarm, int position, boolean switchState) {
				// The switch state is applied to the list entry before the device answers. The
				// change stays in the list even if the device write fails.
				alarm.isEnabled = switchState;
				
				mAdapter.notifyDataSetChanged();
				
				//发送设备
				setAlarmToDevice(alarm, OpTypeEdit);
			}
			
			@Override
			public void onRightDeleteClick(Alarm alarm, int position) {
				mListView.hiddenRight();
				// The delete is only sent when the slot at that position holds an alarm; the entry
				// is removed from the list later, in the device callback.
				if(alarmSetting.alarms.get(position) != null){
					setAlarmToDevice(alarm, OpTypeDelete);
				}
				
			}
			
			@Override
			public void onLeftDeleteClick(Alarm alarm, int position) {
				mListView.showRight();
				
			}

			@Override
			public void onEditAlarmClick(Alarm alarm, int position) {
				//打开编辑页面
				editingAlarm = alarm;
				// A wakeUp of 0 opens the editor with wise wakeup off; any other value opens it
				// with wise wakeup on.
				MyEditAlarmActivity_.intent(MyAlarmActivity.this).time(alarm.time).label(alarm.label).period(alarm.period).vibrationMode(alarm.vibrationMode).isEditMode(true).isWiseWakeup(alarm.wakeUp == 0 ? false :true).startForResult(RESULT_EDIT_ALARM);
				
			}
			
		});
		
		//排序闹钟
		Collections.sort(this.alarmSetting.alarms, this.alarmComparator);
		//添加并且显示
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void initActivityName() {
		this.activityName = TAG;
	}
	
	@Override
    protected void setActivityBg() {
        if (BgTransitionUtil.bgDrawable != null) {
            mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }
	
	
	@OnActivityResult(RESULT_CREATE_ALARM)
	void onActivityResultCreateAlarm(int result, Intent data){
		// The new alarm is built enabled but is not put in the list here; it is added only when
		// the device confirms the write.
		if(Activity.RESULT_CANCELED != result){
			String time = data.getStringExtra(Constant.ALARM_TIME);
			String label = data.getStringExtra(Constant.ALARM_LABEL);
			String period = data.getStringExtra(Constant.ALARM_PERIOD);
			String vibrationMode = data.getStringExtra(Constant.ALARM_VIBRATION_MODE);
			int wiseWakeUp = data.getIntExtra(Constant.ALARM_WAKEUP, 0);
			
			Alarm alarm = new Alarm();
			alarm.time = time;
			alarm.label = label;
			alarm.period = period;
			alarm.vibrationMode = vibrationMode;
			alarm.isEnabled = true;
			alarm.wakeUp = wiseWakeUp;
			
			//设置id
			boolean isSame = false;
			// Picks the smallest positive id that no existing alarm uses. For example, existing
			// ids 1, 2 and 4 give 3, and an empty list gives 1.
			int id = 1;
			for(;;id++){
				isSame = false;
				for (Alarm aAlarm : this.alarmSetting.alarms) {
					if(id == aAlarm.id){
						isSame = true;
						break;
					}
				}
				
				if(!isSame){
					alarm.id = id;
					break;
				}
				
			}
			
			setAlarmToDevice(alarm, OpTypeAdd);
		}
	}
	
	/**
	 * Holds the edited values until the device confirms them, so the visible entry keeps its old
	 * values if the write fails.
	 */
	Alarm tmpEditingAlarm = null;
	
	@OnActivityResult(RESULT_EDIT_ALARM)
	void onActivityResultEditAlarm(int result, Intent data){
		if(Activity.RESULT_CANCELED != result){
			if(this.editingAlarm != null){
				// The id and enabled state come from the original entry. The time, label, period,
				// vibration mode and wakeUp come from the editor's result.
				tmpEditingAlarm = new Alarm();
				tmpEditingAlarm.id = editingAlarm.id;
				tmpEditingAlarm.isEnabled = editingAlarm.isEnabled;
				
				tmpEditingAlarm.time = data.getStringExtra(Constant.ALARM_TIME);
				tmpEditingAlarm.label = data.getStringExtra(Constant.ALARM_LABEL);
				tmpEditingAlarm.period = data.getStringExtra(Constant.ALARM_PERIOD);
				tmpEditingAlarm.vibrationMode = data.getStringExtra(Constant.ALARM_VIBRATION_MODE);
				tmpEditingAlarm.wakeUp = data.getIntExtra(Constant.ALARM_WAKEUP, 0);
			
				//需要发送请求到设备
				setAlarmToDevice(tmpEditingAlarm, OpTypeEdit);
			}
		}
	}
	
	private void saveSetting(){
		// Gson leaves out every field named isEditMode, so alarms load back out of edit mode.
		String []strKeys={"isEditMode"};
		Gson gson = new GsonBuilder().setExclusionStrategies(new SettingExclusion(strKeys)).create();
		configPref.alarmSetting().put(gson.toJson(this.alarmSetting));
	}
	
	/*
	 * 闹钟事件排序
	 */
	Comparator<Alarm> alarmComparator = new Comparator<Alarm>(){

		@Override
		public int compare(Alarm alarm1, Alarm alarm2) {
			// Compares times as strings. For zero-padded HH:mm values this is chronological order,
			// so "07:05" sorts before "21:00". An unpadded "9:00" would sort after "21:00".
			return alarm1.time.compareTo(alarm2.time);
		}
	
	};
	
	//设置闹钟到设备
	private void setAlarmToDevice(Alarm alarm, int type){
		AlarmDeviceCallback alarmDeviceCallback = new AlarmDeviceCallback(alarm, type);
		
		String addres = deviceBindPref.deviceAddress().get();
		// Without a bound device address nothing happens: no device call, no list change, no save
		// and no toast.
		if(addres == null || addres.isEmpty()){
			return;
		}
		
		BTSyncTool.findDevice(this, alarmDeviceCallback, addres, 1);
	}
	
	/**
	 * Carries one alarm and its operation kind through device lookup and the alarm write. All list
	 * and preference updates for that operation happen in its success path.
	 */
	private class AlarmDeviceCallback implements BTSyncTool.IFindDevice{
		
		private Alarm mAlarm;
		private int opType = 0;
		
		public AlarmDeviceCallback(Alarm alarm, int type){
			this.mAlarm = alarm;
			this.opType = type;
		}
		
		
		
		@Override
		public void onError() {
			// A lookup failure is only logged; the list and the preferences are left unchanged.
			Log.e(TAG, "连接设备失败");
		}

		@Override
		public void onSuccess(QuinticDevice quinticDevice) {
			
			AlarmClock alarmClock = new AlarmClock();
        	alarmClock.setEnabled(mAlarm.isEnabled);//是否启用闹钟
        	alarmClock.setClockId(mAlarm.id);//闹钟id
        	alarmClock.setClockMark(mAlarm.wakeUp);  //闹钟标记
        	alarmClock.setClockContent(mAlarm.label); //闹钟内容
        	Log.i(TAG, "闹钟" + mAlarm.label);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date date = sdf.parse(mAlarm.time);
				int currHour = date.getHours();  
		        int currMin = date.getMinutes();
		        // The time is sent as minutes since midnight. For example, "07:30" gives 7 * 60 +
		        // 30 = 450.
		        alarmClock.setAlarmMinuteOfDay(currHour * 60 + currMin);//int alarmMinuteOfDay 距当天凌晨的分钟数
            	
            	// A null, empty or one-time period sends an empty day array. Otherwise the repeat
            	// days are read from the Chinese weekday characters in the period.
            	if(null != mAlarm.period && !mAlarm.period.contains(Constant.AlARM_LABEL_ONCE) && !mAlarm.period.isEmpty()){                		                		
            		// The array is sized by the non-empty pieces between "周" markers. For example,
            		// "周一周三周五" splits into "", "一", "三", "五", which gives 3 slots.
            		String sArray[] = mAlarm.period.split("周");                		                		
            		int length = 0;
            		for(int j=0; j< sArray.length;j++){                			                			
            			if(sArray[j] != null&& !sArray[j].isEmpty()) length++;
            		}                		  
            		
            		if(length > 0){
            			int [] days = new int[length];
            			int index = 0;
            			// Days are filled Sunday-first, mapping 日 to 1 and 一 through 六 to 2
            			// through 7. So "周一周三周五" becomes [2, 4, 6].
            			if(mAlarm.period.contains("日")){
            				days[index++] = 1;
            			}
            			 
            			if(mAlarm.period.contains("一")){
        					days[index++] = 2;
        				}
        				
        				if(mAlarm.period.contains("二")){
        					days[index++] = 3;        					
        				}
        				
        				if(mAlarm.period.contains("三")){
        					days[index++] = 4;      					
        				}
        				
        				if(mAlarm.period.contains("四")){
        					days[index++] = 5;
        				}
        				
        				if(mAlarm.period.contains("五")){
        					days[index++] = 6;      					
        				}
        				
        				if(mAlarm.period.contains("六")){
        					days[index++] = 7;
        				}
        				alarmClock.setDaysOfWeek(days);  //daysOfWeek  重复日期设定  
            			
            		}
            		
                }else{
                	int [] days = new int[0];
                	alarmClock.setDaysOfWeek(days);  //daysOfWeek  重复日期设定
                }
            	
            	//支持删除，也就是设置alarmClock的属性。
            	if(opType == OpTypeDelete){
            		// A delete is written as a disabled, blank clock under the same id, with mark
            		// 0, empty content and minute 0. The repeat days computed above are kept.
            		alarmClock.setEnabled(false);//关闭闹钟
            		alarmClock.setClockId(mAlarm.id);//闹钟id
            		alarmClock.setClockMark(0);  //闹钟标记
                	alarmClock.setClockContent(""); //闹钟内容
                	alarmClock.setAlarmMinuteOfDay(0);
            	}
                
        		// Set just before the write and cleared only in onComplete, so it stays true after
        		// a device error. A time that fails to parse skips it entirely.
        		configPref.hasNewAlarmSetting().put(true);
        		
        		quinticDevice.setAlarmContentClock(alarmClock, new QuinticCallback<Void>() {

					@Override
					public void onComplete(Void result) {
						super.onComplete(result);
						
						// The list changes run in the first UI runnable and the success toast in a
						// second runnable posted after it.
						configPref.hasNewAlarmSetting().put(false);
						
						//成功，更新列表
						//保存列表
						//保存到服务器
						//更新界面
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
						if(opType == OpTypeAdd){
							// A new alarm is re-sorted into the list by time.
							alarmSetting.alarms.add(mAlarm);
						
							//排序闹钟
							Collections.sort(alarmSetting.alarms, alarmComparator);
						}else if(opType == OpTypeEdit){
						}else if(opType == OpTypeDelete){
							// The removed entry's fields are blanked before it leaves the list.
							mAlarm.isEditMode = false;
							mAlarm.label = "";
							mAlarm.period  = " ";
							mAlarm.time = "00:00";
							alarmSetting.alarms.remove(mAlarm);
						}

								if(opType == OpTypeAdd){
									//刷新
									mAdapter.notifyDataSetChanged();
									checkAlarmEmpty();
									
									
								}else if(opType == OpTypeEdit){
									// Copies the pending edit into the list entry when both
									// references are set. A switch toggle reaches this branch with
									// the entry already changed in place.
									if(editingAlarm != null && tmpEditingAlarm != null){
										editingAlarm.time = tmpEditingAlarm.time;
										editingAlarm.label = tmpEditingAlarm.label;
										editingAlarm.period = tmpEditingAlarm.period;
										editingAlarm.vibrationMode = tmpEditingAlarm.vibrationMode;
										editingAlarm.wakeUp = tmpEditingAlarm.wakeUp;
									}
									
									//refresh
									mAdapter.notifyDataSetChanged();
									
									checkAlarmEmpty();
									
								}else if(opType == OpTypeDelete){
									//refresh
									mAdapter.notifyDataSetChanged();
									checkAlarmEmpty();
								}
									
						//保存到本地
						saveSetting();
						
						// Builds {"alarm":[...]} by hand: one JSON object per alarm in the current
						// list order, separated by commas, with id, enabled state and wakeUp
						// written as strings.
						StringBuilder sbAlarm = new StringBuilder("{\"alarm\":[");
			    		for(int i = 0; i< alarmSetting.alarms.size(); i++){
			    			if(i> 0 ){
			    				sbAlarm.append(',');
			    			}
			    			
			    			Alarm alarm = alarmSetting.alarms.get(i); 
			    			JsonObject alarmJson = new JsonObject();
			    			alarmJson.addProperty(Constant.SA_CLOCK_ID, String.valueOf(alarm.id));
			    			alarmJson.addProperty(Constant.SA_CLOCK_TIME, alarm.time == null ? "" : alarm.time);
			    			alarmJson.addProperty(Constant.SA_CLOCK_NAME, alarm.label == null ? "" : alarm.label);
			    			alarmJson.addProperty(Constant.SA_CYCLE, alarm.period == null ? "" : alarm.period);
			    			alarmJson.addProperty(Constant.SA_ISOPEN, String.valueOf(alarm.isEnabled));
			    			alarmJson.addProperty(Constant.SA_WAKEUP, String.valueOf(alarm.wakeUp));
			    			String tmpJson = alarmJson.toString();
			    			
			    			sbAlarm.append(tmpJson);
			    		}
			    		sbAlarm.append("]}");
			    		
			    		// A null time, label or period is written as an empty string.
			    		String saveJson = sbAlarm.toString();
			    		// The server payload is kept in alarmSmartSetting and cleared to "" in
			    		// handleResp, so it stays stored until the server responds.
			    		configPref.isDefaultSetting().put(false);
			    		configPref.alarmSmartSetting().put(saveJson);
			    		ProtocolUtil.saveSmartAlarmSettings(MyAlarmActivity.this, new BaseMessageHandler() {
			    			@Override
			    			protected void handleResp(JSONObject resp) {
			    				Log.i(TAG, "save smart alarm setting ok");
			    				configPref.alarmSmartSetting().put("");
			    			}}, userPref.accessToken().get(), sbAlarm.toString(), Constant.SMART_ALARM_TYPE_ClOCK);
							}
						});
						
						//提示操作结果
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(opType == OpTypeAdd){
									//add
									Toast.makeText(MyAlarmActivity.this, "添加闹钟成功", Toast.LENGTH_SHORT).show();
								}else if(opType == OpTypeEdit){
									//edit
									Toast.makeText(MyAlarmActivity.this, "编辑闹钟成功", Toast.LENGTH_SHORT).show();
								}else if(opType == OpTypeDelete){
									//delete
									Toast.makeText(MyAlarmActivity.this, "删除闹钟成功", Toast.LENGTH_SHORT).show();
								}
									
							}
						});
						
					}

					@Override
					public void onError(QuinticException e) {
						// On a device error only a failure toast is shown. The list and the saved
						// settings keep their previous state.
						super.onError(e);
						
						//更新界面
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(opType == OpTypeAdd){
									//add
									Toast.makeText(MyAlarmActivity.this, "添加闹钟失败", Toast.LENGTH_SHORT).show();
								}else if(opType == OpTypeEdit){
									//edit
									Toast.makeText(MyAlarmActivity.this, "编辑闹钟失败", Toast.LENGTH_SHORT).show();
								}else if(opType == OpTypeDelete){
									//delete
									Toast.makeText(MyAlarmActivity.this, "删除闹钟失败", Toast.LENGTH_SHORT).show();
								}
									
							}
						});
					}

        			
        		});
				} catch (ParseException e) {
					// A time that does not match HH:mm stops the operation here: nothing is sent
					// to the device and no toast appears.
					e.printStackTrace();
				}
			}
	        
		}

	
	//按字段名排除不需要保存的字段
    public class SettingExclusion implements ExclusionStrategy{
        /**
         * Field names to leave out, matched by exact name against fields of any class Gson
         * serializes.
         */
        String[] keys;
     
        public SettingExclusion(String[] strKeys)
        {
            keys=strKeys;
        }
   
        @Override
        public boolean shouldSkipClass(Class<?> clazz)
        {
            return false;
        }
        
        @Override
        public boolean shouldSkipField(FieldAttributes f)
        {
            // Skips a field when its name equals any key. Classes are never skipped.
            boolean bShouldSkip=false;
            for (String str : keys) {
                if(str.equals(f.getName()))
                {
                    bShouldSkip=true;
                    break;
                }
            }
            return bShouldSkip;
        }
    }
}

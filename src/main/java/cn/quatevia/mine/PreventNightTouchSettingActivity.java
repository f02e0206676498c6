/*
 * Shows a settings screen for a night-time touch guard. onInit loads the on/off flag and the begin
 * and end times from config preferences into fields, and initUI redraws the toggle image, the time
 * rows and the hint from those fields alone. The toggle button and the two wheel dialogs only
 * change the fields and then call initUI again; each dialog returns an hour, which is stored as
 * "HH:mm" text. Save needs a bound device address, sets a pending-setting flag in config
 * preferences and then asks BTSyncTool to find the device, showing a toast on failure.
 */
package cn.quatevia.mine;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.NormalInfoItem;
import cn.quatevia.component.SSSettingBox;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.wheeldialog.DialogWheelSedentaryTime;
import cn.quatevia.wheeldialog.WheelMinIntervalAdapter;
import cn.quatevia.wheelview.adapters.AbstractWheelTextAdapter;
import cn.symenia.quinticble.QuinticDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 夜间防误触设置页面
 */
@EActivity(R.layout.activity_device_prevent_night_touch_setting)
public class PreventNightTouchSettingActivity extends BaseActivity implements NaviBarCallback {

	/**
	 * Serves as both the activity name given to the base class and the log tag.
	 */
	private static String TAG = PreventNightTouchSettingActivity.class.getName() ;

	@ViewById(R.id.main_layout)
	LinearLayout mainPage ;
	
	@ViewById(R.id.navi)
	NaviBar naviBar;

	@Pref 
	UserPref_ userPref ;

	@ViewById(R.id.device_night_touch_remind)
	SSSettingBox nightTouchSSBox;

	@ViewById(R.id.device_begin_time)
	NormalInfoItem niBeginTime ;
	@ViewById(R.id.device_end_time)
	NormalInfoItem niEndTime ;

	@ViewById(R.id.ll_night_touch_setting)
	LinearLayout llNightTouchSetting ;
	@ViewById(R.id.tv_night_touch_hint)
	TextView tvNightTouchHint ;

	private DialogWheelSedentaryTime dialogWheelSedentaryBeginTime;
	private DialogWheelSedentaryTime dialogWheelSedentaryEndTime;

	WheelMinIntervalAdapter minAdapter;

	@Pref
	ConfigPref_ configPref ;

	@Pref
	DeviceBindPref_ deviceBindPref ;

	private String nightTouchBeginTime;
	private String nightTouchEndTime;
	/**
	 * Working copy of the toggle state: false until onInit reads the preference, then flipped by
	 * each click on the toggle button.
	 */
	private boolean nightTouchRemind = false;
	/**
	 * Point sizes used by setTextviewSize: 18 for the item that matches the selected text and 14
	 * for every other item.
	 */
	private int maxTextSize = 18;
	private int minTextSize = 14;

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
	}

	@Override
	protected void initActivityName(){
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {
		if(BgTransitionUtil.bgDrawable != null){
			mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
		}
	}

	private BackKeyHandler backKeyHandler = new BackKeyHandler();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BackKeyHandler sees the key first; if it returns true the event is consumed, otherwise
		// the base activity handles it.
		if(backKeyHandler.handle(keyCode,event))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}


	@AfterViews
	void onInit(){

		naviBar.setCallback(this);

		// The fields must be filled before initUI runs, because initUI reads only these fields and
		// never the preferences.
		nightTouchBeginTime = configPref.nightTouchBeginTime().get();
		nightTouchEndTime = configPref.nightTouchEndTime().get();
		nightTouchRemind = configPref.preventNightTouch().get();
		initUI();

		// A click only flips the field and redraws; nothing is written to preferences at this
		// point.
		nightTouchSSBox.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nightTouchRemind = !nightTouchRemind;
				initUI();
			}
		});

	}

	/**
	 * When the toggle is off the time rows are hidden but their text is left as is, so the earlier
	 * times show again once it is turned back on.
	 */
	private void initUI(){
		if(nightTouchRemind){
			llNightTouchSetting.setVisibility(View.VISIBLE);
			nightTouchSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
			niBeginTime.setContent(nightTouchBeginTime);
			niEndTime.setContent(nightTouchEndTime);
		}else{
			llNightTouchSetting.setVisibility(View.GONE);
			nightTouchSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
		}

		resetTvSedentaryHint();
	}

	private void resetTvSedentaryHint() {
		tvNightTouchHint.setText(getResources().getText(R.string.device_prevent_night_touch_hint));
	}

	@Click(R.id.save)
	void save(){
		String deviceAddress = deviceBindPref.deviceAddress().get() ;
		// A null or empty address ends save here with a toast, before the pending flag is set.
		if(deviceAddress == null || deviceAddress.isEmpty()){
			Toast.makeText(this,"设置夜间防误触失败，请重试",Toast.LENGTH_SHORT).show();
			return;
		}
		// The flag is set before the lookup starts, so it stays true even if findDevice later
		// reports an error.
		configPref.hasNewNightTouchSetting().put(true);
		BTSyncTool.findDevice(this, new NightTouchDeviceCallback(), deviceAddress,1);
	}

	@Click(R.id.device_begin_time)
	void onClickBeginTime(){

		// Any dialog already open for this row is dismissed first, so at most one begin-time
		// dialog is open at a time.
		if(dialogWheelSedentaryBeginTime != null){
			dialogWheelSedentaryBeginTime.dismiss();
		}

		// The dialog starts at the current "HH:mm" text and hands the chosen hour to
		// SedentaryBeginTimeCallback.
		dialogWheelSedentaryBeginTime = new DialogWheelSedentaryTime(this,android.R.style.Theme_Translucent_NoTitleBar,nightTouchBeginTime,new SedentaryBeginTimeCallback());
		dialogWheelSedentaryBeginTime.showDialog();

	}

	@Click(R.id.device_end_time)
	void onClickEndTime(){
		if(dialogWheelSedentaryEndTime != null){
			dialogWheelSedentaryEndTime.dismiss();
		}
		dialogWheelSedentaryEndTime = new DialogWheelSedentaryTime(this,android.R.style.Theme_Translucent_NoTitleBar,nightTouchEndTime,new SedentaryEndTimeCallback());
		dialogWheelSedentaryEndTime.showDialog();
	}

	/**
	 * Resizes every view the adapter holds: a view whose text equals curriteItemText gets
	 * maxTextSize and the rest get minTextSize, so with "60分钟" selected only that label becomes
	 * 18.
	 */
	public void setTextviewSize(String curriteItemText, AbstractWheelTextAdapter adapter){
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i=0;i<size;i++){
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if(curriteItemText.equals(currentText)){
				textvew.setTextSize(maxTextSize);
			}else{
				textvew.setTextSize(minTextSize);
			}
		}
	}


	private class NightTouchDeviceCallback implements BTSyncTool.IFindDevice {

		@Override
		public void onSuccess(QuinticDevice quinticDevice) {

		}

		@Override
		public void onError() {
			// The toast is posted to the UI thread so it can be shown when the callback arrives on
			// another thread; the log call needs no such step.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PreventNightTouchSettingActivity.this,"设置防误触失败",Toast.LENGTH_SHORT).show();
				}
			});
			Log.e(TAG, "设置防误触失败");
		}
	}

	private class SedentaryEndTimeCallback implements  DialogWheelSedentaryTime.IWheelCallBack{

		@Override
		public void getWheelCallBack(int value) {
			Calendar calendar = Calendar.getInstance();
			// Only the hour and minute reach the result because the format is "HH:mm"; value is
			// the chosen hour, so 7 gives "07:00" and 22 gives "22:00".
			calendar.set(2015, 12, 12, value, 0);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			nightTouchEndTime  = sdf.format(calendar.getTime());
			initUI();
		}
	}

	private class SedentaryBeginTimeCallback implements  DialogWheelSedentaryTime.IWheelCallBack{

		@Override
		public void getWheelCallBack(int value) {
			Calendar calendar = Calendar.getInstance();
			// Same conversion as the end-time callback, but it writes the begin time instead.
			calendar.set(2015, 12, 12, value, 0);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			nightTouchBeginTime  = sdf.format(calendar.getTime());
			initUI();
		}
	}

	private class BackKeyHandler extends BackKeyHandlerSimpleImp{

		@Override
		protected boolean handleBackKey() {
			// Back closes the screen through the same path as the navigation bar's left button,
			// and returning true consumes the key.
			onLeftBtnClick();
			return true;
		}
	}


}

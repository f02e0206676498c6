/*
 * Runs one on/off setting screen for a bound Bluetooth band, either SMS reminders (flag 0) or
 * turn-wrist screen wake (flag 1). onInit sets the title, label and switch icon from ConfigPref. A
 * tap on the switch marks a pending change, then looks up the band by its stored address. The
 * matching callback writes the opposite of the stored value to the band. On success it stores the
 * new value, clears the pending mark, uploads the setting through ProtocolUtil and refreshes the
 * switch on the UI thread. Failures only show a toast, and ConfigPref keeps the old value.
 */
package cn.quatevia.mine;

import android.content.ContentResolver;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSSettingBox;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Constant;
import cn.quatevia.phone.SMS;
import cn.quatevia.phone.SMSObserver;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.BgTransitionUtil;
import cn.symenia.quinticble.EventNotice;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.TurnWristInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_sms_turn_remind)
public class SmsActivityAndTurnActivity extends BaseActivity implements NaviBarCallback{
	
	private static String TAG = SmsActivityAndTurnActivity.class.getName();
	
	@Pref
	UserPref_ userPref;
	@Pref
	ConfigPref_ configPref;
	@Pref
	DeviceBindPref_ deviceBindPref;
	
	/**
	 * Chooses the mode for the whole screen; any value other than 0 or 1 leaves the title, label
	 * and switch icon as the layout defines them, and taps do nothing.
	 */
	@Extra
	int flag;//0:短信提醒1:翻腕亮屏

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@ViewById(R.id.main_layout)
	LinearLayout mainPage;

	@ViewById(R.id.device_call_remind)
	SSSettingBox callRemindSSBox;

	@Override
	protected void initActivityName() {
		this.activityName = TAG;
	}
	
	protected void setActivityBg(){
		if(BgTransitionUtil.bgDrawable!=null){
		}
	}
	
	/**
	 * Routes the back key to the same exit as the navigation bar's left button.
	 */
	private BackKeyHandler backKeyHandler = new BackKeyHandler();
	
	@Override
	public void onLeftBtnClick() {
		this.finish();
	}

	@Override
	public void onRightBtnClick() {
		
	}
	
	private class BackKeyHandler extends BackKeyHandlerSimpleImp{

		@Override
		protected boolean handleBackKey() {
			onLeftBtnClick();
			return true;
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the handler reports the key as consumed, the event stops here; otherwise default key
        // handling runs.
        if (!backKeyHandler.handle(keyCode, event)){
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
	
	@AfterViews
	void onInit(){
		naviBar.setCallback(this);
		
		if(flag == 0){
			naviBar.setTitle("短信提醒");
			callRemindSSBox.getContentView().setText("短信提醒");
			if (configPref.smsRemind().get()) {
				callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
			} else {
				callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
			}
		}else if(flag == 1){
			naviBar.setTitle("翻腕亮屏");
			callRemindSSBox.getContentView().setText("翻腕亮屏");
			if(configPref.turnAndLigthen().get()){
				callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
			} else{
				callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
			}
		}

		// The icon is not changed on tap; it changes only after the band confirms the write, in
		// the callbacks below.
		callRemindSSBox.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag == 0){
					String peripheralAddress = deviceBindPref.deviceAddress().get();
					// Nothing happens, and no message is shown, when no band address is stored or
					// Bluetooth is off.
					if (peripheralAddress != null && !peripheralAddress.isEmpty()
							&& BluetoothUtil.isBlueToothEnabled(SmsActivityAndTurnActivity.this)) {
						// Set before contacting the band and cleared only by the success path, so
						// a failed lookup or write leaves it true.
						configPref.hasNewSmsSetting().put(true);
						BTSyncTool.findDevice(SmsActivityAndTurnActivity.this, new SmsRemindDeviceCallback(), peripheralAddress, 1);

					}
				} else if(flag == 1){
					String peripheralAddress = deviceBindPref.deviceAddress().get();
					
					if (peripheralAddress != null && !peripheralAddress.isEmpty()
							&& BluetoothUtil.isBlueToothEnabled(SmsActivityAndTurnActivity.this)) {
						configPref.hasNewTurnAndLigthenSetting().put(true);
						BTSyncTool.findDevice(SmsActivityAndTurnActivity.this, new TurnAndLigthenDeviceCallback(), peripheralAddress, 1);
					}
				}
				
			}
		});
	}
	
	/**
	 * Sets the SMS reminder by editing the band's notification list: the event id 2 is added to
	 * enable it or removed to disable it, and the list is written back.
	 */
	private class SmsRemindDeviceCallback implements BTSyncTool.IFindDevice {

		@Override
		public void onSuccess(QuinticDevice quinticDevice) {
			// The target state is the opposite of the stored one, captured once so every nested
			// callback uses the same value.
			final boolean isEnabled = !configPref.smsRemind().get();

			// 获取主动通知列表
			quinticDevice.getEventNotice(new QuinticCallback<EventNotice>() {
				@Override
				public void onComplete(final EventNotice result) {
					super.onComplete(result);

					int[] eventArray = result.getEventArray();
					boolean isFound = false;
					// Holds the position of id 2 in the band's list, or -1 when it is absent; only
					// the first match is used.
					int foundIndex = -1;
					for (int i = 0; i < eventArray.length; i++) {
						int item = eventArray[i];
						if (item == 2) {
							isFound = true;
							foundIndex = i;
							break;
						}
					}

					if (isEnabled) {
						if (!isFound) {
							// 如果开启短信提醒，并且array中不存在相应projectId
							int[] newEventArray = new int[eventArray.length + 1];
							// Appends 2 after a copy of the current ids, for example [5,7] becomes
							// [5,7,2].
							for (int i = 0; i < eventArray.length; i++) {
								newEventArray[i] = eventArray[i];
							}
							newEventArray[newEventArray.length - 1] = 2;
							result.setEventArray(newEventArray);
						}
					} else if (isFound) {
						// Copies every id except the one at foundIndex: for [5,2,7] with
						// foundIndex 1, i=0 copies 5, then at i=1 j skips to 2 and copies 7,
						// giving [5,7].
						int[] newEventArray = new int[eventArray.length - 1];
						int j = 0;
						for (int i = 0; i < newEventArray.length; i++) {
							if (i == foundIndex) {
								j++;
							}

							newEventArray[i] = eventArray[j];
							j++;
						}
						result.setEventArray(newEventArray);
					}

					// The list is written back even when it needed no change, for example when
					// enabling while id 2 is already present.
					quinticDevice.setEventNotice(result, new QuinticCallback<Integer>() {

						@Override
						public void onComplete(Integer result) {
							super.onComplete(result);

							// For this write the band reports success as 1. The turn-wrist write
							// below treats 0 as success.
							if (result == 1) {
								Log.i(TAG, "设置短信提醒成功");
								configPref.hasNewSmsSetting().put(false);
								configPref.smsRemind().put(isEnabled);
								// Builds "{key:true}" or "{key:false}" from Constant.SA_ISOPEN and
								// the value just stored; a copy is kept in smsSmartSetting until
								// the upload succeeds.
								String smsSetting = String.format("{%1$s:%2$b}",
										Constant.SA_ISOPEN,
										configPref.smsRemind().get());
								configPref.smsSmartSetting().put(smsSetting);

								ProtocolUtil.saveSmartAlarmSettings(SmsActivityAndTurnActivity.this,
										new BaseMessageHandler() {

											@Override
											protected void handleResp(JSONObject resp) {
												Log.i(TAG,
														"save smart msg settings ok");
												// Clearing the saved copy marks the upload as done;
												// it stays set if no response is handled.
												configPref.smsSmartSetting().put(
														"");
											}
										}, userPref.accessToken().get(),
										smsSetting,
										Constant.SMART_ALARM_TYPE_MSG);
								// Device callbacks may run off the main thread, so view and toast
								// work is posted to the UI thread.
								SmsActivityAndTurnActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (configPref.smsRemind().get()) {
											callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
												
											ContentResolver resolver = getContentResolver();
											resolver.query(SMS.CONTENT_URI, SMSObserver.PROJECTION, String.format("_id > %s and (type = 1)", 0), null, "date desc");
										} else {
											callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
										}
										
										if(configPref.smsRemind().get()){
											Toast.makeText(SmsActivityAndTurnActivity.this, "设置短信提醒成功", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(SmsActivityAndTurnActivity.this, "取消短信提醒成功", Toast.LENGTH_SHORT).show();
										}
									}
								});
							} else {
								Log.e(TAG, "设置短信提醒失败");
								SmsActivityAndTurnActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The stored value was not changed on failure, so false
										// means an enable attempt failed and true means a disable
										// attempt failed.
										if (!configPref.smsRemind().get()) {
											Toast.makeText(SmsActivityAndTurnActivity.this, "设置短信提醒失败", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(SmsActivityAndTurnActivity.this, "取消短信提醒失败", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}

						// Write errors get the same log and toast as a non-1 result, and the
						// pending mark stays set.
						@Override
						public void onError(
								QuinticException ex) {
							super.onError(ex);
							Log.e(TAG, "设置短信提醒失败");
							SmsActivityAndTurnActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!configPref.smsRemind().get()) {
										Toast.makeText(SmsActivityAndTurnActivity.this, "设置短信提醒失败", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(SmsActivityAndTurnActivity.this, "取消短信提醒失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
				}

				// Reached when the band's notification list cannot be read; nothing is written to
				// the band.
				@Override
				public void onError(QuinticException ex) {
					super.onError(ex);
					Log.e(TAG, "设置短信提醒失败");
					SmsActivityAndTurnActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!configPref.smsRemind().get()) {
								Toast.makeText(SmsActivityAndTurnActivity.this, "设置短信提醒失败", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SmsActivityAndTurnActivity.this, "取消短信提醒失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}

		/**
		 * Device lookup failed: only a log line, no toast, and hasNewSmsSetting stays true.
		 */
		@Override
		public void onError() {
			Log.e(TAG, "设置短信提醒失败");
		}

	}

	/**
	 * Sets turn-wrist screen wake with a single TurnWristInfo write; the steps after success
	 * mirror the SMS path.
	 */
	private class TurnAndLigthenDeviceCallback implements BTSyncTool.IFindDevice {
		@Override
		public void onSuccess(QuinticDevice quinticDevice) {
			// Inverts the stored value, so a tap always asks for the opposite of the saved state.
			boolean needOpenFlag = false;
			if(!configPref.turnAndLigthen().get()){
				needOpenFlag=true;
			}
			final boolean isEnabled = needOpenFlag;
			
			TurnWristInfo turnWristInfo = new TurnWristInfo();
			turnWristInfo.setBoolOpen(isEnabled);
			turnWristInfo.setPosition(0);
			quinticDevice.setTurnWrist(turnWristInfo, new QuinticCallback<Integer>() {
				@Override
				public void onComplete(Integer result) {
					super.onComplete(result);
					// Unlike the SMS write, this write treats 0 as success.
					if (result == 0) {
						Log.i(TAG, "设置翻腕亮屏成功");
						configPref.hasNewTurnAndLigthenSetting().put(false);
						configPref.turnAndLigthen().put(isEnabled);
						// Same "{key:bool}" shape as the SMS setting; it stays in
						// turnAndLigthenSetting until the upload's response handler empties it.
						String turnAndLightenSetting = String.format("{%1$s:%2$b}", Constant.SA_ISOPEN,configPref.turnAndLigthen().get());
						configPref.turnAndLigthenSetting().put(turnAndLightenSetting);
						ProtocolUtil.saveSmartAlarmSettings(SmsActivityAndTurnActivity.this, new BaseMessageHandler() {
							@Override
							protected void handleResp(JSONObject resp) {
								Log.i(TAG,"save smart turnAndLighten settings ok");
								configPref.turnAndLigthenSetting().put("");
							}
						}, userPref.accessToken().get(), turnAndLightenSetting, Constant.SMART_ALARM_TYPE_TURNLIGTHEN);
						SmsActivityAndTurnActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(configPref.turnAndLigthen().get()){
									callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
								} else {
									callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
								}
								if(configPref.turnAndLigthen().get()){
									Toast.makeText(SmsActivityAndTurnActivity.this, "设置翻腕亮屏成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(SmsActivityAndTurnActivity.this, "取消翻腕亮屏成功", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else {
						Log.e(TAG, "设置翻腕亮屏失败");
						SmsActivityAndTurnActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The stored value is unchanged here, so true means a disable
								// attempt failed and false means an enable attempt failed.
								if(configPref.turnAndLigthen().get()){
									Toast.makeText(SmsActivityAndTurnActivity.this, "取消翻腕亮屏失败", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(SmsActivityAndTurnActivity.this, "设置翻腕亮屏失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}

				// Reports a write error the same way as a nonzero result; the stored value and the
				// pending mark stay as they were.
				@Override
				public void onError(QuinticException ex) {
					super.onError(ex);
					Log.e(TAG, "设置翻腕亮屏失败");
					SmsActivityAndTurnActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(configPref.turnAndLigthen().get()){
								Toast.makeText(SmsActivityAndTurnActivity.this, "取消翻腕亮屏失败", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SmsActivityAndTurnActivity.this, "设置翻腕亮屏失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}

		/**
		 * Device lookup failed: only a log line, and hasNewTurnAndLigthenSetting stays true.
		 */
		@Override
		public void onError() {
			Log.e(TAG, "设置翻腕亮屏失败");
		}

	}
}

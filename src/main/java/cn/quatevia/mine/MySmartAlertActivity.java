/*
 * Runs the screen for a bound bracelet. On start it reads the stored device record from
 * preferences to fill the ID labels and the grid of reminder tiles, asks the server for the last
 * sync time, and reaches the bracelet over BLE to show battery level and to ask the server whether
 * newer firmware exists. A firmware update, started from the prompt or the update button, either
 * runs at once when a device address is stored or first scans for the bracelet whose serial
 * matches the bound one. After flashing it re-syncs date and target and, on generation 3 or later,
 * smart alarm settings. Unbinding calls the server, may switch off sedentary reminders on the
 * bracelet, clears the binding preferences and closes the screen; the update and unbind flows
 * share one progress dialog, and device callbacks post their UI work back with runOnUiThread.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.bluetooth.FirmwareUpdateUtil;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSDialogNotification;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.device.SyncSmartAlarmSettings;
import cn.quatevia.device.SyncSmartAlarmSettings_;
import cn.quatevia.event.CancelBindDevice;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Alarm;
import cn.quatevia.object.AlarmSetting;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.component.SmartGridView;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.util.GlobalVars;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.symenia.quinticble.AlarmClock;
import cn.symenia.quinticble.FirmwareInfo;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.SedentaryReminder;
import cn.symenia.quinticble.VibratingModel;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_smart_alert)
public class MySmartAlertActivity extends BaseActivity implements NaviBarCallback {

	/**
	 * Serves both as the activity name set in initActivityName and as the log tag in every
	 * callback below.
	 */
	private static String TAG = MySmartAlertActivity.class.getName();

    @ViewById(R.id.tv_sync_time)
    TextView tvSyncTime;

    @ViewById(R.id.device_gridview)
    SmartGridView serverGridView;

    /**
     * Backs the reminder grid. itemClick looks entries up by grid position and then dispatches on
     * each entry's id, so the list must stay in the same order the adapter shows.
     */
    List<SmartInfo> thirdApps = new ArrayList<SmartInfo>();

    @ViewById(R.id.device_main_layout)
	LinearLayout mainPage;

	@ViewById(R.id.navi)
	NaviBar naviBar;
	
	
	@ViewById(R.id.tv_device_id)
	TextView deviceID;
	
	@ViewById(R.id.tv_device_id2)
	TextView deviceID2;

    @ViewById(R.id.iv_battery)
    ImageView ivBattery;

    @ViewById(R.id.ll_batteryInfo)
    LinearLayout llBatteryInfo;

    @ViewById(R.id.iv_bond)
    ImageView ivBond;

    @ViewById(R.id.tv_battery)
    TextView tvBattery;

    @Pref
    UserPref_ userPref;

    @Pref
    DeviceBindPref_ deviceBindPref;

    @Pref
    ConfigPref_ configPref;

	/**
	 * Progress dialog shared by the update and unbind flows. handleUpgradeError,
	 * handleUpgradeSuccess, setUpgradeHint and setUpgradeProgress call it without a null check, so
	 * an update flow must have created it before any of them runs.
	 */
	SSDialogNotification dialogNotification;

	@Extra
	boolean isNoStartBind;

    /**
     * Starts true, so the update button reports "already latest" until the firmware check finds an
     * upgradeVersion in the server reply and sets it to false.
     */
    boolean isNewDevice = true;
    /**
     * Version number taken from the server's firmware check; handleUpgradeSuccess writes it into
     * the stored device version only when it is non-zero.
     */
    int upgradeVersion = 0;
    /**
     * Counts scan attempts in searchBracelte; only handleSyncBraceletError puts it back to zero.
     */
    int searchNum = 0;
    SmartAlertAdapter smartAlertAdapter;
    /**
     * Receives the reply to the last-sync-time request sent from onInit.
     */
    UpdateMsgHanlder updateMsgHanlder = new UpdateMsgHanlder();

    @Override
    public void onLeftBtnClick() {
        // Both the left navigation button and the back key, through BackKeyHandler, end up here.
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    protected void initActivityName() {
        this.activityName = TAG;
    }

    @Override
    protected void setActivityBg() {

        if (BgTransitionUtil.bgDrawable != null){
        }
    }

    private BackKeyHandler backKeyHandler = new BackKeyHandler();
    /**
     * Returning true when the handler consumed the event stops the default back handling, so back
     * presses go through onLeftBtnClick instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (backKeyHandler.handle(keyCode, event)) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @AfterViews
	void onInit() {
		naviBar.setCallback(this);

        Log.w("test", "ser =" +deviceBindPref.serialType().get());

        // Labels are filled from stored preferences before any BLE result arrives; setEnable below
        // may rewrite or hide them.
        deviceID.setText(String.format(getString(R.string.deviec_id),deviceBindPref.deviceVersion().get()));
        deviceID2.setText(String.format(getString(R.string.deviec_id2),deviceBindPref.deviceSerial().get()));

        // The four base tiles carry ids 0 to 3, matching their list positions.
        thirdApps.add(new SmartInfo("来电提醒", R.drawable.income_call, 0));
        thirdApps.add(new SmartInfo("智能闹钟", R.drawable.capacity_alarm, 1));
        thirdApps.add(new SmartInfo("久坐提醒", R.drawable.longsit, 2));
        thirdApps.add(new SmartInfo("短信提醒", R.drawable.messagehint, 3));
        // The extra tile with id 4 is added only for serial type P088A at version 1020 or higher:
        // a stored version of 1019 gives four tiles, 1020 gives five.
        if (deviceBindPref.serialType().get().equals("P088A")){
            if (deviceBindPref.deviceVersion().get() >= 1020 ) {
                thirdApps.add(new SmartInfo("翻腕亮屏", R.drawable.turnright, 4));
            }
        } else if (deviceBindPref.serialType().get().startsWith("P89")){

        }

        smartAlertAdapter = new SmartAlertAdapter(this, thirdApps);
        serverGridView.setAdapter(smartAlertAdapter);

        // Only whether Bluetooth is switched on is checked here, not a live link; the result
        // drives setEnable and decides whether the battery query runs.
        boolean isBLEConnected = true;
        if(!BluetoothUtil.isBlueToothEnabled(this)){
            isBLEConnected = false;
        }

        setEnable(isBLEConnected);

        // The reply goes to updateMsgHanlder, which writes the last sync time into tvSyncTime.
        ProtocolUtil.synchroLastTime(this, updateMsgHanlder, userPref.accessToken().get());


        // Generation 3 devices get a battery query when an address is stored and Bluetooth is on;
        // generation 2 hides the battery row; any other generation keeps what setEnable set.
        if (deviceBindPref.deviceGeneration().get() == 3) {

            String deviceAddress = deviceBindPref.deviceAddress().get();
            if (deviceAddress != null && !deviceAddress.isEmpty() && isBLEConnected) {
                BTSyncTool.findDevice(this, new BatteryDeviceCallback(),
                        deviceAddress, 1);
            }
        } else if (deviceBindPref.deviceGeneration().get() == 2) {
            llBatteryInfo.setVisibility(View.GONE);
        }

        // The firmware check needs only a stored address, so it is started even when Bluetooth was
        // found off above.
        checkFirmwareUpdate();

	}

	@Override
	public void onResume() {
        super.onResume();


	}

    @ItemClick(R.id.device_gridview)
	void itemClick(int position) {

        // The position from the grid indexes thirdApps directly, which is why the list order must
        // match the adapter.
        SmartInfo smartInfo = thirdApps.get(position);
        if (smartInfo != null) {

            // Each case checks Bluetooth again at tap time, since its state may have changed after
            // onInit; when it is off a short toast is shown and nothing opens.
            switch (smartInfo.id) {
                case 0:
                    if (BluetoothUtil.isBlueToothEnabled(this)) {
                        Util.startActivity(this, CallRemindSettingActivity_.class);
                        MobclickAgent.onEvent(this, "smart_call_click", "来电提醒");
                    } else
                        Toast.makeText(MySmartAlertActivity.this, "蓝牙不可用", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (BluetoothUtil.isBlueToothEnabled(this)) {
                        Util.startActivity(this, MyAlarmActivity_.class);
                        MobclickAgent.onEvent(this, "smart_alarm_click", "智能闹钟");
                    } else
                        Toast.makeText(MySmartAlertActivity.this, "蓝牙不可用", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (BluetoothUtil.isBlueToothEnabled(this)) {
                        Util.startActivity(this, SedentaryRemindSettingActivity_.class);
                        MobclickAgent.onEvent(this, "smart_sedentary_click", "久座提醒");
                    } else
                        Toast.makeText(MySmartAlertActivity.this, "蓝牙不可用", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (!BluetoothUtil.isBlueToothEnabled(this)){
                        Toast.makeText(MySmartAlertActivity.this, "蓝牙不可用", Toast.LENGTH_SHORT).show();
                    } else {
                        // Tile 3 and tile 4 open the same screen; the flag extra, 0 here and 1 in
                        // case 4, tells it which tile was tapped.
                        Intent intent = new Intent(MySmartAlertActivity.this, SmsActivityAndTurnActivity_.class);
                        intent.putExtra("flag",0);
                        startActivity(intent);
                    }
                break;
                case 4:
                    if (!BluetoothUtil.isBlueToothEnabled(this)){
                        Toast.makeText(MySmartAlertActivity.this,"蓝牙不可用",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent1 = new Intent(MySmartAlertActivity.this, SmsActivityAndTurnActivity_.class);
                        intent1.putExtra("flag",1);
                        startActivity(intent1);
                    }
                    break;
                case 5:
                    if (!BluetoothUtil.isBlueToothEnabled(this)) {
                        Toast.makeText(MySmartAlertActivity.this, "蓝牙不可用", Toast.LENGTH_SHORT).show();

                    } else {

                        MobclickAgent.onEvent(this,"night_touch_click","夜间防误触");
                        Util.startActivity(this,PreventNightTouchSettingActivity_.class);
                    }
                    break;

            }
        }

	}

    /**
     * True restores the version and serial labels, the bonded icon and a visible battery row.
     * False puts a "not connected" text in the serial label, hides the version label and makes the
     * battery row INVISIBLE, so its space stays in the layout.
     */
    private void setEnable(boolean isEnabled) {
        if (isEnabled) {
            deviceID.setText(String.format(getString(R.string.deviec_id),deviceBindPref.deviceVersion().get()));
            deviceID2.setText(String.format(getString(R.string.deviec_id2),deviceBindPref.deviceSerial().get()));
            ivBond.setImageResource(R.drawable.bonded);
            llBatteryInfo.setVisibility(View.VISIBLE);
        } else {
            deviceID2.setText("设备未连接");
            deviceID.setVisibility(View.GONE);
            ivBond.setImageResource(R.drawable.unconnect);
            llBatteryInfo.setVisibility(View.INVISIBLE);

        }

    }



    @Click(R.id.tv_help)
	void clickHelp() {

        Intent intent = new Intent(MySmartAlertActivity.this,WebViewActivity_.class);
        intent.putExtra("url","http://api.service.example/web/home/help");
        intent.putExtra("title",getString(R.string.user_help));
        startActivity(intent);

    }

	/**
	 * Entry point of the firmware check chain: FindDeviceCallback reads the device type and
	 * version from the bracelet and then asks the server. Runs at start and again after a
	 * successful upgrade, so isNewDevice reflects the new version.
	 */
	void checkFirmwareUpdate(){
		
		String deviceAddress = deviceBindPref.deviceAddress().get();
		if(deviceAddress != null && !deviceAddress.isEmpty())
			BTSyncTool.findDevice(this, new FindDeviceCallback(), deviceAddress, 1);
	}

	/**
	 * Being static, it is shared by every instance of this screen; while false, the update prompt
	 * is held back only by the two-day cooldown in FindDeviceCallback.
	 */
	private static boolean isCancelUpdateByUser = false;
	/**
	 * Runs when the user confirms the update prompt; clickUpdate takes the same steps for the
	 * update button.
	 */
	void onUpdate() {
		
		if(isNewDevice) {
			Util.showToast(this, getString(R.string.device_is_lastest));
		} else {

			// Refuses to start while a background sync is flagged as running, showing a toast
			// instead.
			if (GlobalVars.isAutoSyncing) {

				Util.showToast(this, getString(R.string.device_syncing));
			}else{

				// The stored version number is turned into a string because FirmwareUpdateUtil and
				// searchBracelte take it that way.
				String version = "" + deviceBindPref.deviceVersion().get();

				if (ValidatingUtil.isEmpty(version)) {
					Util.showToast(this, getString(R.string.no_bond_no_update));
				} else {

					// The user's sport number is passed along as the update target; updateDevice
					// parses it with Integer.parseInt, so it must hold a decimal integer.
					String target = userPref.sportNum().get();

					// The dialog cannot be cancelled by touch or back, so it stays up until
					// handleUpgradeError or handleUpgradeSuccess dismisses it.
					dialogNotification = new SSDialogNotification(this, false);
					dialogNotification.setStringTitle(getString(R.string.device_update));
					dialogNotification.setStringContent(getString(R.string.updating));
					dialogNotification.setIntImage(R.drawable.firmware_update);
					dialogNotification.setIntpage(android.R.color.transparent);
					dialogNotification.setCanceledOnTouchOutside(false);
					dialogNotification.setCancelable(false);
					dialogNotification.show();

					// Without a stored address the bracelet must first be found by serial;
					// otherwise the update starts straight away against the stored address.
					if (TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {

						searchBracelte(version,target);
					} else {
						updateDevice(version,deviceBindPref.serialType().get(),target);

					}
				}
			}



		}
	}

    /**
     * Gives up after three attempts. Trace: searchNum goes 0 to 1 and scans; a serial mismatch
     * makes it 2, then 3; the next miss makes it 4, which fails the test and calls
     * handleSyncBraceletError, which resets it to 0.
     */
    private void searchBracelte(final String version, final String target) {

        searchNum++;
        if (searchNum <=3) {
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
            // The list of addresses already rejected for a wrong serial is passed to each scan.
            quinticDeviceFactory.findDevice(address, new QuinticCallback<QuinticDevice>() {

                @Override
                public void onComplete(final QuinticDevice result) {

                    // The serial is read from the device that was found, to check that it is the
                    // bound bracelet and not another one nearby.
                    BTSyncTool.getDeviceSerial(MySmartAlertActivity.this, result, new BTSyncTool.IGetDeviceSerial() {
                        @Override
                        public void onSucess(String serial) {

                            // On a match the address is stored locally first and then reported to
                            // the server; the update starts only after the server accepts it.
                            if (serial.equals(deviceBindPref.deviceSerial().get())) {
                                deviceBindPref.deviceAddress().put(result.getAddress());
                                ProtocolUtil.updateDeviceInfo(MySmartAlertActivity.this, new BaseMessageHandler() {

                                    @Override
                                    protected void handleResp(JSONObject resp) {

                                        // A failed server reply ends the search and closes the
                                        // dialog through handleSyncBraceletError.
                                        if (ProtocolUtil.isSuccess(resp)) {

                                            updateDevice(version, deviceBindPref.serialType().get(), target);
                                        } else {
                                            handleSyncBraceletError();
                                        }

                                    }

                                }, userPref.accessToken().get(), result.getAddress(), serial);
                            } else {
                                // A wrong bracelet has its address remembered and the search
                                // retried, which uses up one of the three attempts.
                                address.add(result.getAddress());
                                searchBracelte(version, target);
                            }

                        }
                        @Override
                        public void onError() {

                            // A failed serial read is also retried and also counts toward the
                            // three-attempt limit.
                            searchBracelte(version,target);

                        }
                    });
                }

                @Override
                public void onError(QuinticException ex) {
                    // A scan error retries in the same way as a serial mismatch.
                    searchBracelte(version,target);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        } else{
            // Reached on the fourth call after three failed attempts.
            handleSyncBraceletError();
        }
    }

    /**
     * Addresses whose serial did not match the bound one; each later scan in searchBracelte
     * receives the whole list.
     */
    List<String> address = new ArrayList<String>();
    /**
     * Resets the attempt counter so the next search gets three fresh tries, and closes the upgrade
     * dialog.
     */
    void handleSyncBraceletError() {

        searchNum = 0;
        // This is reached from BLE and network callbacks, so the dialog and toast work is posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleUpgradeError();
            }
        });
    }

	/**
	 * Flashes the firmware and then resyncs the bracelet. On success the hint switches to time
	 * syncing, the bracelet is found again, date and target are written to it, and generation 3 or
	 * later devices also pull smart alarm settings before handleUpgradeSuccess runs.
	 */
	void updateDevice(final String version, final String serialType, final String target) {

		// Integer.parseInt throws for a non-numeric target before startUpdate is reached, so no
		// update begins in that case.
		FirmwareUpdateUtil firmwareUpdateUtil = new FirmwareUpdateUtil(this,
				userPref.accessToken().get(), version, serialType, Integer.parseInt(target),
				deviceBindPref.deviceAddress().get(), new FirmwareUpdateUtil.IFirmwareUpdate() {

			@Override
			public void onSuccess() {

				// After flashing, the bracelet is looked up again by its stored address to write
				// the current date and target.
				String deviceAddress = deviceBindPref.deviceAddress().get();
				if(deviceAddress != null && !deviceAddress.isEmpty()) {
					BTSyncTool.findDevice(MySmartAlertActivity.this, new BTSyncTool.IFindDevice() {
						@Override
						public void onSuccess(QuinticDevice quinticDevice) {
							// The property write goes through the SDK's static resultDevice rather
							// than the quinticDevice passed to this callback.
							if(QuinticBleAPISdk.resultDevice!=null){
    							// Writes the current date and the parsed target to the bracelet.
    							BTSyncTool.setBTProperty(MySmartAlertActivity.this, QuinticBleAPISdk.resultDevice, new Date(), Integer.parseInt(target), new BTSyncTool.ISetBTProperty() {
									@Override
									public void onSuccess() {
										Log.d(TAG, "setProperty success");

										// Devices of generation 3 and above also fetch smart alarm
										// settings from the server, and
										// GetSmartAlarmSettingsHanlder then reports success; older
										// ones finish here.
										if (deviceBindPref.deviceGeneration().get() >= 3) {

											ProtocolUtil.getSmartAlarmSettings(MySmartAlertActivity.this, new GetSmartAlarmSettingsHanlder(), userPref.accessToken().get());
										}else {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {

													handleUpgradeSuccess();
												}
											});
										}
									}

									@Override
									public void onError() {
										// A failed property write is still reported as an upgrade
										// success, because the firmware itself has already been
										// flashed.
										Log.d(TAG, "setProperty error");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												handleUpgradeSuccess();
											}
										});
									}
								});
							}
						}

						@Override
						public void onError() {
							// Failing to find the bracelet again is likewise reported as an
							// upgrade success.
							Log.d(TAG, " error");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									handleUpgradeSuccess();
								}
							});


						}
					}, deviceAddress, 1);
				}

				// Posted right after the reconnect is started, so the hint shows while the find
				// and property steps run.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialogNotification != null) {
							setUpgradeHint("正在同步时间...");
						}
					}
				});

			}

			@Override
			public void onProgress(int progress) {
				// Each progress value rewrites the dialog text with the percentage, using the
				// device_updating format string.
				setUpgradeProgress(progress);
				
			}

			@Override
			public void onNewVersionNotExist() {
				
			}

			@Override
			public void onError() {
				// An update failure closes the dialog and shows the failure toast.
				handleUpgradeError();
			}
		});

		firmwareUpdateUtil.startUpdate();
	}
	
	/**
	 * Dismisses before the toast; dialogNotification must already exist.
	 */
	void handleUpgradeError() {
		dialogNotification.dismiss();
		Util.showToast(this, getString(R.string.update_failed));
	}
	
	/**
	 * Example: if the server offered version 1025, the stored device version becomes 1025 and
	 * checkFirmwareUpdate then asks again with 1025, so isNewDevice turns true once the server has
	 * nothing newer. A zero upgradeVersion leaves the stored version as it was.
	 */
	void handleUpgradeSuccess() {
		
		dialogNotification.setStringContent(getString(R.string.device_update_success));
		dialogNotification.dismiss();
		Util.showToast(this, getString(R.string.device_update_success));
		
		if(upgradeVersion != 0)
			deviceBindPref.deviceVersion().put(upgradeVersion);
		checkFirmwareUpdate();
	}
	
	void setUpgradeHint(String hint) {
		// Reuses the dialog's content view so the hint replaces the progress text in the same
		// place.
		TextView content = dialogNotification.getContent();
		content.setText(hint);
	}
	
	void setUpgradeProgress(int progress) {
		TextView content = dialogNotification.getContent();
		content.setText(String.format(getString(R.string.device_updating), progress));
	}

    /**
     * Copies the bracelet's sedentary reminder into configPref and then chains into reading the
     * alarm slots. A null device, a null result or an error stops the chain without touching the
     * alarm settings.
     */
    private void getBraceletSetting(final QuinticDevice quinticDevice) {

        if (quinticDevice != null) {
            quinticDevice.getSedentaryReminder(new QuinticCallback<SedentaryReminder>() {

                @Override
                public void onComplete(SedentaryReminder result) {
                    super.onComplete(result);
                    if (result != null) {
                        configPref.sedentaryRemind().put(result.isEnabled());

                        // Day codes 1 to 7 map to Sunday through Saturday, each followed by a
                        // space; for example [2, 4, 6] gives "一 三 五 ". Codes outside 1 to 7 are
                        // skipped, and an empty or null array leaves the stored period unchanged.
                        int[] daysOfWeek = result.getDaysOfWeek();
                        String period = "";
                        if (daysOfWeek != null && daysOfWeek.length > 0) {
                            for (int i =0;i<daysOfWeek.length;i++) {
                                if (daysOfWeek[i] == 1) {
                                    period +="日 ";
                                }else if (daysOfWeek[i] == 2) {
                                    period +="一 ";
                                }else if (daysOfWeek[i] == 3) {
                                    period +="二 ";
                                }else if (daysOfWeek[i] == 4) {
                                    period +="三 ";
                                }else if (daysOfWeek[i] == 5) {
                                    period +="四 ";
                                }else if (daysOfWeek[i] == 6) {
                                    period +="五 ";
                                }else if (daysOfWeek[i] == 7) {
                                    period +="六 ";
                                }
                            }
                            configPref.sedentaryPeriod().put(period);
                        }
                        int startMin =result.getStartMinuteOfDay2();
                        int hour = startMin / 60;
                        int min = startMin % 60;
                        // The begin time is stored only when the minute of day is non-zero.
                        // For example, 570 is stored as "09:30" and 540 as "09:00", but 0
                        // leaves the previous value in place.
                        if (startMin > 0) {
                            String sedentaryBeginTime = String.format("%1$s:%2$s"
                                    , hour > 9?Integer.toString(hour):"0"+Integer.toString(hour),
                                    min > 9?Integer.toString(min):"0"+Integer.toString(min));
                            //设置久坐提醒开始时间
                            configPref.sedentaryBeginTime().put(sedentaryBeginTime);
                        }
                        // The end time follows the same rule as the begin time: 1080 is stored as
                        // "18:00", while 0 keeps the previous value.
                        int endMin =result.getEndMinuteOfDay2();
                        hour = endMin / 60;
                        min = endMin % 60;
                        if (endMin > 0) {
                            String sedentaryEndTime = String.format("%1$s:%2$s"
                                    , hour > 9?Integer.toString(hour):"0"+Integer.toString(hour),
                                    min > 9?Integer.toString(min):"0"+Integer.toString(min));
                            //设置久坐提醒结束时间
                            configPref.sedentaryEndTime().put(sedentaryEndTime);
                        }
                        //设置久坐提醒间隔时间
                        configPref.sedentaryInterval().put(result.getIntervalMinute());

                        // Marks the stored reminder settings as read from the device rather than
                        // defaults.
                        configPref.isDefaultSetting().put(false);


                        // Starts reading alarm slot 0 with an empty list; the slots are read one
                        // after another through the callback chain.
                        getBraceletAlarmSetting(quinticDevice, new ArrayList<Alarm>(), 0);
                    }
                }

                @Override
                public void onError(QuinticException ex) {

                    // An error here ends the chain, so the alarm slots are not read.
                    super.onError(ex);
                }            });
        }
    }

    /**
     * Reads alarm slots 0 to 7 one at a time, each callback starting the next read with alarmIndex
     * + 1. Once the index reaches 8 the collected list is saved; an error on any slot stops the
     * chain, and nothing is saved.
     */
    private void getBraceletAlarmSetting(final QuinticDevice quinticDevice, final ArrayList<Alarm> alarms, final int alarmIndex) {

        if (quinticDevice != null) {
            if (alarmIndex < 8) {
                quinticDevice.getAlarmClock(alarmIndex, new QuinticCallback<AlarmClock>() {

                    @Override
                    public void onComplete(AlarmClock result) {
                        super.onComplete(result);
                        // A null slot adds no alarm, but the chain still moves on to the next
                        // index.
                        if (result != null) {
                            Alarm alarm = new Alarm();
                            int[] daysOfWeek = result.getDaysOfWeek();
                            String period = "";
                            if (daysOfWeek != null && daysOfWeek.length > 0) {
                                for (int i = 0; i < daysOfWeek.length; i++) {
                                    if (daysOfWeek[i] == 1) {
                                        period += "日 ";
                                    } else if (daysOfWeek[i] == 2) {
                                        period += "一 ";
                                    } else if (daysOfWeek[i] == 3) {
                                        period += "二 ";
                                    } else if (daysOfWeek[i] == 4) {
                                        period += "三 ";
                                    } else if (daysOfWeek[i] == 5) {
                                        period += "四 ";
                                    } else if (daysOfWeek[i] == 6) {
                                        period += "五 ";
                                    } else if (daysOfWeek[i] == 7) {
                                        period += "六 ";
                                    }
                                }
                                alarm.period = period;
                            }
                            // The enabled flag from the bracelet is kept in isEditMode, which is
                            // left out when the list is serialized below.
                            alarm.id=result.getClockId();

                            alarm.isEditMode=result.isEnabled();
                            alarm.label = result.getClockContent();
                            // Minutes of day become zero-padded text: 450 gives "07:30", 1325
                            // gives "22:05".
                            int startMin =result.getAlarmMinuteOfDay();
                            int hour = startMin / 60;
                            int min = startMin % 60;
                            String time = String.format("%1$s:%2$s"
                                    , hour > 9 ? Integer.toString(hour) : "0" + Integer.toString(hour),
                                    min > 9 ? Integer.toString(min) : "0" + Integer.toString(min));
                            alarm.time = time;

                            alarms.add(alarm);
                        }

                        getBraceletAlarmSetting(quinticDevice, alarms, alarmIndex + 1);
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        super.onError(ex);
                    }
                });
            } else {
                // Reached after slot 7, when all eight reads have completed.
                AlarmSetting alarmSetting = new AlarmSetting();
                alarmSetting.alarms = alarms;

                // isEditMode is excluded by field name, so the saved JSON carries the period, id,
                // label and time of each alarm but not that field.
                String[] keys = {"isEditMode"};
                Gson gson = new GsonBuilder().setExclusionStrategies(new SettingExclusion(keys)).create();
                configPref.alarmSetting().put(gson.toJson(alarmSetting));

                configPref.isDefaultSetting().put(false);
            }
        }
    }

	/**
	 * Asks for confirmation first; only a confirm shows progress and sends the unbind request, and
	 * cancel does nothing.
	 */
	@Click(R.id.btn_remove)
	void remove(){

        SSDialogYesNo dialogYesNo = new SSDialogYesNo(MySmartAlertActivity.this, new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {

                // An existing dialog from an earlier update is reused and set up for unbinding;
                // unlike the update dialog, this one can be cancelled.
                if(dialogNotification == null){
                    dialogNotification = new SSDialogNotification(MySmartAlertActivity.this, false);
                }
                dialogNotification.setIntImage(R.drawable.device_bind);
                dialogNotification.setStringContent("正在解绑...");
                dialogNotification.setCanceledOnTouchOutside(false);
                dialogNotification.setCancelable(true);
                dialogNotification.show();
                ProtocolUtil.cancelBindDevice(MySmartAlertActivity.this, userPref.accessToken().get(),
                        new CancelBindDeviceCallback());

            }

            @Override
            public void onCancel() {


            }
        });
        dialogYesNo.setStringTitle(getString(R.string.unbind_deivce));
        dialogYesNo.setStringContent(getString(R.string.sure_unbind_device));
        dialogYesNo.setStringCancel(getString(R.string.cancel));
        dialogYesNo.setStringConfirm(getString(R.string.confirm));
        dialogYesNo.show();

	}

    /**
     * Common exit for the unbind flow: it posts a CancelBindDevice event, aborts the SDK factory's
     * BLE work, dismisses any dialog and finishes the screen.
     */
    void abortBleConnection() {
        Util.eventPost(new CancelBindDevice());
        QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
        quinticDeviceFactory.abort();
        if (dialogNotification != null) {
            dialogNotification.dismiss();
        }
        finish();
    }

    @Click(2131689654)
    void clickUpdate() {

        if (isNewDevice) {
            Util.showToast(this, getString(R.string.device_is_lastest));
        } else {

            if (GlobalVars.isAutoSyncing) {

                Util.showToast(this, getString(R.string.device_syncing));
            } else {

                String version = "" + deviceBindPref.deviceVersion().get();

                if (ValidatingUtil.isEmpty(version)) {
                    Util.showToast(this, getString(R.string.no_bond_no_update));
                } else {

                    String target = userPref.sportNum().get();

                    dialogNotification = new SSDialogNotification(this, false);
                    dialogNotification.setIntImage(R.drawable.firmware_update);
                    dialogNotification.setIntpage(android.R.color.transparent);
                    dialogNotification.setStringContent(getString(R.string.updating));
                    dialogNotification.setCanceledOnTouchOutside(false);
                    dialogNotification.setCancelable(false);
                    dialogNotification.show();

                    if (TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {

                        searchBracelte(version, target);
                    } else {
                        updateDevice(version, deviceBindPref.serialType().get(), target);

                    }
                }
            }
        }
    }

    /**
     * Handles the server's unbind reply. On success the bracelet's sedentary reminder may be
     * turned off, the binding preferences are cleared and the screen closes; on failure only a
     * toast is shown.
     */
    class CancelBindDeviceCallback extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {

            if (ProtocolUtil.isSuccess(resp)) {

                Util.showToast(MySmartAlertActivity.this, getString(R.string.unbind_success));

                // The address is read before deviceBindPref.clear() below, so the device search
                // still gets it after the preferences are wiped.
                String deviceAddress2 = deviceBindPref.deviceAddress().get();

                if(BluetoothUtil.isBlueToothEnabled(MySmartAlertActivity.this))
                    if (deviceAddress2 != null && !deviceAddress2.isEmpty()) {
                        // The sedentary reminder is turned off on the bracelet only when Bluetooth
                        // is on, an address is stored, the generation is 3 or higher and the
                        // reminder is marked on in configPref.
                        if (deviceBindPref.deviceGeneration().get() >= 3) {
                            if (configPref.sedentaryRemind().get()) {
                                BTSyncTool.findDevice(MySmartAlertActivity.this, new RemoveAntilostSedentaryRemindDeviceCallback(), deviceAddress2, 3);
                            }
                        }
                    }

                deviceBindPref.clear();
                // This runs right after the device search is started;
                // RemoveAntilostSedentaryRemindDeviceCallback also calls abortBleConnection when
                // it finishes.
                abortBleConnection();

            } else {
                Util.showToast(MySmartAlertActivity.this, getString(R.string.unhind_failed));
            }
        }
    }

    /**
     * Writes a disabled sedentary reminder with every time and the interval at zero and a
     * one-element day array holding zero, then calls abortBleConnection whether the write succeeds
     * or fails.
     */
    private class RemoveAntilostSedentaryRemindDeviceCallback implements BTSyncTool.IFindDevice {

        @Override
        public void onSuccess(QuinticDevice quinticDevice) {

            SedentaryReminder sedentaryReminder = new SedentaryReminder();

            sedentaryReminder.setEnabled(false);
            sedentaryReminder.setDaysOfWeek(new int[1]);
            sedentaryReminder.setStartMinute(0);

            sedentaryReminder.setEndMinute(0);
            sedentaryReminder.setStartMinute2(0);

            sedentaryReminder.setEndMinute2(0);
            sedentaryReminder.setIntervalMinute(0);
            quinticDevice.setSedentaryReminder(sedentaryReminder, new QuinticCallback<Void>() {

                @Override
                public void onComplete(Void result) {
                    super.onComplete(result);
                    Log.i(TAG, "取消久坐提醒成功");
                    // The local flag is cleared only after the bracelet accepts the change; on
                    // failure it is left as it was.
                    configPref.sedentaryRemind().put(false);
                    abortBleConnection();
                }

                @Override
                public void onError(QuinticException ex) {

                    super.onError(ex);
                    Log.e(TAG, "取消久坐提醒失败");
                    abortBleConnection();
                }

                @Override
                public void onProgress(int progress) {

                    super.onProgress(progress);
                }
            });
        }

        @Override
        public void onError() {
            Log.e(TAG, "设置防丢提醒失败");
            abortBleConnection();
        }
    }

    /**
     * Runs the firmware check: reads the device type from the bracelet, then its version, stores
     * both, and sends them to the server. Failures at any step are only logged, so isNewDevice
     * keeps its previous value.
     */
    private class FindDeviceCallback implements BTSyncTool.IFindDevice {

        @Override
        public void onSuccess(QuinticDevice quinticDevice) {

            quinticDevice.getFirmwareInfo(new QuinticCallback<FirmwareInfo>(){

                @Override
                public void onComplete(FirmwareInfo result) {
                    super.onComplete(result);

                    // The device type is converted to a string when present and stored as the
                    // serial type; an empty string is stored when firmware info or its type is
                    // missing.
                    String tmpDeviceType = "";
                    if(result != null && result.getDeviceType() != null)
                        tmpDeviceType = new String(result.getDeviceType());
                    deviceBindPref.serialType().put(tmpDeviceType);
                    BTSyncTool.getDeviceVersion(MySmartAlertActivity.this, quinticDevice, new BTSyncTool.IGetDeviceVersion() {


                        @Override
                        public void onSuccess(int version) {
                            Log.d(TAG, "get version "+version);
                            // The version is stored before the server request, and the request
                            // reads it back from the preference, so it carries the fresh value.
                            deviceBindPref.deviceVersion().put(version);
                            ProtocolUtil.checkUpdateFirmware(MySmartAlertActivity.this, userPref.accessToken().get(),
                                    "" + deviceBindPref.deviceVersion().get(), deviceBindPref.serialType().get(), new BaseMessageHandler() {

                                        @Override
                                        protected void handleResp(JSONObject resp) {

                                            if (ProtocolUtil.isSuccess(resp)) {

                                                String fieldNameUpgradeVersion = "upgradeVersion";
                                                String description = "";
                                                // An upgradeVersion field in a successful reply
                                                // means an update is available; its absence marks
                                                // the device as up to date.
                                                if (resp.has(fieldNameUpgradeVersion)) {
                                                    // A parse failure leaves the description empty and
                                                    // upgradeVersion unchanged, but the device is still
                                                    // marked as needing an update.
                                                    try {
                                                        upgradeVersion = resp.getInt(fieldNameUpgradeVersion);
                                                        description = resp.getString("description");
                                                    } catch (JSONException e) {

                                                    }
                                                    isNewDevice = false;

                                                    // The prompt is skipped when getDaySub between the
                                                    // stored cancel date and today returns less than 2:
                                                    // a result of 1 suppresses it, a result of 2 shows
                                                    // it. With no stored cancel date the prompt always
                                                    // shows.
                                                    if (!isCancelUpdateByUser) {
                                                        String lastTimeUserCancelUpdate = configPref.lastTimeUserCancelUpdate().get();
                                                        if (lastTimeUserCancelUpdate != null && !lastTimeUserCancelUpdate.isEmpty()) {
                                                            String currDate = Util.getCurrentDate();
                                                            if (Util.getDaySub(lastTimeUserCancelUpdate, currDate) < 2) {

                                                                return;
                                                            }
                                                        }

                                                        // Confirm runs onUpdate; cancel stores today's date,
                                                        // which holds the prompt back on later checks
                                                        // through the cooldown above.
                                                        SSDialogYesNo dialogYesNoUpdate = new SSDialogYesNo(MySmartAlertActivity.this, new SSDialogYesNo.Callback() {
                                                            @Override
                                                            public void onConfirm() {
                                                                onUpdate();
                                                            }

                                                            @Override
                                                            public void onCancel() {
                                                                configPref.lastTimeUserCancelUpdate().put(Util.getCurrentDate());
                                                            }
                                                        });
                                                        dialogYesNoUpdate.setStringTitle("固件升级");
                                                        // A missing or empty description falls back to a
                                                        // fixed question asking whether to upgrade.
                                                        if (description == null || description.isEmpty())
                                                            description = "要升级到最新的固件?";

                                                        dialogYesNoUpdate.setStringContent(description);
                                                        dialogYesNoUpdate.setIntImg(R.drawable.firmware_update);
                                                        dialogYesNoUpdate.setStringCancel("取消");
                                                        dialogYesNoUpdate.setStringConfirm("确定");
                                                        dialogYesNoUpdate.show();
                                                    }
                                                } else {
                                                    isNewDevice = true;
                                                }
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "get version fail");
                        }
                    });
                }

                @Override
                public void onError(QuinticException ex) {
                    Log.i(TAG, "get firmware info failed");

                }

            });
        }

        @Override
        public void onError() {
            Log.d(TAG, "find device failed");
        }
    }

    /**
     *
     * 设备查询电量
     *
     * */

    private class BatteryDeviceCallback implements BTSyncTool.IFindDevice {

        @Override
        public void onSuccess(final QuinticDevice quinticDevice) {

            // A successful battery read also writes a fixed set of vibration models to the
            // bracelet before the battery level is shown.
            quinticDevice.getBatteryPercentage(new QuinticCallback<Integer>() {
                @Override
                public void onComplete(final Integer result) {
                    super.onComplete(result);
                    // Five entries, each pairing an event model id with a vibrating model and a
                    // repeat count; for example the first sets event 1 to model 1 repeated five
                    // times.
                    List<VibratingModel> vibratingModels = new ArrayList<VibratingModel>();
                    VibratingModel vmPhone = new VibratingModel();
                    vmPhone.setEventModelId(1);
                    vmPhone.setVibratingModel(1);
                    vmPhone.setVibratingTimes(5);
                    VibratingModel vmAlarm = new VibratingModel();
                    vmAlarm.setEventModelId(8);
                    vmAlarm.setVibratingModel(2);
                    vmAlarm.setVibratingTimes(4);
                    VibratingModel vmSententary = new VibratingModel();
                    vmSententary.setEventModelId(7);
                    vmSententary.setVibratingModel(1);
                    vmSententary.setVibratingTimes(2);
                    VibratingModel vmMsg = new VibratingModel();
                    vmMsg.setEventModelId(2);
                    vmMsg.setVibratingModel(1);
                    vmMsg.setVibratingTimes(1);
                    VibratingModel vmLost = new VibratingModel();
                    vmLost.setEventModelId(11);
                    vmLost.setVibratingModel(1);
                    vmLost.setVibratingTimes(1);
                    vibratingModels.add(vmPhone);
                    vibratingModels.add(vmAlarm);
                    vibratingModels.add(vmSententary);
                    vibratingModels.add(vmMsg);
                    vibratingModels.add(vmLost);

                    quinticDevice.setVibratingEventsModel(vibratingModels,new QuinticCallback<Integer>(){ //保存震动

                        @Override
                        public void onComplete(Integer result) {
                            super.onComplete(result);
                            Log.i(TAG, "设置振动模式成功");
                            configPref.isDefaultSetting().get();
                        }
                        @Override
                        public void onError(QuinticException ex) {

                            super.onError(ex);
                            Log.i(TAG, "设置振动模式失败");
                        }

                        @Override
                        public void onProgress(int progress) {

                            super.onProgress(progress);
                        }
                    });

                    // The callback may arrive off the main thread, so the battery views are
                    // updated through runOnUiThread.
                    MySmartAlertActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tvBattery.setText(String.valueOf(result) +"%");
                            // Icon bands: 20 and below empty, 21 to 40 low, 41 to 60 medium, 61 to
                            // 80 high, above 80 full; for example 55 shows the medium icon and 20
                            // the empty one.
                            if(result <= 20) {
                                ivBattery.setImageResource(R.drawable.battery_empty);
                            } else if(result > 20 && result <= 40) {
                                ivBattery.setImageResource(R.drawable.battery_low);
                            } else if(result > 40 && result <= 60) {
                                ivBattery.setImageResource(R.drawable.battery_medium);
                            } else if(result > 60 && result <= 80) {
                                ivBattery.setImageResource(R.drawable.battery_high);
                            } else if(result > 80) {
                                ivBattery.setImageResource(R.drawable.battery_full);
                            }

                            ivBattery.setVisibility(View.VISIBLE);
                            llBatteryInfo.setVisibility(View.VISIBLE);


                        }
                    });

                    Log.e(TAG,"查询电量成功");
                }

                @Override
                public void onError(QuinticException ex) {

                    super.onError(ex);
                    // A failed battery read hides the battery row but keeps its space in the
                    // layout.
                    MySmartAlertActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            llBatteryInfo.setVisibility(View.INVISIBLE);
                        }
                    });
                    Log.e(TAG,"查询电量失败");
                }

                @Override
                public void onProgress(int progress) {

                    super.onProgress(progress);
                }
            });

        }

        @Override
        public void onError() {
            // Failing to find the device only logs; the battery row keeps whatever setEnable set.
            Log.e(TAG,"查询电量失败");
        }
    }

	/**
	 * A successful reply with lastStatisticsTm shows the formatted time; a successful reply
	 * without it shows the "not synced" text; a failed reply leaves the label unchanged.
	 */
	private class UpdateMsgHanlder extends BaseMessageHandler{
		
		@Override
		protected void handleResp(JSONObject resp) {
			Log.d(TAG, "recv resp "+resp.toString());
			if(ProtocolUtil.isSuccess(resp)){
				if(resp.has("lastStatisticsTm")){
					String time;
					try {
						// A JSONException here is only printed, so the label keeps its previous
						// text.
						time = resp.getString("lastStatisticsTm");
						tvSyncTime.setText("最后同步时间："+Util.yyyyMMddFormat(time));
                    } catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
                    tvSyncTime.setText(getString(R.string.unsync));
                }
			}
		}
	}
	
	//切换防丢提醒的蓝牙设备回调
	private class AntilostRemindDeviceCallback implements BTSyncTool.IFindDevice {

		
		/**
		 * Flips the stored anti-lost state: when the preference is on, the bracelet is told to
		 * disable it, and when it is off, to enable it, with a remind time of 30.
		 */
		@Override
		public void onSuccess(QuinticDevice quinticDevice) {
			//设置防丢失
			Integer remindTime = 30;
            boolean enable;
            if (configPref.antilostRemind().get()) {
                enable = false;
            }else {
                enable = true;
            }
            final boolean isEnabled = enable;
			
			quinticDevice.setAntiLost(isEnabled, remindTime,
					new QuinticCallback<Integer>() {

						@Override
						public void onComplete(Integer result) {

							super.onComplete(result);
							Log.i(TAG, "设置防丢提醒成功");
                            // The new state is written to preferences only after the bracelet
                            // confirms the change.
                            configPref.hasNewAnitlostSetting().put(false);
                            configPref.antilostRemind().put(isEnabled);
                            // Builds a small JSON-like text from the SA_ISOPEN key and the new
                            // state, with %b giving true or false, and keeps it locally before
                            // sending it to the server.
                            String antilostSetting = String.format("{%1$s:%2$b}", Constant.SA_ISOPEN, configPref.antilostRemind().get());
                            configPref.antilostSmartSetting().put(antilostSetting);
                            configPref.isDefaultSetting().put(false);

                            // Any reply from the server, success or not, clears the stored alarm
                            // smart setting.
                            ProtocolUtil.saveSmartAlarmSettings(MySmartAlertActivity.this, new BaseMessageHandler() {

                                @Override
                                protected void handleResp(JSONObject resp) {

                                    Log.i(TAG, "save smart antilost setting ok");
                                    configPref.alarmSmartSetting().put("");
                                }

                            }, userPref.accessToken().get(), antilostSetting, Constant.SMART_ALARM_TYPE_ANTILOST);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (configPref.antilostRemind().get()) {
                                    }
                                    // The toast text follows the new state that was just saved:
                                    // enabled gives the "set" message, disabled gives the
                                    // "cancelled" one.
                                    if (configPref.antilostRemind().get()) {
                                        Toast.makeText(MySmartAlertActivity.this, "设置防丢提醒成功", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(MySmartAlertActivity.this, "取消防丢提醒成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
						}

						@Override
						public void onError(QuinticException ex) {

							super.onError(ex);
							Log.e(TAG, "设置防丢提醒失败");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // On failure the preference has not changed, so the message
                                    // follows the state the bracelet was asked to leave.
                                    if (configPref.antilostRemind().get()) {
                                        Toast.makeText(MySmartAlertActivity.this, "设置防丢提醒失败", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(MySmartAlertActivity.this, "取消防丢提醒失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
						}

						@Override
						public void onProgress(int progress) {

							super.onProgress(progress);
						}
					});
		}

		@Override
		public void onError() {
			Log.e(TAG, "设置防丢提醒失败");
		}
	}

    /**
     * Routes the back key to onLeftBtnClick and always reports it as handled.
     */
    private class BackKeyHandler extends BackKeyHandlerSimpleImp {
        @Override
        protected boolean handleBackKey() {
            MySmartAlertActivity.this.onLeftBtnClick();
            return true;
        }
    }

    /**
     * Gson exclusion strategy that skips any field whose name equals one of the given keys, in
     * every class, and never skips a whole class.
     */
    public class SettingExclusion implements ExclusionStrategy
    {

        String[] keys;
        public SettingExclusion(String[] pkeys)
        {
            this.keys = pkeys;
        }
        @Override
        public boolean shouldSkipClass(Class<?> arg0)
        {

            return false;
        }
        @Override
        public boolean shouldSkipField(FieldAttributes fa)
        {
            boolean skipByName = false;
            // Stops at the first matching key; an empty key array skips nothing.
            for (String key : keys) {
                if (key.equals(fa.getName())) {
                    skipByName = true;
                    break;
                }
            }
            return skipByName;
        }

    }

    /**
     * After an upgrade on generation 3 or later devices, loads the server's smart alarm settings
     * and syncs them to the bracelet through SyncSmartAlarmSettings_, showing progress in the
     * dialog hint. Completion, a sync error and a failed server reply all end in
     * handleUpgradeSuccess.
     */
    private class GetSmartAlarmSettingsHanlder extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {
            if (ProtocolUtil.isSuccess(resp)) {
                // The sync helper is given the activity, the access token, this callback and the
                // server reply, and is started once init returns.
                SyncSmartAlarmSettings_ saSettings = SyncSmartAlarmSettings_.getInstance_(MySmartAlertActivity.this);
                saSettings.init(MySmartAlertActivity.this, userPref.accessToken().get(), new SyncSmartAlarmSettings.ISyncSmartAlarmSettings() {
                    @Override
                    public void onComplete() {
                        Log.i(TAG, "save smart alarm settings ok");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                    // Dismisses first and then calls handleUpgradeSuccess, which
                                    // dismisses the same dialog again before showing the toast.
                                    dialogNotification.dismiss();
                                    handleUpgradeSuccess();


                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress) {
                        Log.i(TAG, "save smart alarm settings progress" + progress + "%");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each progress value is appended as a percentage after the
                                // syncing text, replacing the previous hint.
                                setUpgradeHint(getString(R.string.device_smart_alarm_syncing) + progress + "%");
                            }
                        });
                    }

                    @Override
                    public int onError(String errorMsg) {
                        Log.e(TAG, "save smart alarm settings error:" + errorMsg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A sync error still ends the upgrade as a success, since the
                                // firmware was already flashed.
                                dialogNotification.dismiss();
                                handleUpgradeSuccess();
                            }
                        });
                        return 0;
                    }
                }, resp);
                saSettings.startSyncSmartAlarmSettings();
            } else {
                // A failed server reply skips the alarm sync and reports the upgrade as successful
                // straight away.
                handleUpgradeSuccess();
            }
        }
    }

}

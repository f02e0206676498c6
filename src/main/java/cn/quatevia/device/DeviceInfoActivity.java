/*
 * Shows the bound wristband's details and drives firmware upgrade and unbinding over Bluetooth LE
 * and the server protocol. On start it asks the server for the last sync time, and it fills the
 * device labels from stored bind preferences depending on whether Bluetooth is on. It then finds
 * the stored device address, reads firmware type and version, and asks the server whether newer
 * firmware exists, which opens an upgrade prompt. An upgrade runs a firmware transfer, reconnects
 * after a delay to restore clock and settings, optionally restores smart alarm settings from the
 * server, and then checks for updates again. Unbinding clears the bind on the server, may switch
 * off reminders on the band, then aborts the connection and closes the screen.
 */
package cn.quatevia.device;

import android.os.Handler;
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
import cn.quatevia.bluetooth.SyncBraceletUtil;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSDialogNotification;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.event.CancelBindDevice;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.run.SyncFailActivity_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.GlobalVars;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.symenia.quinticble.FirmwareInfo;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.SedentaryReminder;
import cn.symenia.sync.PutSyncDataInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most device, server and dialog callbacks are nested or anonymous classes that call back into
 * this activity's fields and helper methods, so the progress dialog and the bind preferences are
 * state shared by all of these flows.
 */
@EActivity(R.layout.activity_device_info)
public class DeviceInfoActivity extends BaseActivity implements NaviBarCallback {

    /**
     * Used both as the log tag and, through initActivityName, as the name the base activity stores
     * for this screen.
     */
    private static String TAG = DeviceInfoActivity.class.getName();
    /**
     * Static, so its value is shared by every instance of this activity in the process; the update
     * prompt is shown only while it is false.
     */
    private static boolean isCancelUpdateByUser = false;
    /**
     * Starts as true, so the upgrade button only shows the already-latest toast until a server
     * firmware check reports an upgradeVersion and sets this to false.
     */
    boolean isNewDevice = true;
    /**
     * Cached copy of the stored firmware version, refreshed in setEnable when Bluetooth is enabled
     * and used to fill the device ID label.
     */
    private int deviceVersion = 0;
    /**
     * Routes key presses to handleBackKey so that Back closes the screen in the same way as the
     * navigation bar's left button.
     */
    private BackKeyHandler backKeyHandler = new BackKeyHandler();

    @ViewById(R.id.device_main_layout)
    LinearLayout mainPage;

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @ViewById(R.id.tv_device_id)
    TextView deviceID;

    @ViewById(R.id.tv_device_id2)
    TextView deviceID2;

    @ViewById(R.id.tv_device_sync_time)
    TextView deviceTime;

    @Extra
    boolean isNoStartBind;

    @Pref
    UserPref_ userPref;

    @Pref
    DeviceBindPref_ deviceBindPref;

    @Pref
    ConfigPref_ configPref;

    @ViewById(R.id.iv_bonded)
    ImageView ivBonded;

    /**
     * One progress or status dialog shared by the unbind, upgrade and smart alarm flows; the
     * upgrade helpers below write into its content view, so it has to exist before they run.
     */
    SSDialogNotification dialogNotification;
    /**
     * Version number the server offered in its last firmware check; zero means none was received,
     * and handleUpgradeSuccess stores it as the device version only when it is nonzero.
     */
    int upgradeVersion = 0;
    /**
     * Created with the activity so onInit can hand it to the last sync time request straight away.
     */
    UpdateMsgHanlder updateMsgHanlder = new UpdateMsgHanlder();

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
    }

    /**
     * When the back key handler reports that it consumed the event, this returns true to stop
     * default handling; any other key falls through to the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!backKeyHandler.handle(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    /**
     * 进入页面之后初始化
     */
    @AfterViews
    void onInit() {

        // 初始化加载顶部导航
        naviBar.setCallback(this);

        // 向服务器查询最后同步时间
        ProtocolUtil.synchroLastTime(this, updateMsgHanlder, userPref.accessToken().get());

        // 设置是否可用
        boolean isBLEConnected = true;
        // Bluetooth being enabled is treated as connected here; the adapter state is checked, but
        // there is no actual link to the band at this point.
        if (!BluetoothUtil.isBlueToothEnabled(this)) {
            isBLEConnected = false;
        }
        // With Bluetooth off, the labels switch to a not-connected text and icon, and the device
        // ID label is hidden rather than left showing stale data.
        setEnable(isBLEConnected);

        // 检测是否升级
        checkFirmwareUpdate();
    }

    /*
     * 检测是否升级
     */
    void checkFirmwareUpdate() {

        // 已经连接设备的地址
        String tmpDeviceAddress = deviceBindPref.deviceAddress().get();
        // Nothing happens without a stored address, so an update check only starts after a device
        // has been bound and its address saved; FindDeviceCallback carries the rest of the chain.
        if (tmpDeviceAddress != null && !tmpDeviceAddress.isEmpty()) {
            BTSyncTool.findDevice(this, new FindDeviceCallback(), tmpDeviceAddress, 1);
        }
    }

	/**
	 * 根据蓝牙是否可用显示设备信息
	 */
    private void setEnable(boolean isEnabled) {
        // The format string for the ID label receives the integer firmware version, and the second
        // label receives the stored serial.
        if (isEnabled) {
            deviceVersion = deviceBindPref.deviceVersion().get();
            deviceID.setText(String.format(getString(R.string.deviec_id), deviceVersion));
            deviceID2.setText(String.format(getString(R.string.deviec_id2), deviceBindPref.deviceSerial().get()));
            ivBonded.setImageResource(R.drawable.bonded2);
        } else {
            // Once hidden here, the first label is not made visible again by the enabled branch,
            // which only sets its text.
            deviceID2.setText("设备未连接");
            deviceID.setVisibility(View.GONE);
            ivBonded.setImageResource(R.drawable.unconnect);
        }
    }

    /**
     * 进入这个页面的时候自动回调这个
     */
    public void onResume() {
        super.onResume();
    }

    /**
     * 解绑按钮
     */
    @Click(R.id.btn_unbind)
    void remove() {
        // The confirm callback reuses an existing notification dialog if one was built earlier,
        // then sends the unbind request, whose response is handled by CancelBindDeviceCallback.
        final SSDialogYesNo dialogYesNo = new SSDialogYesNo(DeviceInfoActivity.this, new SSDialogYesNo.Callback() {

            @Override
            public void onConfirm() {
                if (dialogNotification == null) {
                    dialogNotification = new SSDialogNotification(
                            DeviceInfoActivity.this, false);
                }
                dialogNotification.setStringTitle("正在解绑");
                dialogNotification.setStringContent("正在解绑...");
                dialogNotification.setCanceledOnTouchOutside(false);
                // Unlike the upgrade dialog, this one can be dismissed with Back while the unbind
                // request is pending.
                dialogNotification.setCancelable(true);
                dialogNotification.setIntImage(R.drawable.device_bind);
                dialogNotification.show();
                ProtocolUtil.cancelBindDevice(DeviceInfoActivity.this,
                        userPref.accessToken().get(),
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
        dialogYesNo.setIntImg(R.drawable.device_bind);
        dialogYesNo.show();
    }

	/*
     * 中断设备连接
	 */

    void abortBleConnection() {
        // Posts the unbind event, aborts the shared BLE device factory, closes any progress dialog
        // and finishes the activity, so it ends every unbind path.
        Util.eventPost(new CancelBindDevice());
        QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(DeviceInfoActivity.this);
        quinticDeviceFactory.abort();
        if (dialogNotification != null) {
            dialogNotification.dismiss();
        }
        finish();
    }

    /**
     * Called from the sync helper's error callback; it closes the progress dialog and shows the
     * generic update failed toast.
     */
    void handleSyncError() {
        dialogNotification.dismiss();
        Util.showToast(this, getString(R.string.update_failed));
    }

    /**
     * Called when the firmware transfer reports an error; it uses the same dialog dismissal and
     * toast as a sync failure.
     */
    void handleUpgradeError() {
        dialogNotification.dismiss();
        Util.showToast(this, getString(R.string.update_failed));
    }

    /**
     * Writes straight into the shared dialog's content view, and the percentage is inserted
     * through the device_updating format string.
     */
    void setUpgradeProgress(int progress) {
        TextView content = dialogNotification.getContent();
        content.setText(String.format(getString(R.string.device_updating),progress));
    }

    void setUpgradeHint(String hint) {
        TextView content = dialogNotification.getContent();
        content.setText(hint);
    }

    /**
     * Final step of every upgrade branch, even when restoring settings failed: it closes the
     * dialog, stores the new version and reruns the update check.
     */
    void handleUpgradeSuccess() {
        dialogNotification.setStringContent(getString(R.string.device_update_success));
        dialogNotification.dismiss();
        Util.showToast(this, getString(R.string.device_update_success));
        // A zero upgradeVersion means the server never offered a version, so the stored version is
        // left as it was.
        if (upgradeVersion != 0) {
            deviceBindPref.deviceVersion().put(upgradeVersion);
        }
        // Rechecking runs the firmware query again with the version just stored; if the server
        // still reports an upgradeVersion, the prompt appears again, unless the user cancelled it
        // within the last two days.
        checkFirmwareUpdate();
    }

    /**
     * 固件升级
     */
    @Click(R.id.btn_update)
    void onUpdate() {

        // 如果是新的设备 直接提示 最新的设备了
        if (isNewDevice) {
            // isNewDevice stays true until FindDeviceCallback gets a server answer that contains
            // upgradeVersion, so this toast is also shown when no check has finished yet.
            Util.showToast(this, getString(R.string.device_is_lastest));
            return;
        }

        // 如果是在同步中 提示设备在同步
        if (GlobalVars.isAutoSyncing) {
            // An automatic sync in progress blocks the upgrade, because both would use the band at
            // the same time.
            Util.showToast(this, getString(R.string.device_syncing));
            return;
        }

        // 当前设备的固件版本号
        String tmpFirmwareVersion = "" + deviceBindPref.deviceVersion().get();
        // The stored integer version is turned into a string by concatenation, because the
        // firmware helper and the server request take it as text.
        if (ValidatingUtil.isEmpty(tmpFirmwareVersion)) {
            Util.showToast(this, getString(R.string.no_bond_no_update));
            return;
        }

        // 运动目标步数
        final String tmpSportNum = userPref.sportNum().get();

        // 显示正在升级
        dialogNotification = new SSDialogNotification(this, false);
        // The dialog cannot be cancelled, so it stays up until a success or error path dismisses
        // it.
        dialogNotification.setStringTitle(getString(R.string.device_update));
        dialogNotification.setStringContent(getString(R.string.updating));
        dialogNotification.setCanceledOnTouchOutside(false);
        dialogNotification.setCancelable(false);
        dialogNotification.show();

        // 连接的设备地址是空的吗?
        if (TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
            // Without a stored address the band first has to be found by scanning and matching its
            // serial before the upgrade can start.
            searchBracelte(tmpFirmwareVersion, tmpSportNum);
        } else {
            // The stored serial type is passed as the device serial argument of updateDevice; the
            // sport goal string must hold a decimal integer, because updateDevice parses it with
            // Integer.parseInt, which throws NumberFormatException otherwise.
            updateDevice(tmpFirmwareVersion, deviceBindPref.serialType().get(), tmpSportNum);
        }
    }

    /**
     * Runs a bracelet data sync with the stored token, address, serial, goal and generation; when
     * it completes, the firmware upgrade starts through updateDevice.
     */
    void sync() {
        String tmpSportNum = userPref.sportNum().get();
        SyncBraceletUtil tmpSyncBraceletUtil = new SyncBraceletUtil(
                DeviceInfoActivity.this,
                userPref.accessToken().get(),
                deviceBindPref.deviceAddress().get(),
                deviceBindPref.deviceSerial().get(),
                Integer.parseInt(tmpSportNum),
                new SyncBraceletUtil.ISyncBracelet() {
                    // Accumulated progress for the current date, reset to zero whenever the helper
                    // starts a new date.
                    private int progress;
                    private String currentDate;
                    @Override
                    public void onStartSyncDate(String date) {
                        currentDate = date;
                        progress = 0;
                    }

                    @Override
                    public void onComplete(List<PutSyncDataInfo> putSyncDataList) {
                        // Version and goal are read again from preferences at completion time
                        // instead of being captured when the sync began.
                        String tmpFirmwareVersion = "" + deviceBindPref.deviceVersion().get();
                        String tmpSportNum = userPref.sportNum().get();
                        updateDevice(tmpFirmwareVersion, deviceBindPref.serialType().get(), tmpSportNum);
                    }

                    @Override
                    public void onProgress(boolean isWalkData, int stepProgress) {
                        // Walk data fills the first half and other data adds the second half; for
                        // example, a walk progress of 80 sets 40, and a later non-walk progress of
                        // 60 adds 30 to give 70.
                        if (isWalkData) {
                            progress = stepProgress/2;
                        } else {
                            progress += stepProgress/2;
                        }
                        if (dialogNotification != null) {
                            // The hint shows the current date and the raw stepProgress value from
                            // this callback.
                            setUpgradeHint(String.format(getString(R.string.syncing_data), currentDate, stepProgress));
                        }
                    }

                    @Override
                    public void onError() {
                        handleSyncError();
                    }
                },
                deviceBindPref.deviceGeneration().get());
        tmpSyncBraceletUtil.syncBracelet();
    }

    /**
     * Builds a firmware update helper with the token, version, device serial, parsed goal and
     * stored address; its callbacks drive the dialog, and on success they start reconnecting to
     * restore settings.
     */
    void updateDevice(String tmpFirmwareVersion, String tmpDeviceSerial, final String tmpSportNum) {
        FirmwareUpdateUtil firmwareUpdateUtil = new FirmwareUpdateUtil(
                this,
                userPref.accessToken().get(),
                tmpFirmwareVersion,
                tmpDeviceSerial,
                Integer.parseInt(tmpSportNum),
                deviceBindPref.deviceAddress().get(),
                new FirmwareUpdateUtil.IFirmwareUpdate() {
                    @Override
                    public void onNewVersionNotExist() {

                    }

                    @Override
                    public void onSuccess() {
                        // After the transfer succeeds, the band is reconnected so its clock, goal
                        // and possibly smart alarms can be restored before the flow reports
                        // success.
                        Log.i(TAG, "刷新固件成功");

                        // 已经连接设备的地址
                        final String tmpDeviceAddress = deviceBindPref.deviceAddress().get();
                        // Without a stored address there is nothing to reconnect to, so the flow
                        // goes straight to handleUpgradeSuccess on the UI thread.
                        if (tmpDeviceAddress != null && !tmpDeviceAddress.isEmpty()) {
                            Log.i(TAG, "find device");
                            BTSyncTool.findDevice(DeviceInfoActivity.this, new BTSyncTool.IFindDevice() {
                                @Override
                                public void onSuccess(final QuinticDevice quinticDevice) {
                                    Log.i(TAG, "升级成功，开始同步时间和设置");
                                    // A 2500 ms delay comes before setBTProperty; the Handler is
                                    // created in this callback, so it posts to the Looper of the
                                    // thread running the callback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Sends the current date and the parsed goal to the
                                            // band through BTSyncTool.
                                            BTSyncTool.setBTProperty(DeviceInfoActivity.this, quinticDevice, new Date(), Integer.parseInt(tmpSportNum), new BTSyncTool.ISetBTProperty() {
                                                @Override
                                                public void onSuccess() {
                                                    Log.d(TAG, "setProperty success");
                                                    // Only third or later generation bands restore smart
                                                    // alarm settings; the server settings are fetched
                                                    // and then handled by GetSmartAlarmSettingsHanlder,
                                                    // which finishes with handleUpgradeSuccess.
                                                    if (deviceBindPref.deviceGeneration().get() >= 3) {
                                                        ProtocolUtil.getSmartAlarmSettings(DeviceInfoActivity.this, new GetSmartAlarmSettingsHanlder(), userPref.accessToken().get());
                                                    } else {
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
                                                    Log.d(TAG, "setProperty error");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Restoring settings failed, but the upgrade itself
                                                            // succeeded, so the user is warned and the success
                                                            // path still runs.
                                                            Util.showToast(DeviceInfoActivity.this, "恢复手环设置失败，升级过程中请勿断开蓝牙连接或中断升级");
                                                            handleUpgradeSuccess();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }, 2500);
                                }

                                @Override
                                public void onError() {
                                    Log.d(TAG, " error");
                                    DeviceInfoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Failing to reconnect still counts as an upgrade
                                            // success, because the firmware transfer had already
                                            // finished.
                                            handleUpgradeSuccess();
                                        }
                                    });
                                }
                            }, tmpDeviceAddress, 1);
                        } else {
                            DeviceInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleUpgradeSuccess();
                                }
                            });
                        }

                        // Queued after either branch has started, so the dialog text changes to
                        // the time sync hint only if the dialog object exists when this runs.
                        DeviceInfoActivity.this.runOnUiThread(new Runnable() {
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
                        // Progress values from the firmware helper go straight into the dialog
                        // text through setUpgradeProgress.
                        setUpgradeProgress(progress);
                    }

                    @Override
                    public void onError() {
                        handleUpgradeError();
                    }
                });
        // Starting the helper is the only step that begins the transfer; building it alone has no
        // visible effect.
        firmwareUpdateUtil.startUpdate();
    }

    /**
     * Counts calls to searchBracelte; the count is reset to zero only in handleSyncBraceletError.
     */
    int searchNum = 0;
    /**
     * Collects the addresses of found devices whose serial did not match the bound one; the list
     * is passed to findDevice on each search.
     */
    List<String> address = new ArrayList<>();
    /**
     * Scans for a band, reads its serial and, when it matches the bound serial, saves the address,
     * reports it to the server and then starts the upgrade.
     */
    private void searchBracelte(final String tmpFirmwareVersion, final String tmpSportNum) {
        // Incremented before the check, so the first call sees 1 and scans; any retry after that
        // sees 2 or more and ends in handleSyncBraceletError.
        searchNum++;
        // For example, a scan error calls this method again with the count at 2, which takes the
        // else branch, opens the failure screen and resets the count to 0.
        if (searchNum <= 1) {
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(DeviceInfoActivity.this);
            quinticDeviceFactory.findDevice(address, new QuinticCallback<QuinticDevice>() {
                @Override
                public void onComplete(final QuinticDevice result) {
                    BTSyncTool.getDeviceSerial(DeviceInfoActivity.this, result, new BTSyncTool.IGetDeviceSerial() {
                        @Override
                        public void onSucess(String Serial) {
                            // A serial that matches the bound one means this is the user's band,
                            // so its address becomes the stored bound address.
                            if (Serial.equals(deviceBindPref.deviceSerial().get())) {
                                // The address is stored locally before the server confirms it, so
                                // it stays saved even if the server update then fails.
                                deviceBindPref.deviceAddress().put(result.getAddress());
                                // The server has to accept the new address before the upgrade
                                // starts; a failed response goes to the failure screen instead.
                                ProtocolUtil.updateDeviceInfo(DeviceInfoActivity.this, new BaseMessageHandler() {
                                    @Override
                                    protected void handleResp(JSONObject resp) {
                                        if (ProtocolUtil.isSuccess(resp)) {
                                            updateDevice(tmpFirmwareVersion, deviceBindPref.serialType().get(), tmpSportNum);
                                        } else {
                                            handleSyncBraceletError();
                                        }
                                    }
                                }, userPref.accessToken().get(), result.getAddress(), Serial);
                            } else {
                                // A device that does not match is remembered, and the next call
                                // increments the count again, which under the rule above leads to
                                // the failure screen.
                                address.add(result.getAddress());
                                searchBracelte(tmpFirmwareVersion, tmpSportNum);
                            }
                        }

                        @Override
                        public void onError() {
                            // A serial read error and a scan error both retry through the same
                            // counter.
                            searchBracelte(tmpFirmwareVersion, tmpSportNum);
                        }
                    });
                }

                @Override
                public void onError(QuinticException ex) {
                    searchBracelte(tmpFirmwareVersion, tmpSportNum);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        } else {
            handleSyncBraceletError();
        }
    }

    /**
     * Ends any search or sync attempt that failed: it closes the dialog if it is still showing and
     * opens the sync failure screen.
     */
    void handleSyncBraceletError() {
        if (dialogNotification != null && dialogNotification.isShowing()) {
            dialogNotification.dismiss();
        }

        Util.startActivity(this, SyncFailActivity_.class);
        // Resetting the counter lets a later upgrade attempt scan again.
        searchNum = 0;
    }

    /**
     * Used during unbinding to switch off anti-lost and then sedentary reminders on the band;
     * every success or error path ends in abortBleConnection.
     */
    private class RemoveAntilostSedentaryRemindDeviceCallback implements BTSyncTool.IFindDevice {

        @Override
        public void onSuccess(final QuinticDevice quinticDevice) {
            // Anti-lost is turned off first, and the sedentary reminder is only sent after that
            // call completes, so the two commands reach the band one after the other.
            quinticDevice.setAntiLost(false, 30, new QuinticCallback<Integer>() {
                @Override
                public void onComplete(Integer result) {
                    super.onComplete(result);
                    Log.i(TAG, "取消防丢提醒成功");
                    // The local anti-lost flag is cleared only after the band has confirmed the
                    // change.
                    configPref.antilostRemind().put(false);
                    // Builds a disabled reminder whose minute fields and interval are all zero and
                    // whose days array holds one default element.
                    SedentaryReminder sedentaryReminder = new SedentaryReminder();
                    sedentaryReminder.setEnabled(false);
                    int [] daysOfWeek = new int[1];
                    sedentaryReminder.setDaysOfWeek(daysOfWeek);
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
                            // As with anti-lost, the sedentary flag is cleared only when the band
                            // accepts the command; on error the flag stays set, but the connection
                            // is still aborted.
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
                public void onError(QuinticException ex) {
                    super.onError(ex);
                    Log.e(TAG, "取消防丢提醒失败");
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
     * Applies the stored anti-lost preference to a found band with a fixed 30 value and reports
     * the result in a toast.
     */
    private class AntilostRemindDeviceCallback implements BTSyncTool.IFindDevice {

        @Override
        public void onSuccess(QuinticDevice quinticDevice) {

            // 提醒时间
            int tmpRemindTime = 30;

            // 防丢提醒
            boolean tmpIsAntiLost = configPref.antilostRemind().get();

            // 设置手机防丢设置
            quinticDevice.setAntiLost(tmpIsAntiLost, tmpRemindTime, new QuinticCallback<Integer>() {
                @Override
                public void onComplete(Integer result) {
                    super.onComplete(result);
                    Log.i(TAG, "设置防丢提醒成功");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preference is read again on the UI thread to choose between the
                            // enabled and disabled wording of the toast.
                            if (configPref.antilostRemind().get()) {
                                Toast.makeText(DeviceInfoActivity.this, "设置防丢提醒成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DeviceInfoActivity.this, "取消防丢提醒成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                /**
                 * 设置防丢提醒失败
                 */
                @Override
                public void onError(QuinticException ex) {
                    super.onError(ex);
                    Log.e(TAG, "设置防丢提醒失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (configPref.antilostRemind().get()) {
                                Toast.makeText(DeviceInfoActivity.this, "设置防丢提醒失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DeviceInfoActivity.this, "取消防丢提醒失败", Toast.LENGTH_SHORT).show();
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

        /**
         * 连接到蓝牙失败
         */
        @Override
        public void onError() {
            Log.e(TAG, "设置防丢提醒失败");
        }
    }

    /**
     * Any back key the base handler passes here closes the activity, because onLeftBtnClick
     * finishes it.
     */
    private class BackKeyHandler extends BackKeyHandlerSimpleImp {
        @Override
        protected boolean handleBackKey() {
            DeviceInfoActivity.this.onLeftBtnClick();
            return true;
        }
    }

    /**
     * 查询最后同步时间后服务器返回的值
     */
    private class UpdateMsgHanlder extends BaseMessageHandler {
        /**
         * Fills the last sync time label from the server response to the request sent in onInit;
         * an unsuccessful response leaves the label unchanged.
         */
        @Override
        protected void handleResp(JSONObject resp) {

            Log.d(TAG, "recv resp " + resp.toString());
            if (!ProtocolUtil.isSuccess(resp)) {
                return;
            }

            // A present timestamp is reformatted through Util.yyyyMMddFormat, and an absent one
            // shows the unsynced text.
            if (resp.has("lastStatisticsTm")) {
                String time = null;
                try {
                    time = resp.getString("lastStatisticsTm");
                    deviceTime.setText("最后同步时间：" + Util.yyyyMMddFormat(time));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                deviceTime.setText(getString(R.string.unsync));
            }

        }
    }

    /**
     * 解绑设备回调
     */
    class CancelBindDeviceCallback extends BaseMessageHandler {
        /**
         * Handles the server's answer to the unbind request; only a successful answer continues to
         * the device and the local clean-up.
         */
        @Override
        protected void handleResp(JSONObject resp) {
            if (ProtocolUtil.isSuccess(resp)) {
                Util.showToast(DeviceInfoActivity.this, getString(R.string.unbind_success));
                // 获得当前绑定的手环地址
                final String tmpDeviceAddress = deviceBindPref.deviceAddress().get();
                // Reminders are switched off on the band only for generation 3 or later with an
                // address and at least one reminder enabled; the address was copied beforehand,
                // because the bind preferences are cleared right after this branch starts.
                if (tmpDeviceAddress != null && !tmpDeviceAddress.isEmpty()
                    && deviceBindPref.deviceGeneration().get() >= 3
                    && (configPref.sedentaryRemind().get() || configPref.antilostRemind().get())) {
                    // The band search runs in the background and ends in abortBleConnection, while
                    // the bind data is cleared at once.
                    BTSyncTool.findDevice(DeviceInfoActivity.this, new RemoveAntilostSedentaryRemindDeviceCallback(), tmpDeviceAddress, 1);
                } else {
                    // Without reminders to switch off, the connection is aborted and the screen
                    // closes straight away.
                    Util.eventPost(new CancelBindDevice());
                    abortBleConnection();
                }
                // 清空绑定信息
                deviceBindPref.clear();
            } else {
                // On failure the progress dialog opened by the confirm callback is not dismissed
                // here.
                Util.showToast(DeviceInfoActivity.this, getString(R.string.unhind_failed));
            }
        }
    }

    /**
     * 查找设备
     */
    private class FindDeviceCallback implements BTSyncTool.IFindDevice {

        /**
         * 连接成功 封装好的类
         * @param quinticDevice QuinticDevice
         */
        @Override
        public void onSuccess(final QuinticDevice quinticDevice) {
            // Firmware info is read first so that the device type is stored before the version and
            // update queries, which send it to the server.
            quinticDevice.getFirmwareInfo(new QuinticCallback<FirmwareInfo>() {
                @Override
                public void onComplete(FirmwareInfo result) {
                    super.onComplete(result);
                    String tmpDeviceType = "";
                    // A missing info object or device type is stored as an empty string.
                    if (result != null && result.getDeviceType() != null) {
                        tmpDeviceType = new String(result.getDeviceType());
                    }
                    deviceBindPref.serialType().put(tmpDeviceType);

                    // 获得硬件的版本号
                    BTSyncTool.getDeviceVersion(DeviceInfoActivity.this, quinticDevice, new BTSyncTool.IGetDeviceVersion() {

                        /**
                         * 获得硬件的版本号----服务器返回的值的处理
                         */
                        @Override
                        public void onSuccess(int version) {
                            Log.d(TAG, "get version " + version);
                            // The version is stored before the server check, so onUpdate and the
                            // request below both read this value.
                            deviceBindPref.deviceVersion().put(version);
                            // 如果用户近期取消过升级，则不再提醒

                            // 获取上次用户取消升级的时间
                            String tmpLastTimeUserCancelupdate = configPref.lastTimeUserCancelUpdate().get();

                            // 上次的时间不为空
                            if (tmpLastTimeUserCancelupdate != null
                                    && !tmpLastTimeUserCancelupdate.isEmpty()) {
                                String tmpCurrentTime = Util.getCurrentDate();
                                // If the user cancelled an upgrade fewer than two days ago, going
                                // by Util.getDaySub, the server check is skipped; for example, a
                                // difference of 1 returns, and 2 or more continues.
                                if (Util.getDaySub(tmpLastTimeUserCancelupdate, tmpCurrentTime) < 2) {
                                    return;
                                }
                            }

                            // 向服务器端检测是否有新固件
                            ProtocolUtil.checkUpdateFirmware(DeviceInfoActivity.this,
                                    userPref.accessToken().get(),
                                    "" + deviceBindPref.deviceVersion().get(),
                                    deviceBindPref.serialType().get(),
                                    new BaseMessageHandler() {
                                        @Override
                                        protected void handleResp(JSONObject resp) {
                                            String fieldName = "upgradeVersion";
                                            // A failed response leaves isNewDevice and
                                            // upgradeVersion as they were.
                                            if (!ProtocolUtil.isSuccess(resp)) {
                                                return;
                                            }

                                            // 如果服务端没发送过来需要更新的参数  直接走 else 直接提示没更新
                                            if (resp.has(fieldName)) {
                                                String updateHint = "";
                                                try {
                                                    // If either field cannot be read, the exception is
                                                    // swallowed and the prompt still appears with
                                                    // whatever values were read before it.
                                                    upgradeVersion = resp
                                                            .getInt("upgradeVersion");
                                                    updateHint = resp
                                                            .getString("description");
                                                } catch (JSONException e) {
                                                }
                                                // Any answer that contains upgradeVersion enables
                                                // the upgrade button path, whether or not the prompt
                                                // below is shown.
                                                isNewDevice = false;

                                                // 用户是否取消了升级?
                                                if(!isCancelUpdateByUser) {

                                                    // Confirming calls onUpdate directly; cancelling
                                                    // stores the current date, which the two-day check
                                                    // above reads the next time.
                                                    SSDialogYesNo dialogYesNoUpdate = new SSDialogYesNo(
                                                            DeviceInfoActivity.this, new SSDialogYesNo.Callback() {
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
                                                    // A blank description from the server is replaced
                                                    // with a default question.
                                                    if (updateHint == null || updateHint.isEmpty()) {
                                                        updateHint = "要升级到最新的固件?";
                                                    }
                                                    dialogYesNoUpdate.setStringContent(updateHint);
                                                    dialogYesNoUpdate.setIntImg(R.drawable.firmware_update);
                                                    dialogYesNoUpdate
                                                            .setStringCancel("取消");
                                                    dialogYesNoUpdate
                                                            .setStringConfirm("确定");
                                                    dialogYesNoUpdate.show();
                                                }
                                            } else {
                                                // An answer without upgradeVersion means the
                                                // firmware is current, so the upgrade button shows
                                                // the already-latest toast.
                                                isNewDevice = true;
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onError() {
                            // Errors when reading the version, firmware info or finding the device
                            // are only logged, so the labels and isNewDevice stay as they were.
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
     * Handles the server's smart alarm settings after an upgrade: on success it writes them to the
     * band through SyncSmartAlarmSettings_, and in every case it ends in handleUpgradeSuccess.
     */
    private class GetSmartAlarmSettingsHanlder extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            if (ProtocolUtil.isSuccess(resp)) {
                // The settings object is obtained through the generated getInstance_ method and
                // gets the full server response through init before the sync starts.
                SyncSmartAlarmSettings_ saSettings = SyncSmartAlarmSettings_.getInstance_(DeviceInfoActivity.this);
                saSettings.init(DeviceInfoActivity.this, userPref.accessToken().get(), new SyncSmartAlarmSettings.ISyncSmartAlarmSettings() {
                    @Override
                    public void onComplete() {
                        Log.i(TAG, "save smart alarm settings ok");
                        DeviceInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed here and then again inside
                                // handleUpgradeSuccess.
                                dialogNotification.dismiss();
                                handleUpgradeSuccess();
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress) {
                        Log.i(TAG, "save smart alarm settings progress" + progress + "%");
                        DeviceInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress comes from a background callback, so the dialog text is
                                // updated on the UI thread.
                                setUpgradeHint(getString(R.string.device_smart_alarm_syncing) + progress + "%");
                            }
                        });

                    }

                    @Override
                    public int onError(String errMsg) {
                        Log.e(TAG, "save smart alarm settings error:" + errMsg);
                        DeviceInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.showToast(DeviceInfoActivity.this, "恢复手环设置失败，升级过程中请勿断开蓝牙连接或中断升级");
                                dialogNotification.dismiss();
                                // A failed alarm restore still finishes as an upgrade success,
                                // after the same warning toast used when the device properties
                                // fail.
                                handleUpgradeSuccess();
                            }
                        });
                        // The error callback returns 0 to the settings helper after the UI work
                        // has been posted.
                        return 0;
                    }
                }, resp);

                saSettings.startSyncSmartAlarmSettings();

            } else {
                // A failed settings request skips the alarm restore and finishes the upgrade at
                // once.
                handleUpgradeSuccess();
            }
        }
    }
}

/*
 * Lets the user switch call reminders on the bound Bluetooth device on or off and pick a vibration
 * delay, then writes both to the device. onInit copies the stored preferences into phoneRemind and
 * vibrationDelay. The switch button and the seek bar edit only those fields, and initUI redraws
 * from them. save checks Bluetooth and the bound address, then starts a device lookup.
 * PhoneRemindDeviceCallback reads the device's event list, adds or removes the entry equal to 1,
 * sets the delay and writes it back. On confirmation it saves the preferences and uploads them to
 * the server. Every outcome after the lookup starts ends the activity.
 */
package cn.quatevia.mine;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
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
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.BgTransitionUtil;
import cn.symenia.quinticble.EventNotice;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.SeekBarTouchStop;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * 电话提醒
 */
@EActivity(R.layout.activity_device_call_remind)
public class CallRemindSettingActivity extends BaseActivity implements NaviBarCallback {
    private static String TAG = CallRemindSettingActivity.class.getName();

    @ViewById(R.id.main_layout)
    LinearLayout mainPage;

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @ViewById(R.id.ll_vibration_setting)
    LinearLayout llVibrationSetting;

    @ViewById(R.id.device_call_remind)
    SSSettingBox callRemindSSBox;

    @ViewById(R.id.tv_autorun_intro)
    TextView tvAutoRunIntro;

    @ViewById(R.id.seekbar_remind)
    SeekBar sbVibrationDelay;

    @ViewById(R.id.tv_vibration_delay)
    TextView tvVibrationDelay;

    @Pref
    ConfigPref_ configPref;

    @Pref
    DeviceBindPref_ deviceBindPref;
    @Pref
    UserPref_ userPref;

    /**
     * Working copy of the switch state, loaded from configPref in onInit; it reaches preferences
     * only after the device confirms a save.
     */
    private boolean phoneRemind = false;
    /**
     * Delay value shown and sent to the device; the default 3 equals the seek bar offset, so
     * progress 0 maps to it.
     */
    private int vibrationDelay = 3;

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    /**
     * Runs after BTSyncTool finds the bound device; drives the read-modify-write of the device's
     * event notice.
     */
    private class PhoneRemindDeviceCallback implements BTSyncTool.IFindDevice {

        @Override
        public void onSuccess(final QuinticDevice quineticDevice) {
            // Captures the switch state when the device is found, so toggling while the Bluetooth
            // calls are pending does not change what is written or saved.
            final boolean isEnabled = phoneRemind;
            quineticDevice.getEventNotice(new QuinticCallback<EventNotice>() {
                @Override
                public void onComplete(EventNotice eventNotice) {
                    super.onComplete(eventNotice);
                    int[] eventArray = eventNotice.getEventArray();
                    // Looks for the first entry equal to 1 in the device's event list; its
                    // presence is treated as the call reminder being on.
                    boolean hasFound = false;
                    int foundIndex = -1;
                    for (int i = 0; i < eventArray.length; i++) {
                        if (eventArray[i] == 1) {
                            hasFound = true;
                            foundIndex = i;

                            break;
                        }
                    }
                    if (isEnabled) {
                        // Enabling when absent appends 1 at the end, e.g. [2] becomes [2,1]; if
                        // already present the list is left as is.
                        if (!hasFound) {
                            int[] newEventArray = new int[eventArray.length + 1];
                            for (int i = 0; i < eventArray.length; i++) {
                                newEventArray[i] = eventArray[i];
                            }
                            newEventArray[newEventArray.length - 1] = 1;
                            eventNotice.setEventArray(newEventArray);
                        }

                    } else {
                        if (hasFound) {
                            // Removes only the first 1 by copying the rest with j skipping
                            // foundIndex: [0,1,2] with foundIndex 1 gives i=0 copying a[0], then
                            // at i=1 j jumps to 2, giving [0,2]. If the 1 is last, i never reaches
                            // foundIndex and the first n-1 entries are copied.
                            int[] newEventArray = new int[eventArray.length - 1];
                            int j = 0;
                            for (int i = 0; i < newEventArray.length; i++) {
                                if (i == foundIndex) {
                                    j++;
                                }
                                newEventArray[i] = eventArray[j];
                                j++;

                            }
                            eventNotice.setEventArray(newEventArray);
                        }

                    }
                    // The delay is written on every save, even when the list did not change.
                    eventNotice.setDelayTime(vibrationDelay);
                    quineticDevice.setEventNotice(eventNotice, new QuinticCallback<Integer>() {
                        @Override
                        public void onComplete(Integer eventType) {
                            super.onComplete(eventType);
                            // The device answers with an integer; only 1 is taken as success, and
                            // any other value goes to the failure branch.
                            if (eventType == 1) {
                                Log.i(TAG, "设置电话提醒成功");

                                // Preferences are updated only after the device accepted the
                                // notice, so they mirror what the device holds.
                                configPref.hasNewPhoneSetting().put(false);
                                configPref.phoneRemind().put(isEnabled);
                                configPref.vibrationDelay().put(vibrationDelay);
                                configPref.isDefaultSetting().put(false);

                                // Builds a two-key JSON object whose values are quoted strings,
                                // e.g. {"<SA_ISOPEN>":"true","<SA_DELAY>":"5"}, read back from the
                                // just-written preferences.
                                String saData = String.format("{\"%1$s\":\"%2$b\",\"%3$s\":\"%4$d\"}", Constant.SA_ISOPEN, configPref.phoneRemind().get(),
                                        Constant.SA_DELAY, configPref.vibrationDelay().get());
                                // The payload is kept in phoneSmartSetting until the server
                                // response reaches handleResp, which clears it to an empty string.
                                configPref.phoneSmartSetting().put(saData);
                                ProtocolUtil.saveSmartAlarmSettings(CallRemindSettingActivity.this, new BaseMessageHandler() {
                                    @Override
                                    protected void handleResp(JSONObject jsonObject) {
                                        Log.i(TAG, "save smart phone setting ok");
                                        configPref.phoneSmartSetting().put("");

                                    }
                                }, userPref.accessToken().get(), saData, Constant.SMART_ALARM_TYPE_PHONE);

                                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                        Uri.encode("13888888888"));
                                ContentResolver cr = getContentResolver();
                                cr.query(uri,
                                        new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME},
                                        null,
                                        null,
                                        null);

                                // Bluetooth callbacks may run off the main thread, so the toast
                                // and finish are posted to the UI thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Reads the preference rather than isEnabled; here it was
                                        // just set to isEnabled, so the message matches what was
                                        // saved.
                                        if (configPref.phoneRemind().get()) {
                                            Toast.makeText(CallRemindSettingActivity.this, "设置电话提醒成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(CallRemindSettingActivity.this, "取消电话提醒成功", Toast.LENGTH_SHORT).show();
                                        }
                                        finish();
                                    }
                                });
                            } else {
                                Log.e(TAG, "设置短信提醒失败");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // On failure the preference still holds the previously
                                        // saved state, so the message reflects that state rather
                                        // than the requested one.
                                        if (configPref.phoneRemind().get()) {
                                            Toast.makeText(CallRemindSettingActivity.this, "设置电话提醒失败", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(CallRemindSettingActivity.this, "取消电话提醒失败", Toast.LENGTH_SHORT).show();
                                        }
                                        finish();
                                    }
                                });

                            }
                        }

                        @Override
                        public void onError(QuinticException e) {
                            super.onError(e);
                            Log.e(TAG, "设置电话提醒失败");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Device rejected the write with an exception; same message
                                    // choice and finish as the non-1 reply.
                                    if (configPref.phoneRemind().get()) {
                                        Toast.makeText(CallRemindSettingActivity.this, "设置电话提醒失败", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CallRemindSettingActivity.this, "取消电话提醒失败", Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onError(QuinticException e) {
                    // Reading the current event notice failed, so nothing was written to the
                    // device or saved.
                    super.onError(e);
                    Log.e(TAG, "设置电话提醒失败");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (configPref.phoneRemind().get()) {
                                Toast.makeText(CallRemindSettingActivity.this, "设置电话提醒失败", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CallRemindSettingActivity.this, "取消电话提醒失败", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                    });
                }
            });

        }

        @Override
        public void onError() {
            Log.e(TAG, "设置电话提醒失败");
            finish();
        }
    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
        // Reuses a shared background drawable when one is set; otherwise the layout's own
        // background stays.
        if (BgTransitionUtil.bgDrawable != null) {
            mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Lets backKeyHandler consume the key first; only unhandled keys reach the default
        // handling.
        return backKeyHandler.handle(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    private BackKeyHandlerSimpleImp backKeyHandler = new BackKeyHandler();

    private class BackKeyHandler extends BackKeyHandlerSimpleImp {
        @Override
        protected boolean handleBackKey() {
            // Back behaves like the navigation bar's left button, which simply finishes; unsaved
            // edits are discarded.
            CallRemindSettingActivity.this.onLeftBtnClick();
            return true;
        }
    }

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        // init data
        phoneRemind = configPref.phoneRemind().get();
        vibrationDelay = configPref.vibrationDelay().get();
        initUI();
        // The switch flips the local flag and redraws; nothing is sent until save is clicked.
        callRemindSSBox.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneRemind = !phoneRemind;
                initUI();
            }
        });
    }

    /**
     * Redraws from phoneRemind and vibrationDelay; the delay row is shown only while reminders are
     * on.
     */
    private void initUI() {
        if (phoneRemind) {
            llVibrationSetting.setVisibility(View.VISIBLE);
            // Converts the delay back to progress by removing the offset of 3, e.g. a stored delay
            // of 5 gives progress 2.
            sbVibrationDelay.setProgress(vibrationDelay - 3);
            callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
        } else {
            llVibrationSetting.setVisibility(View.GONE);
            callRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
        }
        // Sets the underline flag on the link text; it runs on every redraw.
        tvAutoRunIntro.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    @SeekBarTouchStop(R.id.seekbar_remind)
    void onTouchStopBySport() {

    }

    @SeekBarProgressChange(R.id.seekbar_remind)
    void onProgressChangeOnSeekBar(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is offset by 3, so progress 0 shows and stores a delay of 3; this also fires
        // when initUI sets progress, keeping the label in sync.
        vibrationDelay = progress + 3;
        tvVibrationDelay.setText("" + vibrationDelay);
    }

    @Click(R.id.btn_save)
    void save() {
        // A disabled Bluetooth adapter stops the save with a toast before any device work.
        if (!BluetoothUtil.isBlueToothEnabled(this)) {
            Toast.makeText(CallRemindSettingActivity.this, "蓝牙不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        String deviceAddress = deviceBindPref.deviceAddress().get();
        // With no bound device address the save returns silently and the activity stays open.
        if (deviceAddress == null || deviceAddress.isEmpty()) {
            return;
        }
        if (!BluetoothUtil.isBlueToothEnabled(this)) {
            return;
        }
        configPref.hasNewSmsSetting().put(true);

        // From here the result arrives asynchronously in PhoneRemindDeviceCallback.
        BTSyncTool.findDevice(this, new PhoneRemindDeviceCallback(), deviceAddress, 1);
    }

    @Click(R.id.tv_autorun_intro)
    void onClickAutoRunIntro() {
        // Opens the in-app web view on a help page, passing the URL and page title as extras.
        Intent intent = new Intent(CallRemindSettingActivity.this, WebViewActivity_.class);
        intent.putExtra("url", "http://api.example/web/m/html/list.html");
        intent.putExtra("title", "各品牌手机设置");
        startActivity(intent);
    }

}

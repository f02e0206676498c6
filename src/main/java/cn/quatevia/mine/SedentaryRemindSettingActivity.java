/*
 * Lets the user edit a sedentary reminder (on/off, start and end hour, repeat days and interval)
 * and writes it to a bound Bluetooth bracelet. onInit copies the stored values from configPref
 * into fields, and the toggle, the wheel dialogs and the period picker activity change only those
 * fields before calling initUI or setPeriod to redraw. Confirming checks the times and the bound
 * address, then BTSyncTool.findDevice hands a QuinticDevice to SedentaryRemindDeviceCallback,
 * which builds a SedentaryReminder and sends it. Only after the device reports completion are the
 * fields written back to configPref and a JSON copy uploaded through ProtocolUtil, so leaving the
 * screen any other way discards the edits.
 */
package cn.quatevia.mine;

import android.content.Intent;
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
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.wheeldialog.DialogWheelSedentaryInterval;
import cn.quatevia.wheeldialog.DialogWheelSedentaryTime;
import cn.quatevia.wheeldialog.WheelMinIntervalAdapter;
import cn.quatevia.wheelview.adapters.AbstractWheelTextAdapter;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.SedentaryReminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * 久坐提醒的设置
 */
@EActivity(R.layout.activity_device_sedentary_remind)
public class SedentaryRemindSettingActivity extends BaseActivity implements NaviBarCallback {

    private static final int RESULT_CHANGE_BEGIN_TIME = 0x1;
    private static final int RESULT_CHANGE_END_TIME = RESULT_CHANGE_BEGIN_TIME + 1;
    private static final int RESULT_REQUEST_PERIOD = RESULT_CHANGE_END_TIME + 1;
    private static final int RESULT_REQUEST_INTERVAL = RESULT_REQUEST_PERIOD + 1;

    /**
     * The class name is used both as the log tag and, through initActivityName, as activityName.
     */
    private static String TAG = SedentaryRemindSettingActivity.class.getName();

    @ViewById(R.id.main_layout)
    LinearLayout mainPage;

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    /**
     * Uses the shared background drawable when one has been set; otherwise the layout's own
     * background stays.
     */
    @Override
    protected void setActivityBg() {
        if (null != BgTransitionUtil.bgDrawable) {
            mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }

    @ViewById(R.id.navi)
    NaviBar naviBar;

    /**
     * Its handleBackKey routes the back key to onLeftBtnClick, so back and the navigation bar's
     * left button both just finish without saving.
     */
    private BackKeyHandler backKeyHandler = new BackKeyHandler(); //返回按钮事件处理

    @ViewById(R.id.device_sedentary_remind)
    SSSettingBox sedentaryRemindSSBox; //是否启动久坐提醒

    @ViewById(R.id.device_begin_time)
    NormalInfoItem niBeginTime; //设置久坐的开始时间

    @ViewById(R.id.device_end_time)
    NormalInfoItem niEndTime; //设置久坐的结束时间

    @ViewById(R.id.item_alarm_period)
    NormalInfoItem itemAlarmPeriod; //设置闹铃周期

    @ViewById(R.id.device_interval)
    NormalInfoItem itemDeviceInterval; //设置久坐提醒的时间间隔

    @ViewById(R.id.tv_sedentary_hint)
    TextView tvSedentaryHint; //久坐提醒的提示文字

    @ViewById(R.id.ll_sedentary_setting)
    LinearLayout llSedentarySetting;

    @Pref
    ConfigPref_ configPref;

    @Pref
    UserPref_ userPref;

    @Pref
    DeviceBindPref_ deviceBindPref;

    WheelMinIntervalAdapter minAdapter;

    /**
     * Working copy of the on/off state: it starts from configPref, flips on each toggle tap, and
     * is sent to the device as the enabled flag.
     */
    private boolean sedentaryRemind = false;

    private String sedentaryBeginTime; //久坐提醒开始时间的字符串，例如"09:00"
    private String sedentaryEndTime; //久坐提醒结束时间的字符串，例如"20:00"
    private int sedentaryInterval; //久坐提醒的时间间隔, 单位:min
    private String currPeriod; //久坐提醒的周期，例如"周一、周三、周五"

    @Override
    public void onLeftBtnClick() {
        this.finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    /**
     * Returns true when backKeyHandler reports the key consumed; otherwise the default key
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return backKeyHandler.handle(keyCode, event) ? true : super
                .onKeyDown(keyCode, event);
    }

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        // These fields are the only state the pickers edit; configPref keeps the old values until
        // the device accepts the new ones.
        sedentaryBeginTime = configPref.sedentaryBeginTime().get();
        sedentaryEndTime = configPref.sedentaryEndTime().get();
        sedentaryInterval = configPref.sedentaryInterval().get();
        sedentaryRemind = configPref.sedentaryRemind().get();
        currPeriod = configPref.sedentaryPeriod().get();
        initUI();
        // A tap flips the working flag and redraws; nothing is sent or stored until confirm is
        // pressed.
        sedentaryRemindSSBox.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sedentaryRemind = !sedentaryRemind;
                initUI();
            }
        });
    }

    /**
     * Turning the reminder off only hides the detail rows: the times, period and interval stay in
     * their fields and come back if it is turned on again.
     */
    private void initUI() {
        if (sedentaryRemind) {
            llSedentarySetting.setVisibility(View.VISIBLE);
            sedentaryRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
            niBeginTime.setContent(sedentaryBeginTime);
            niEndTime.setContent(sedentaryEndTime);
            setPeriod(currPeriod);
            // The interval is shown in minutes with a Chinese unit suffix, for example 30 shows as
            // "30分钟".
            itemDeviceInterval.setContent(sedentaryInterval + "分钟");
        } else {
            llSedentarySetting.setVisibility(View.GONE);
            sedentaryRemindSSBox.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
        }
        // The hint is refreshed in both branches, so it always shows the current begin, end and
        // interval.
        resetTvSedentaryHint();
    }

    private void setPeriod(String period) {
        String disString = MyStringUtils.getPeriodDisplayString(this, period);
        itemAlarmPeriod.setContent(disString);
    }

    /**
     * The hint string's placeholders are filled in order with begin time, end time and interval.
     */
    private void resetTvSedentaryHint() {
        tvSedentaryHint.setText(String.format(getResources().getString(R.string.sedentary_hint), sedentaryBeginTime, sedentaryEndTime, sedentaryInterval));
    }


    // device_sedentary_remind is the on/off box, not a seek bar: nothing to listen to here
    void onTouchStopBySport() {
    }


    /**
     * Checks run in order: time range first, then the bound device address; only when both pass is
     * the device search started.
     */
    @Click(R.id.item_confirm_set_alarm)
    void save() {
        // Plain string comparison works because both times are zero-padded 24-hour "HH:mm" text,
        // for example "09:00" < "20:00"; equal times are rejected too.
        if (sedentaryBeginTime.compareTo(sedentaryEndTime) >= 0) {
            Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
        } else {
            String deviceAddress = deviceBindPref.deviceAddress().get();
            if (null == deviceAddress || deviceAddress.isEmpty()) {
                Toast.makeText(this, "设置久坐提醒失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                // This flag is set before the device search starts, so it is already true even if
                // the device is not found or the write fails.
                configPref.hasNewAnitlostSetting().put(true);
                BTSyncTool.findDevice(this, new SedentaryRemindDeviceCallback(), deviceAddress, 1);
            }
        }
    }

    @Click(R.id.item_alarm_period)
    void onClickAlarmPeriod() {
        // The current period goes to the picker as its initial selection; the choice comes back in
        // onActivityResultSelectPeriod.
        MyAlarmSelectPeriodActivity_.intent(this).period(currPeriod).startForResult(RESULT_REQUEST_PERIOD);
    }

    private DialogWheelSedentaryTime dialogWheelSedentaryBeginTime; //久坐提醒开始时间选择器

    @Click(R.id.device_begin_time)
    void onClickBeginTime() {
        // Dismissing the previous instance keeps at most one begin-time picker on screen when the
        // row is tapped again.
        if (dialogWheelSedentaryBeginTime != null) {
            dialogWheelSedentaryBeginTime.dismiss();
        }
        // The picker opens at the current begin time, and SedentaryBeginTimeCallback stores the
        // chosen hour.
        dialogWheelSedentaryBeginTime = new DialogWheelSedentaryTime(this, android.R.style.Theme_Translucent_NoTitleBar, sedentaryBeginTime, new SedentaryBeginTimeCallback());
        dialogWheelSedentaryBeginTime.showDialog();
    }

    private DialogWheelSedentaryTime dialogWheelSedentaryEndTime; //久坐提醒结束时间选择器

    @Click(R.id.device_end_time)
    void onClickEndTime() {
        // As with the begin-time picker, an older end-time dialog is closed before a new one
        // opens.
        if (dialogWheelSedentaryEndTime != null) {
            dialogWheelSedentaryEndTime.dismiss();
        }
        dialogWheelSedentaryEndTime = new DialogWheelSedentaryTime(this, android.R.style.Theme_Translucent_NoTitleBar, sedentaryEndTime, new SedentaryEndTimeCallback());
        dialogWheelSedentaryEndTime.showDialog();
    }

    private DialogWheelSedentaryInterval dialogWheelSedentaryInterval; //久坐提醒间隔时间

    @Click(R.id.device_interval)
    void onClickInterval() {
        // Any earlier interval dialog is closed first; the new one opens at the current interval.
        if (dialogWheelSedentaryInterval != null) {
            dialogWheelSedentaryInterval.dismiss();
        }
        dialogWheelSedentaryInterval = new DialogWheelSedentaryInterval(this, android.R.style.Theme_Translucent_NoTitleBar, sedentaryInterval, new SedentaryIntervalCallback());
        dialogWheelSedentaryInterval.showDialog();
    }

    @OnActivityResult(RESULT_CHANGE_BEGIN_TIME)
    void onActivityResultChangeBeginTime(int result, Intent data) {
        // A cancelled reply leaves the current value unchanged; otherwise the returned time string
        // replaces the begin time and the screen is redrawn.
        if (result != RESULT_CANCELED) {
            this.sedentaryBeginTime = data.getStringExtra(Constant.ALARM_TIME);
            initUI();
        }
    }

    @OnActivityResult(RESULT_CHANGE_END_TIME)
    void onActivityResultChangeEndTime(int result, Intent data) {
        if (result != RESULT_CANCELED) {
            this.sedentaryEndTime = data.getStringExtra(Constant.ALARM_TIME);
            initUI();
        }
    }

    @OnActivityResult(RESULT_REQUEST_INTERVAL)
    void onActivityResultChangeInterval(int result, Intent data) {
        if (result != RESULT_CANCELED) {
            // When the reply has no "interval" extra, 30 minutes is used.
            this.sedentaryInterval = data.getIntExtra("interval", 30);
            initUI();
        }
    }

    /**
     * Updates only the period row, because the hint text does not include the period.
     */
    @OnActivityResult(RESULT_REQUEST_PERIOD)
    void onActivityResultSelectPeriod(int result, Intent data) {
        if (result != RESULT_CANCELED) {
            String selPreiod = data.getStringExtra("selPreiod");
            // A null or empty reply is stored as "", so after any non-cancelled reply currPeriod
            // is never null.
            if (null != selPreiod && !selPreiod.isEmpty()) {
                currPeriod = selPreiod;
                setPeriod(currPeriod);
            } else {
                currPeriod = "";
                setPeriod(currPeriod);
            }
        }
    }

    /******************start timer callback and adapter**************/

    private int maxTextSize = 18;
    private int minTextSize = 14;

    /**
     * Enlarges the wheel item whose text equals curriteItemText to maxTextSize and sets every
     * other view the adapter returns to minTextSize.
     */
    public void setTextviewSize(String curriteItemText, AbstractWheelTextAdapter adapter) {

        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            // The match is by exact text, so two items with identical text would both be enlarged.
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }

    /**
     * Turns the hour picked on the wheel into "HH:mm" text with minutes fixed at zero, for example
     * 9 becomes "09:00".
     */
    private class SedentaryBeginTimeCallback implements DialogWheelSedentaryTime.IWheelCallBack {
        @Override
        public void getWheelCallBack(int value) {
            Calendar calendar = Calendar.getInstance();
            // Only the hour and the zero minute matter here, because the formatter below prints
            // just "HH:mm".
            calendar.set(2015, 12, 12, value, 0);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sedentaryBeginTime = sdf.format(calendar.getTime());
            initUI();
        }
    }

    private class SedentaryEndTimeCallback implements DialogWheelSedentaryTime.IWheelCallBack {
        @Override
        public void getWheelCallBack(int value) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2015, 12, 12, value, 0);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sedentaryEndTime = sdf.format(calendar.getTime());
            initUI();
        }
    }

    /**
     * The interval wheel reports minutes directly, so the value is stored as is and the screen
     * redrawn.
     */
    private class SedentaryIntervalCallback implements DialogWheelSedentaryInterval.IWheelCallBack {
        @Override
        public void getWheelCallBack(int value) {
            sedentaryInterval = value;
            initUI();
        }
    }


    /******************end timer callback and adapter**************/

    private class BackKeyHandler extends BackKeyHandlerSimpleImp {
        @Override
        protected boolean handleBackKey() {
            onLeftBtnClick();
            return true;
        }
    }

    /**
     * Receives the result of BTSyncTool.findDevice: onSuccess builds and sends the reminder,
     * onError only reports failure.
     */
    private class SedentaryRemindDeviceCallback implements BTSyncTool.IFindDevice{

        @Override
        public void onSuccess(QuinticDevice quinticDevice) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                // Parsing drops the minutes, so only whole hours reach the device, for example
                // "09:00" gives 540 and "20:00" gives 1200 as start and end minutes.
                Date beginDate = sdf.parse(sedentaryBeginTime);
                int beginH = beginDate.getHours();
                Date endDate = sdf.parse(sedentaryEndTime);
                int endH = endDate.getHours();
                SedentaryReminder sedentaryReminder = new SedentaryReminder();
                sedentaryReminder.setEnabled(sedentaryRemind);
                // only whole hours are sent to the device
                sedentaryReminder.setStartMinute(beginH*60);
                // The second start and end fields get the same values as the first pair, so both
                // ranges cover the same hours.
                sedentaryReminder.setStartMinute2(beginH*60);
                sedentaryReminder.setEndMinute(endH*60);
                sedentaryReminder.setEndMinute2(endH*60);
                sedentaryReminder.setIntervalMinute(sedentaryInterval);
                // No repeat days are sent when the period is null, empty, contains
                // Constant.AlARM_LABEL_TODAY or contains "永不"; the else branch then sends an empty
                // array.
                if (null != currPeriod && !currPeriod.contains(Constant.AlARM_LABEL_TODAY) && !currPeriod.isEmpty() && !currPeriod.contains("永不")) {
                    // The array length is the number of non-empty pieces after splitting on "周",
                    // for example "周一、周三、周五" gives "", "一、", "三、", "五", so the length is 3.
                    String[] sArray = currPeriod.split("周");
                    int length = 0;
                    for (int i = 0; i < sArray.length; i++) {
                        if (null != sArray[i] && !sArray[i].isEmpty()) {
                            length++;
                        }
                    }

                    int[] days = new int[length];

                    int index = 0;
                    // Days are numbered Sunday = 1 to Saturday = 7 and filled in that order, so
                    // "周一、周三、周五" becomes {2, 4, 6}.
                    if (currPeriod.contains("日")) days[index++] = 1;
                    if (currPeriod.contains("一")) days[index++] = 2;
                    if (currPeriod.contains("二")) days[index++] = 3;
                    if (currPeriod.contains("三")) days[index++] = 4;
                    if (currPeriod.contains("四")) days[index++] = 5;
                    if (currPeriod.contains("五")) days[index++] = 6;
                    if (currPeriod.contains("六")) days[index++] = 7;

                    sedentaryReminder.setDaysOfWeek(days);
                } else {
                    int[] days = new int[0];

                    sedentaryReminder.setDaysOfWeek(days);
                }
                // The write happens in the device callback; the success and failure paths below
                // decide whether anything is stored or the screen closes.
                quinticDevice.setSedentaryReminder(sedentaryReminder, new QuinticCallback<Void>(){
                    @Override
                    public void onComplete(Void result) {
                        super.onComplete(result);
                        Log.i(TAG, "设置久坐提醒成功");
                        // After a successful write both flags are cleared, marking the current
                        // setting as synced and no longer the default.
                        configPref.hasNewSedentarySetting().put(false);
                        configPref.isDefaultSetting().put(false);
                        // The values just written to the bracelet (configPref gets them in the
                        // runnable below). The %b and %d values are quoted, so every field is sent
                        // as a JSON string.
                        String sedentarySetting = String.format("{\"%1$s\":\"%2$b\",\"%3$s\":\"%4$s\",\"%5$s\":\"%6$s\",\"%7$s\":\"%8$s\",\"%9$s\":\"%10$d\"}",
                                Constant.SA_ISOPEN,
                                sedentaryRemind,
                                Constant.SA_STARTTIME,
                                sedentaryBeginTime,
                                Constant.SA_ENDTIME,
                                sedentaryEndTime,
                                Constant.SA_CYCLE,
                                currPeriod,
                                Constant.SA_SIT_TIME,
                                sedentaryInterval);
                        // A null period formats as the text "null"; the locally kept copy
                        // drops every occurrence, so "\"null\"" becomes "\"\"".
                        String saveString = sedentarySetting.replace("null", "");
                        // A local copy is kept before the upload and cleared in handleResp, so a
                        // non-empty value means an upload that has not been answered yet.
                        configPref.sedentarySmartSetting().put(saveString);
                        // The unfiltered JSON goes to the server, so a null period is uploaded as
                        // the text "null", while the stored copy has it removed.
                        ProtocolUtil.saveSmartAlarmSettings(SedentaryRemindSettingActivity.this, new BaseMessageHandler() {
                            @Override
                            protected void handleResp(JSONObject resp) {
                                Log.i(TAG, "save smart sedentary setting ok");
                                configPref.sedentarySmartSetting().put("");
                            }
                        }, userPref.accessToken().get(), sedentarySetting, Constant.SMART_ALARM_TYPE_SEDENTARY);
                        // Runs on the UI thread because it shows a Toast and finishes the
                        // activity, whatever thread the device callback arrives on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sedentaryRemind) {
                                    Toast.makeText(SedentaryRemindSettingActivity.this, "设置久坐提醒成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SedentaryRemindSettingActivity.this, "取消久坐提醒成功", Toast.LENGTH_SHORT).show();
                                }
                                // The edited values become the stored ones only here, after the
                                // device accepted them, so the next onInit starts from what the
                                // bracelet holds.
                                configPref.sedentaryBeginTime().put(sedentaryBeginTime);
                                configPref.sedentaryEndTime().put(sedentaryEndTime);
                                configPref.sedentaryInterval().put(sedentaryInterval);
                                configPref.sedentaryRemind().put(sedentaryRemind);
                                configPref.sedentaryPeriod().put(currPeriod);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        // On failure nothing is saved and the screen stays open with the edits
                        // intact, so the user can press confirm again.
                        super.onError(ex);
                        Log.e(TAG, "设置久坐提醒失败");
                        // The failure message depends on whether the user was turning the reminder
                        // on or off.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sedentaryRemind) {
                                    Toast.makeText(SedentaryRemindSettingActivity.this, "设置久坐提醒失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SedentaryRemindSettingActivity.this, "取消久坐提醒失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                        super.onProgress(progress);
                    }
                });
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Called when the bound device cannot be found; the Toast is posted to the UI thread, and
         * no field or stored value changes.
         */
        @Override
        public void onError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SedentaryRemindSettingActivity.this, "设置久坐提醒失败", Toast.LENGTH_SHORT).show();
                }
            });
            Log.e(TAG, "设置久坐提醒失败");
        }
    }

}

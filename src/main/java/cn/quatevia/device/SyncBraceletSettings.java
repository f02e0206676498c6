/*
 * Pulls a bracelet's settings into local config preferences through a chain of device callbacks:
 * sedentary reminder, alarm slots 1 to 8, anti-lost, event notices, then turn-wrist. Each step
 * talks to the device only when isDefaultSetting or that step's own "has new" flag is set;
 * otherwise it goes straight to the next step. A successful callback starts the next step, so the
 * order is fixed, and any device error ends the chain with iSyncSettings.onError. The last step
 * calls iSyncSettings.onComplete. Separately, uploadSmartSettings posts each queued smart-setting
 * string to the server and clears it once a response is handled.
 */
package cn.quatevia.device;

import android.content.Context;
import android.util.Log;

import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Alarm;
import cn.quatevia.object.AlarmSetting;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.symenia.quinticble.AlarmClock;
import cn.symenia.quinticble.AntiLostSetting;
import cn.symenia.quinticble.EventNotice;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.SedentaryReminder;
import cn.symenia.quinticble.TurnWristInfo;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EBean
public class SyncBraceletSettings {

    /**
     * Listener supplied by the caller; onComplete fires only from the turn-wrist step, and onError
     * receives either a device exception message or a "quinticDevice is null" message naming the
     * step.
     */
    public interface ISyncBraceletSettings {
        void onComplete();
        int  onError(String msg);
        void onProgress(int p);
    }

    /**
     * context, quinticDevice and iSyncSettings are set by syncBraceletSettings and read by every
     * step and callback, so one instance should run only one sync at a time or a second call will
     * redirect the first one's callbacks.
     */
    Context context;
    static String TAG = SyncBraceletSettings.class.getSimpleName();
    @Pref
    DeviceBindPref_ deviceBindPref;
    @Pref
    ConfigPref_ configPref;
    @Pref
    UserPref_ userPref;
    QuinticDevice quinticDevice;
    ISyncBraceletSettings iSyncSettings;
    final int maxRetryCnt = 1;

    /**
     * Stores the arguments in fields, then starts the device chain. uploadSmartSettings is called
     * as soon as getBraceletSetting returns, so the server upload is not ordered after the device
     * reads.
     */
    public void syncBraceletSettings(Context context, final QuinticDevice qDevice, final ISyncBraceletSettings iSyncBraceletSettings)
    {
        this.context = context;
        quinticDevice = qDevice;
        iSyncSettings = iSyncBraceletSettings;

        getBraceletSetting(quinticDevice);
        uploadSmartSettings();
    }

    /**
     * First step; on success, or when skipped, it hands off to the alarm step with an empty list
     * and slot 1.
     */
    private void getBraceletSetting(final QuinticDevice quinticDevice){
        if(quinticDevice == null)
            iSyncSettings.onError("getBraceletSetting quinticDevice is null");
        else {
            Log.i(TAG, "begin sync barcelet setting");
            // isDefaultSetting stays true until the turn-wrist step finishes, so a sync that has
            // never completed reads every section; afterwards only sections flagged as changed are
            // read.
            if ( configPref.isDefaultSetting().get() || configPref.hasNewSedentarySetting().get() ) {
                quinticDevice.getSedentaryReminder(new QuinticCallback<SedentaryReminder>() {
                    @Override
                    public void onComplete(SedentaryReminder sedentaryReminder) {
                        super.onComplete(sedentaryReminder);

                        // The flag is cleared before the later steps run, so an error further down
                        // the chain does not make this section be read again unless
                        // isDefaultSetting is still set.
                        configPref.hasNewSedentarySetting().put(false);

                        if (sedentaryReminder != null) {
                            configPref.sedentaryRemind().put(sedentaryReminder.isEnabled());
                            // Day codes 1 to 7 map to weekday labels starting with Sunday at 1;
                            // other codes are ignored. Each label gets a trailing space, so {2, 4}
                            // gives "周一 周三 ". An empty or null array leaves the stored period
                            // unchanged.
                            int[] daysOfWeek = sedentaryReminder.getDaysOfWeek();
                            String period = "";
                            if (daysOfWeek != null && daysOfWeek.length  > 0) {
                                for (int idx =0; idx < daysOfWeek.length; idx++) {
                                    if (daysOfWeek[idx] == 1)
                                        period += "周日 ";
                                    else if (daysOfWeek[idx] == 2)
                                        period += "周一 ";
                                    else if (daysOfWeek[idx] == 3)
                                        period += "周二 ";
                                    else if (daysOfWeek[idx] == 4)
                                        period += "周三 ";
                                    else if (daysOfWeek[idx] == 5)
                                        period += "周四 ";
                                    else if (daysOfWeek[idx] == 6)
                                        period += "周五 ";
                                    else if (daysOfWeek[idx] == 7)
                                        period += "周六 ";
                                }
                                configPref.sedentaryPeriod().put(period);
                            }

                            // Minute of day split into hour and minute, e.g. 545 gives 9 and 5,
                            // stored as "09:05" by the zero-padding below.
                            int startTimeParamMin = sedentaryReminder.getStartMinuteOfDay2();
                            int startHour = startTimeParamMin / 60;
                            int startMin = startTimeParamMin % 60;

                            // A start of 0 minutes is treated as unset and replaced by 09:00.
                            if (startHour == 0 && startMin == 0) {
                                startHour = 9;
                            }

                            // A negative minute value fails this check and leaves the stored begin
                            // time as it was.
                            if (startHour >= 0 && startMin >= 0) {
                                String startText = String.format("%1$s:%2$s", (startHour > 9) ? Integer.toString(startHour) : "0" + Integer.toString(startHour), (startMin > 9) ? Integer.toString(startMin) : "0" + Integer.toString(startMin));
                                configPref.sedentaryBeginTime().put(startText);
                            }

                            int endTimeParamMin = sedentaryReminder.getEndMinuteOfDay2();
                            int endHour = endTimeParamMin / 60;
                            int endMin = endTimeParamMin % 60;

                            // An end of 0 minutes is treated as unset and replaced by 18:00.
                            if (endHour == 0 && endMin == 0) {
                                endHour = 18;
                            }
                            if (endHour >= 0 && endMin >= 0) {
                                String endText = String.format("%1$s:%2$s", (endHour > 9) ? Integer.toString(endHour) : "0" + Integer.toString(endHour), (endMin > 9) ? Integer.toString(endMin) : "0" + Integer.toString(endMin));
                                configPref.sedentaryEndTime().put(endText);
                            }

                            configPref.sedentaryInterval().put(sedentaryReminder.getIntervalMinute());
                        }
                        // The alarm step starts with a fresh list; that list is filled across the
                        // recursive slot reads.
                        getBraceletAlarmSetting(quinticDevice, new ArrayList<Alarm>(), 1);
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        Log.i(TAG, ex.getMessage());
                        super.onError(ex);
                        // The chain stops here; the later steps are not run and isDefaultSetting
                        // is left as it was.
                        iSyncSettings.onError(ex.getMessage());
                    }
                });
            } else {
                getBraceletAlarmSetting(quinticDevice, new ArrayList<Alarm>(), 1);
            }
        }
    }

    /**
     * Reads one alarm slot per call and recurses with alarmIndex + 1 through slot 8. The shared
     * alarmArray collects the alarms found. When the slots run out or no refresh is needed, the
     * else branch saves the list if required and moves on to the anti-lost step.
     */
    private void getBraceletAlarmSetting(final QuinticDevice quinticDevice, final ArrayList<Alarm> alarmArray, final int alarmIndex){
        if(quinticDevice == null)
            iSyncSettings.onError("getBraceletAlarmSetting quinticDevice is null");
        else {
            Log.i(TAG, "begin sync alarm setting");
            // The flag condition is also checked here, so with no refresh needed no slot is read
            // at all.
            if( alarmIndex <= 8 && (configPref.isDefaultSetting().get() || configPref.hasNewAlarmSetting().get()) ){
                 quinticDevice.getAlarmContentClock(alarmIndex, new QuinticCallback<AlarmClock>() {
                        @Override
                        public void onComplete(AlarmClock alarmClock) {
                            super.onComplete(alarmClock);

                            // A slot with null or blank content is treated as empty and adds
                            // nothing, but the loop still moves to the next slot.
                            if (alarmClock != null && alarmClock.getClockContent() != null &&
                                    !alarmClock.getClockContent().trim().isEmpty()) {
                                Alarm fillinClock = new Alarm();

                                int[] daysOfWeek = alarmClock.getDaysOfWeek();
                                String period = "";
                                if (daysOfWeek != null && daysOfWeek.length > 0) {
                                    for (int idx = 0; idx < daysOfWeek.length; idx++) {
                                        if (daysOfWeek[idx] == 1)
                                            period += "周日 ";
                                        else if (daysOfWeek[idx] == 2)
                                            period += "周一 ";
                                        else if (daysOfWeek[idx] == 3)
                                            period += "周二 ";
                                        else if (daysOfWeek[idx] == 4)
                                            period += "周三 ";
                                        else if (daysOfWeek[idx] == 5)
                                            period += "周四 ";
                                        else if (daysOfWeek[idx] == 6)
                                            period += "周五 ";
                                        else if (daysOfWeek[idx] == 7)
                                            period += "周六 ";
                                    }
                                    fillinClock.period = period;
                                }

                                fillinClock.id = alarmClock.getClockId();
                                fillinClock.isEnabled = alarmClock.isEnabled();
                                fillinClock.label = alarmClock.getClockContent();
                                if (fillinClock.label == null)
                                    fillinClock.label = "";
                                // Same split as the sedentary times, e.g. 450 minutes gives
                                // "07:30"; no default is applied, so 0 gives "00:00".
                                int timeParamMin = alarmClock.getAlarmMinuteOfDay();
                                int hour = timeParamMin / 60;
                                int min = timeParamMin % 60;
                                String timeText = String.format("%1$s:%2$s", (hour > 9) ? Integer.toString(hour) : "0" + Integer.toString(hour), (min > 9) ? Integer.toString(min) : "0" + Integer.toString(min));
                                fillinClock.time = timeText;
                                fillinClock.wakeUp = alarmClock.getClockMark();

                                // An alarm whose id is already in the list is not added again, so
                                // only the first slot reporting a given id is kept.
                                boolean bAdded = false;
                                for (Alarm _alarm : alarmArray) {
                                    if (_alarm.id == fillinClock.id) {
                                        bAdded = true;
                                    }
                                }

                                if (!bAdded)
                                    alarmArray.add(fillinClock);
                            }

                            // Continues with the next slot; after slot 8 this call lands in the
                            // else branch below.
                            getBraceletAlarmSetting(quinticDevice, alarmArray, alarmIndex + 1);
                        }

                        @Override
                        public void onError(QuinticException ex) {
                            super.onError(ex);
                            Log.i(TAG, ex.getMessage());
                            // The alarms collected so far are discarded and hasNewAlarmSetting
                            // stays set, so a later sync rereads every slot.
                            iSyncSettings.onError(ex.getMessage());
                        }
                    });
            } else {
                // This branch is reached both after slot 8 and when no refresh was needed; the
                // repeated flag check makes sure the stored list is replaced only in the first
                // case. An empty list is still saved, which clears the stored alarms.
                if ( configPref.isDefaultSetting().get() || configPref.hasNewAlarmSetting().get() ) {
                    configPref.hasNewAlarmSetting().put(false);
                    AlarmSetting alarmSetting = new AlarmSetting();
                    alarmSetting.alarms = alarmArray;
                    // The field named isEditMode is left out of the stored JSON through
                    // SettingExclusion.
                    String[] exclude = {"isEditMode"};
                    SettingExclusion exclusionPolicy = new SettingExclusion(exclude);
                    Gson gson = new GsonBuilder().setExclusionStrategies((ExclusionStrategy) exclusionPolicy).create();

                    configPref.alarmSetting().put(gson.toJson(alarmSetting));
                }
                getBraceletAntilostSetting(quinticDevice);
            }
        }
    }

    /**
     * Reads the anti-lost switch when default or flagged, then continues to the event-notice step.
     */
    private void getBraceletAntilostSetting(final QuinticDevice quinticDevice) {
        if(quinticDevice == null)
            iSyncSettings.onError("getBraceletAntilostSetting quinticDevice is null");
        else {
            Log.i(TAG, "begin get bracelet antilost setting");
            if ( configPref.isDefaultSetting().get() || configPref.hasNewAnitlostSetting().get() ) {
                quinticDevice.getAntiLostSetting(new QuinticCallback<AntiLostSetting>() {
                    @Override
                    public void onComplete(AntiLostSetting antiLostSetting) {
                        super.onComplete(antiLostSetting);

                        configPref.hasNewAnitlostSetting().put(false);

                        // Only the enabled state is kept from the anti-lost reply.
                        configPref.antilostRemind().put(antiLostSetting.isEnabled());
                        getEventNoticeSetting(quinticDevice);
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        super.onError(ex);
                        Log.i(TAG, ex.getMessage());
                        iSyncSettings.onError(ex.getMessage());
                    }
                });
            } else {
                getEventNoticeSetting(quinticDevice);
            }
        }
    }

    /**
     * Either the SMS or the phone flag is enough to trigger a read, and a read updates both
     * settings.
     */
    private void getEventNoticeSetting(final QuinticDevice quinticDevice) {
        if(quinticDevice == null)
            iSyncSettings.onError("getEventNoticeSetting quinticDevice is null");
        else {
            Log.i(TAG, "begin get getEventNoticeSetting");
            // The phone reminder counts as on only when code 1 comes with a positive delay, and
            // that delay is saved as vibrationDelay.
            if ( configPref.isDefaultSetting().get() || configPref.hasNewSmsSetting().get() || configPref.hasNewPhoneSetting().get() ) {
                quinticDevice.getEventNotice(new QuinticCallback<EventNotice>() {
                    @Override
                    public void onComplete(EventNotice eventNotice) {
                        super.onComplete(eventNotice);
                        int[] eventArray = eventNotice.getEventArray();

                        // Both reminders are reset first, so a code missing from the reply reads
                        // as off. The matching has-new flag is cleared only when its code is
                        // found, so a flag for a reminder that is now off stays set.
                        configPref.smsRemind().put(false);
                        configPref.phoneRemind().put(false);
                        for (int i = 0; i < eventArray.length; i++) {
                            if (eventArray[i] == 2) {  // 1->phone, 2->sms
                                configPref.hasNewSmsSetting().put(false);
                                configPref.smsRemind().put(true);
                            }
                            else if (eventArray[i] == 1 && eventNotice.getDelayTime() > 0) {
                                configPref.hasNewPhoneSetting().put(false);
                                configPref.phoneRemind().put(true);
                                configPref.vibrationDelay().put(eventNotice.getDelayTime());
                            }
                        }
                        // Moves on to the turn-wrist step, which is the last one.
                        getTurnAndLightenSetting(quinticDevice);
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        super.onError(ex);
                        Log.i(TAG, ex.getMessage());
                        iSyncSettings.onError(ex.getMessage());
                    }
                });
            } else {
                getTurnAndLightenSetting(quinticDevice);
            }
        }
    }

    /**
     * Final step; the turn-wrist read happens only when deviceVersion is at least 1013 and a
     * refresh is needed.
     */
    private void getTurnAndLightenSetting(final QuinticDevice quinticDevice) {
        if(quinticDevice == null)
            iSyncSettings.onError("getTurnAndLightenSetting quinticDevice is null");
        else {
            Log.i(TAG, "begin get getTurnAndLightenSetting");
            if(deviceBindPref.deviceVersion().get() >= 1013 &&
                    (configPref.isDefaultSetting().get() || configPref.hasNewTurnAndLigthenSetting().get())) {
                quinticDevice.selectTurnWrist(new QuinticCallback<TurnWristInfo>() {
                    @Override
                    public void onComplete(TurnWristInfo turnWristInfo) {
                        super.onComplete(turnWristInfo);

                        configPref.hasNewTurnAndLigthenSetting().put(false);
                        configPref.turnAndLigthen().put(turnWristInfo.isBoolOpen());
                        // Clearing isDefaultSetting here marks the first full sync as done, so
                        // later syncs read only the sections flagged as changed.
                        configPref.isDefaultSetting().put(false);

                        iSyncSettings.onComplete();
                    }

                    @Override
                    public void onError(QuinticException ex) {
                        super.onError(ex);
                        Log.i(TAG, ex.getMessage());
                        iSyncSettings.onError(ex.getMessage());
                    }
                });
            } else {
                // isDefaultSetting is cleared here and after a successful turn-wrist read.
                configPref.isDefaultSetting().put(false);
                iSyncSettings.onComplete();
            }
        }
    }

    /**
     * Six independent requests, one for each non-empty queued setting. Each string is cleared only
     * inside its own handleResp, so a setting stays queued for the next call until that handler
     * runs. The requests are not ordered against each other or against the device chain.
     */
    public void uploadSmartSettings(){
        String smsSmartSettingToUpload = configPref.smsSmartSetting().get();
        String phoneSmartSettingToUpload = configPref.phoneSmartSetting().get();
        String antilostSmartSettingToUpload = configPref.antilostSmartSetting().get();
        String sedentarySmartSettingToUpload = configPref.sedentarySmartSetting().get();
        String alarmSettingToUpload = configPref.alarmSmartSetting().get();
        String turnAndLightenSmartSettingToUpload = configPref.turnAndLigthenSetting().get();
        // An empty string means nothing is queued, since a handled response puts "" back.
        if(alarmSettingToUpload != null && !alarmSettingToUpload.isEmpty()) {
            ProtocolUtil.saveSmartAlarmSettings(context, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                    Log.i(TAG, "save smart alarm setting ok");
                    //set success
                    configPref.alarmSmartSetting().put("");
                }
            }, userPref.accessToken().get(), alarmSettingToUpload, Constant.SMART_ALARM_TYPE_ClOCK);
        }

        if(sedentarySmartSettingToUpload != null && !sedentarySmartSettingToUpload.isEmpty()) {
            ProtocolUtil.saveSmartAlarmSettings(context, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                    Log.i(TAG, "save smart sedentary setting ok");
                    //set success
                    configPref.sedentarySmartSetting().put("");
                }
            }, userPref.accessToken().get(), sedentarySmartSettingToUpload, Constant.SMART_ALARM_TYPE_SEDENTARY);
        }

        if(antilostSmartSettingToUpload != null && !antilostSmartSettingToUpload.isEmpty()) {
            ProtocolUtil.saveSmartAlarmSettings(context, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                    Log.i(TAG, "save smart antilost setting ok");
                    //set success
                    configPref.antilostSmartSetting().put("");
                }
            }, userPref.accessToken().get(), antilostSmartSettingToUpload, Constant.SMART_ALARM_TYPE_ANTILOST);
        }

        if(smsSmartSettingToUpload != null && !smsSmartSettingToUpload.isEmpty()) {
            ProtocolUtil.saveSmartAlarmSettings(context, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                    Log.i(TAG, "save smart msg settings ok");
                    //set success
                    configPref.smsSmartSetting().put("");
                }
            }, userPref.accessToken().get(), smsSmartSettingToUpload, Constant.SMART_ALARM_TYPE_MSG);
        }

        if(phoneSmartSettingToUpload != null && !phoneSmartSettingToUpload.isEmpty()) {
            ProtocolUtil.saveSmartAlarmSettings(context, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                    Log.i(TAG, "save smart phone setting ok");
                    //set success
                    configPref.phoneSmartSetting().put("");
                }
            }, userPref.accessToken().get(), phoneSmartSettingToUpload, Constant.SMART_ALARM_TYPE_PHONE);
        }

        if(turnAndLightenSmartSettingToUpload != null && !turnAndLightenSmartSettingToUpload.isEmpty()) {
            ProtocolUtil.saveSmartAlarmSettings(context, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                    Log.i(TAG, "save turnAndLigthen setting ok");
                    //set success
                    configPref.turnAndLigthenSetting().put("");
                }
            }, userPref.accessToken().get(), turnAndLightenSmartSettingToUpload, Constant.SMART_ALARM_TYPE_TURNLIGTHEN);
        }
    }

    /**
     * Gson exclusion policy that skips any field whose name matches one of the given keys exactly,
     * in any class; whole classes are never skipped.
     */
    class SettingExclusion implements ExclusionStrategy{
        String[] keys;
        public SettingExclusion(String[] keys){
            this.keys = keys;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Linear scan over keys; with keys {"isEditMode"} only a field named isEditMode
            // returns true.
            boolean bExcept = false;
            for(String key : keys){
                if(key.equals(f.getName())) {
                    bExcept = true;
                    break;
                }
            }
            return bExcept;
        }
    }
}

/*
 * Applies a server-sent reminder settings object to local preferences, then pushes selected parts
 * to a connected band over BLE in a chain of callbacks. startSyncSmartAlarmSettings reads each
 * entry of "reminders" by type, writes ConfigPref values and sets the get* flags. An empty list
 * writes defaults instead. It then calls syncSedentarySetting, which leads to syncAlarmSetting
 * (one device write per alarm) and ends in setTurnAndLigthenSetting. Progress, completion and
 * errors go to the ISyncSmartAlarmSettings listener, and init must run first because context,
 * listener and settings are only set there.
 */
package cn.quatevia.device;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.object.Alarm;
import cn.quatevia.object.Constant;
import cn.quatevia.phone.SMS;
import cn.quatevia.phone.SMSObserver;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.symenia.quinticble.AlarmClock;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.SedentaryReminder;
import cn.symenia.quinticble.TurnWristInfo;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The get* flags and progress are only ever raised or set to true, never cleared, so a second run
 * on the same instance starts from the values the previous run left.
 */
@EBean
public class SyncSmartAlarmSettings {
	static String TAG = SyncSmartAlarmSettings.class.getSimpleName();

	@Pref
	ConfigPref_ configPref;

	@Pref
    DeviceBindPref_ deviceBindPref;

	ISyncSmartAlarmSettings iSyncSettings;

	Context context;
	String accessToken;

	JSONObject settings;
	final int maxRetryCnt = 1;
	/**
	 * Percentage passed to onProgress; it grows by 10 after the sedentary write and on each alarm
	 * step, and only syncAlarmSetting caps it at 100.
	 */
	int progress = 0;

	/**
	 * These flags decide which device writes the chain performs; phone and message entries set no
	 * flag and are stored locally only.
	 */
	boolean getSedentarySetting = false;
	boolean getAntiLostSetting = false;
	boolean getAlarmSetting = false;
    boolean getTurnAndLigthenSetting = false;

	/**
	 * jsSetting must hold a "reminders" array, or startSyncSmartAlarmSettings reports onError and
	 * sends nothing to the device.
	 */
	public void init(Context context, String accessToken, ISyncSmartAlarmSettings syncSetting, JSONObject jsSetting) {
		this.context = context;
		this.accessToken = accessToken;
		this.iSyncSettings = syncSetting;
		this.settings = jsSetting;
	}

	public void startSyncSmartAlarmSettings() {
		int i;
		try {
			// A JSONException anywhere in the loop jumps to the catch, so entries handled before
			// it stay written to preferences while the device chain never starts.
			JSONArray jsReminders = settings.getJSONArray("reminders");
			for (i = 0; i < jsReminders.length(); ++i) {
				JSONObject jsonObject = jsReminders.getJSONObject(i);
				int type = jsonObject.getInt("type");
				if(type == Constant.SMART_ALARM_TYPE_PHONE) {
					// The content field is itself a JSON string, so it is parsed a second time
					// here.
					JSONObject jsContent = new JSONObject(jsonObject.getString(Constant.SA_CONTENT));
					boolean isOpen = jsContent.getBoolean(Constant.SA_ISOPEN);
					int delay = jsContent.getInt(Constant.SA_DELAY);

					//来电提醒
					configPref.phoneRemind().put(isOpen);
					//震动提醒
					configPref.vibrationDelay().put(delay);

					// Any recognised entry marks the stored settings as no longer the defaults.
					configPref.isDefaultSetting().put(false);

					if (isOpen) {
						// The query result is not used
						String number = "00000000000";
						Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
						ContentResolver mContentResolver = context.getContentResolver();
						mContentResolver.query(lookupUri, new String[]{ContactsContract.Data._ID,ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
					}
				}else if(type ==  Constant.SMART_ALARM_TYPE_ClOCK) {
					getAlarmSetting = true;
					// Each clock entry replaces the stack, so if the list holds two clock entries
					// only the later one is stored and sent.
					alarms = new Stack<Alarm>();
					JSONObject jsContent = new JSONObject(jsonObject.getString(Constant.SA_CONTENT));
					JSONArray jaAlarm = jsContent.getJSONArray("alarm");
					for (int j = 0; j < jaAlarm.length(); ++j) {
						JSONObject jo = jaAlarm.getJSONObject(j);
						Alarm alarm = new Alarm();
						alarm.id = jo.getInt(Constant.SA_CLOCK_ID);
						alarm.label = jo.getString(Constant.SA_CLOCK_NAME);
						alarm.time = jo.getString(Constant.SA_CLOCK_TIME);
						alarm.isEnabled = jo.getBoolean(Constant.SA_ISOPEN);
						alarm.period = jo.getString(Constant.SA_CYCLE);
						// This cycle value is stored as an empty period, which later sends an
						// empty day list to the device.
						if(alarm.period.equals("永不")) {
							alarm.period = "";
						}

						//是否唤醒模式 1:开启 0:关闭
						if(jo.has(Constant.SA_WAKEUP)) {
							String wakeUp = jo.getString(Constant.SA_WAKEUP);
							if(wakeUp.toUpperCase().contains("F")) {
								alarm.wakeUp = 0;
							}else if(wakeUp.toUpperCase().contains("T")) {
								alarm.wakeUp = 1;
							}else if(wakeUp.contains("0")) {
								alarm.wakeUp = 0;
							}else if(wakeUp.contains("1")) {
								alarm.wakeUp = 1;
							}
						}



						// Alarms are pushed in array order and popped in reverse, so the device
						// receives the last listed alarm first.
						alarms.push(alarm);
					}
					Gson gson = new GsonBuilder()
							.setExclusionStrategies(new SettingExclusion(new String[]{"isEditMode"}))
							.create();
					// The isEditMode field is left out, and the result is wrapped with a
					// single-quoted key, e.g. {'alarms':[...]}.
					configPref.alarmSetting().put("{'alarms':" + gson.toJson(alarms) + "}");

					configPref.isDefaultSetting().put(false);

				}else if(type == Constant.SMART_ALARM_TYPE_SEDENTARY) {
					getSedentarySetting = true;
					JSONObject jsContent = new JSONObject(jsonObject.getString(Constant.SA_CONTENT));
					String cycle = "";
					if(jsContent.has(Constant.SA_CYCLE)) {
						cycle = jsContent.getString(Constant.SA_CYCLE);
						if(cycle.equals("永不")) {
							cycle = "";
						}
					}

					boolean isOpen = jsContent.getBoolean(Constant.SA_ISOPEN);
					String sTime = jsContent.getString(Constant.SA_STARTTIME);
					String eTime = jsContent.getString(Constant.SA_ENDTIME);
					int sitTime = jsContent.getInt(Constant.SA_SIT_TIME);
					// A midnight start or end cannot be stored; it is replaced by 09:00 or 18:00.
					if(sTime.equals("00:00") || sTime.equals("0:00")) {
						sTime = "09:00";
					}

					if(eTime.equals("00:00") || eTime.equals("0:00")) {
						eTime = "18:00";
					}

					configPref.sedentaryRemind().put(isOpen);
					configPref.sedentaryBeginTime().put(sTime);
					configPref.sedentaryEndTime().put(eTime);
					configPref.sedentaryPeriod().put(cycle);
					configPref.sedentaryInterval().put(sitTime);

					configPref.isDefaultSetting().put(false);

				}else if(type == Constant.SMART_ALARM_TYPE_MSG) {
					JSONObject jsContent = new JSONObject(jsonObject.getString(Constant.SA_CONTENT));
					boolean isOpen = jsContent.getBoolean(Constant.SA_ISOPEN);
					configPref.smsRemind().put(isOpen);

					configPref.isDefaultSetting().put(false);

					if(isOpen) {
						// The query result is not used
						ContentResolver resolver = context.getContentResolver();
						resolver.query(SMS.CONTENT_URI,
								SMSObserver.PROJECTION,
								String.format("_id > %s and (type = 1)", 0), null, "date desc");
					}

				}else if(type == Constant.SMART_ALARM_TYPE_ANTILOST) {
					getAntiLostSetting = true;
					JSONObject jsContent = new JSONObject(jsonObject.getString(Constant.SA_CONTENT));
					boolean isOpen = jsContent.getBoolean(Constant.SA_ISOPEN);
					configPref.antilostRemind().put(isOpen);

					configPref.isDefaultSetting().put(false);
				}else if(type == Constant.SMART_ALARM_TYPE_TURNLIGTHEN) {
                    getTurnAndLigthenSetting = true;
                    JSONObject jsContent = new JSONObject(jsonObject.getString(Constant.SA_CONTENT));
                    boolean isOpen = jsContent.getBoolean(Constant.SA_ISOPEN);
                    configPref.turnAndLigthen().put(isOpen);

                    configPref.isDefaultSetting().put(false);
                }
			}

			//恢复出厂设置
			if(jsReminders.length() == 0) {
				configPref.isDefaultSetting().put(true);

				getAlarmSetting = true;
				getAntiLostSetting = true;
				getSedentarySetting = true;

				//来电提醒
				configPref.phoneRemind().put(false);
				//震动提醒
				configPref.vibrationDelay().put(3);

				//闹钟提醒
				alarms = new Stack<Alarm>();
				// Eight disabled alarms with ids 1 to 8 at 00:00 are sent to the device, while the
				// stored alarm setting becomes an empty string.
				for(i = 1; i <= 8; i++) {
					Alarm a = new Alarm();
					a.id = i;
					a.label = "";
					a.time = "00:00";
					a.isEnabled = false;
					a.period = "";
					alarms.push(a);
				}
				configPref.alarmSetting().put("");

				//久坐提醒
				configPref.sedentaryRemind().put(false);
				configPref.sedentaryBeginTime().put("09:00");
				configPref.sedentaryEndTime().put("18:00");
				configPref.sedentaryPeriod().put("");
				configPref.sedentaryInterval().put(30);

				configPref.smsRemind().put(false);
				configPref.antilostRemind().put(false);

			}
			// The device chain starts only after every preference is written, because the sync
			// methods read their values back from configPref.
			syncSedentarySetting();

		} catch (JSONException e) {
			e.printStackTrace();
			iSyncSettings.onError("handle jsonobject error");
		}
	}

	/**
	 * Without a connected device this calls onComplete at once and skips alarms and turn-wrist. A
	 * null stored period skips the sedentary write and goes on to alarms.
	 */
	void syncSedentarySetting() {
		if(getSedentarySetting) {

			// Reports the current progress before the write, which is 0 on a first run.
			iSyncSettings.onProgress(progress);
			QuinticDevice qdevice = QuinticBleAPISdk.resultDevice;
			if(qdevice != null) {
				SedentaryReminder sedentaryReminder;
				sedentaryReminder = new SedentaryReminder();
				sedentaryReminder.setEnabled(configPref.sedentaryRemind().get());
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String period = configPref.sedentaryPeriod().get();

				if (period != null) {
					try {
						Date beginTime = sdf.parse(configPref.sedentaryBeginTime().get());
						int beginH = beginTime.getHours();
						int beginM = beginTime.getMinutes();

						Date endTime = sdf.parse(configPref.sedentaryEndTime().get());
						int endH = endTime.getHours();
						int endM = endTime.getMinutes();

						// When the reminder is off, only the enabled flag is set and times and
						// days stay at the SedentaryReminder defaults.
						if (configPref.sedentaryRemind().get()) {
							// Only the hour is used: a begin time of 09:30 gives 9 * 60 = 540.
							sedentaryReminder.setStartMinute(beginH * 60 + 0);
							sedentaryReminder.setStartMinute2(beginH * 60 + 0);
							sedentaryReminder.setEndMinute(endH * 60 + 0);
							sedentaryReminder.setEndMinute2(endH * 60 + 0);
							sedentaryReminder.setIntervalMinute(configPref.sedentaryInterval().get());

							if (period == null || period.isEmpty()) {
								sedentaryReminder.setDaysOfWeek(new int[0]);
							} else {
								// The array gets one slot per non-empty piece after splitting on
								// the separator. The day checks below fill it in
								// Sunday-to-Saturday order with Calendar constants, whatever order
								// the text lists them in.
								String[] sArray = period.split("周");
								int length = 0;
								for (int i = 0; i < sArray.length; ++i) {
									if (sArray[i] != null && !sArray[i].isEmpty()) {
										length++;
									}
								}
								int[] daysOfWeek = new int[length];
								int index = 0;

								if (period.contains("日")) {
									daysOfWeek[index++] = Calendar.SUNDAY;
								}
								if (period.contains("一")) {
									daysOfWeek[index++] = Calendar.MONDAY;
								}
								if (period.contains("二")) {
									daysOfWeek[index++] = Calendar.TUESDAY;
								}
								if (period.contains("三")) {
									daysOfWeek[index++] = Calendar.WEDNESDAY;
								}
								if (period.contains("四")) {
									daysOfWeek[index++] = Calendar.THURSDAY;
								}
								if (period.contains("五")) {
									daysOfWeek[index++] = Calendar.FRIDAY;
								}
								if (period.contains("六")) {
									daysOfWeek[index++] = Calendar.SATURDAY;
								}
								sedentaryReminder.setDaysOfWeek(daysOfWeek);
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
						iSyncSettings.onError(e.getMessage());
					}
					qdevice.setSedentaryReminder(sedentaryReminder, new QuinticCallback<Void>() {
						@Override
						public void onProgress(int current) {
							super.onProgress(current);
						}

						@Override
						public void onComplete(Void result) {
							Log.i(TAG, "设置久坐提醒成功");
							// This increment is not capped; syncAlarmSetting adds its own 10 right
							// after.
							iSyncSettings.onProgress(progress += 10);
							syncAlarmSetting();
						}

						@Override
						public void onError(QuinticException ex) {
							super.onError(ex);
							Log.e(TAG, "设置久坐提醒失败");
							// An error ends the chain, so alarms and turn-wrist are not sent.
							iSyncSettings.onError(ex.getMessage());
						}
					});
				} else {
					syncAlarmSetting();
				}
			}else {
				iSyncSettings.onComplete();
			}

		}else {
			syncAlarmSetting();
		}
	}

	/**
	 * Sends the anti-lost switch with a fixed maxTime of 30 and goes on to alarms on success.
	 * resultDevice is dereferenced without a check, so a device must be connected.
	 */
	void syncAntilostSetting() {
		if(getAntiLostSetting) {
			int maxTime = 30;
			boolean bOpen = configPref.antilostRemind().get();

			QuinticDevice qdevice = QuinticBleAPISdk.resultDevice;
			qdevice.setAntiLost(bOpen, maxTime, new QuinticCallback<Integer>() {
				@Override
				public void onProgress(int current) {
					super.onProgress(current);
				}

				@Override
				public void onComplete(Integer result) {
					Log.i(TAG, "设置防丢提醒成功");
					iSyncSettings.onProgress(progress += 10);
					syncAlarmSetting();
				}

				@Override
				public void onError(QuinticException ex) {
					super.onError(ex);
					Log.e(TAG, "设置防丢提醒失败");
					iSyncSettings.onError(ex.getMessage());
				}
			});
		}else {
			syncAlarmSetting();
		}
	}

	Stack<Alarm> alarms;
	/**
	 * Each call raises progress by 10 while it stays within 100, pops one alarm and sends it, and
	 * the success callback calls this method again. Once the stack is empty, it moves on to
	 * turn-wrist. With the eight reset alarms after the sedentary step, progress goes 20, 30 … 90
	 * as alarms 8 down to 1 are sent, then 100 on the empty call. getAlarmSetting is only set
	 * together with a new stack, so alarms is not null here.
	 */
	void syncAlarmSetting() {
		if(getAlarmSetting) {
            if(progress + 10 <= 100) {
                progress += 10;
            }
			iSyncSettings.onProgress(progress);
			QuinticDevice qdevice = QuinticBleAPISdk.resultDevice;
			if(alarms.size() > 0) {
				Alarm alarm = alarms.pop();
				AlarmClock alarmClock = new AlarmClock();
                alarmClock.setEnabled(alarm.isEnabled);
                alarmClock.setClockId(alarm.id);
				alarmClock.setClockMark(0);
				alarmClock.setClockContent(alarm.label);
				Log.i(TAG, "闹钟" + alarm.label);

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				try {
					// The "HH:mm" time becomes minute of day, e.g. "07:30" gives 7 * 60 + 30 =
					// 450.
					Date beginTime = sdf.parse(alarm.time);
					int currHour = beginTime.getHours();
					int currMin = beginTime.getMinutes();
					alarmClock.setAlarmMinuteOfDay(currHour * 60 + currMin);

					// A null or empty period, or one containing the once label, sends no repeat
					// days.
					if (alarm.period == null || alarm.period.isEmpty() || alarm.period.contains(Constant.AlARM_LABEL_ONCE)) {
						int[] daysOfWeek = new int[0];
				        alarmClock.setDaysOfWeek(daysOfWeek);
					} else {
						String[] sArray = alarm.period.split("周");
						int length = 0;
						for (int i = 0; i < sArray.length; ++i) {
							if (sArray[i] != null && !sArray[i].isEmpty()) {
								length++;
							}
						}
						int[] daysOfWeek = new int[length];
						int index = 0;

						if (alarm.period.contains("日")) {
							daysOfWeek[index++] = Calendar.SUNDAY;
						}
						if (alarm.period.contains("一")) {
							daysOfWeek[index++] = Calendar.MONDAY;
						}
						if (alarm.period.contains("二")) {
							daysOfWeek[index++] = Calendar.TUESDAY;
						}
						if (alarm.period.contains("三")) {
							daysOfWeek[index++] = Calendar.WEDNESDAY;
						}
						if (alarm.period.contains("四")) {
							daysOfWeek[index++] = Calendar.THURSDAY;
						}
						if (alarm.period.contains("五")) {
							daysOfWeek[index++] = Calendar.FRIDAY;
						}
						if (alarm.period.contains("六")) {
							daysOfWeek[index++] = Calendar.SATURDAY;
						}
						alarmClock.setDaysOfWeek(daysOfWeek);
					}

					qdevice.setAlarmContentClock(alarmClock, new QuinticCallback<Void>() {
						@Override
						public void onComplete(Void aVoid) {
							syncAlarmSetting();
						}

						@Override
						public void onError(QuinticException e) {
							super.onError(e);
							// A failed write ends the chain, so the remaining alarms and
							// turn-wrist are not sent.
							iSyncSettings.onError(e.getMessage());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					iSyncSettings.onError(e.getMessage());
				}
			}else {
                setTurnAndLigthenSetting();
            }
		}else {
            setTurnAndLigthenSetting();
        }
	}

    /**
     * Last link of the chain. Only its success path forces progress to 100 before onComplete.
     */
    void setTurnAndLigthenSetting() {
        // Sent only when the flag is set, a device is connected and the stored device version is at
        // least 1013. Otherwise
        // the chain ends here with onComplete and progress is not raised to 100.
        if(getTurnAndLigthenSetting && deviceBindPref.deviceVersion().get() >= 1013
                && QuinticBleAPISdk.resultDevice != null) {
            //翻腕亮屏开关状态
            boolean bOpen = configPref.turnAndLigthen().get();

            QuinticDevice qdevice = QuinticBleAPISdk.resultDevice;

            TurnWristInfo turnInfo = new TurnWristInfo();
            turnInfo.setBoolOpen(bOpen);
            turnInfo.setPosition(0);
            qdevice.setTurnWrist(turnInfo, new QuinticCallback<Integer>() {

                @Override
                public void onComplete(Integer result) {
                    Log.i(TAG, "设置翻腕亮屏成功");
                    iSyncSettings.onProgress(100);
                    iSyncSettings.onComplete();
                }

                @Override
                public void onError(QuinticException ex) {
                    super.onError(ex);
                    Log.e(TAG, "设置翻腕亮屏失败");
                    iSyncSettings.onError(ex.getMessage());
                }
            });
        }else {
            iSyncSettings.onComplete();
        }
    }

	/**
	 * Gson strategy that skips, in any class, each field whose name exactly equals one of the
	 * given keys; no whole class is skipped.
	 */
	class SettingExclusion implements ExclusionStrategy {
		String[] keys;

		public SettingExclusion(String[] keys) {
			super();
			this.keys = keys;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}

		@Override
		public boolean shouldSkipField(FieldAttributes field) {
			boolean skip = false;
			for (String key : keys) {
				if (key.equals(field.getName())) {
					skip = true;
					break;
				}
			}
			return skip;
		}

	}

	/**
	 * Callers may see the same progress value twice, since the sedentary step reports before and
	 * after its write. They may also see onError followed by onComplete when a sedentary time
	 * fails to parse. The int returned by onError is ignored here.
	 */
	public interface ISyncSmartAlarmSettings {
		void onProgress(int progress);
		void onComplete();
		int onError(String error);
	}
}

package cn.quatevia.phone;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 来电提醒
 */
@EService
public class RemindService extends Service {

    public static final String TAG = "RemindService";
    /**
     * Action code for new-message reminders, sent by SMSHandler. It must differ from the
     * call-state values 0, 1 and 2 read from the same "action" extra.
     */
    public static final int SMS_REMIND = 4;

    private Timer mPhoneRemindTimer;
    private Timer mSmsRemindTimer;
    private TimerTask smsRemindTimerTask;
    private TimerTask phoneRemindTimerTask;
    /**
     * Bodies of the last five reminded messages, used to skip repeats. It is created in onCreate.
     */
    private List<String> remindedSMS;

    @Pref
    ConfigPref_ configPref;

    @Pref
    DeviceBindPref_ deviceBindPref;

    /**
     * Ringing clears closePhoneRemindDeviceCallback, and idle or offhook clears
     * phoneRemindDeviceCallback. The remind callback checks this to avoid scheduling after a
     * hang-up.
     */
    private PhoneRemindDeviceCallback phoneRemindDeviceCallback;
    private ClosePhoneRemindDeviceCallback closePhoneRemindDeviceCallback;
    private SmsRemindDeviceCallback smsRemindDeviceCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void onCreate() {
        Log.i(TAG, "onCreate().");

        super.onCreate();

        remindedSMS = new ArrayList<String>();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy().");

        super.onDestroy();
    }

    /**
     * Any exception, including a null adapter, gives false instead of throwing.
     */
    public static Boolean isBlueToothEnabled(Context ctx) {
        try {
            BluetoothAdapter adaptor = getAdaptor(ctx);
            if (adaptor.isEnabled()) {
                return true;
            }
        } catch (Exception ex) {
// nothing to do here

        }

        return false;
    }

    static BluetoothAdapter getAdaptor(Context ctx) {
        BluetoothAdapter adaptor;
        // BluetoothManager exists only from API 18, so older versions use the static default
        // adapter.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adaptor = BluetoothAdapter.getDefaultAdapter();

        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            adaptor = bluetoothManager.getAdapter();

        }
        return adaptor;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "开启震动处理后台服务");
        // A null intent (sticky restart) or disabled Bluetooth does nothing. START_STICKY is still
        // returned.
        if (null != intent && isBlueToothEnabled(this)) {
            int action = intent.getIntExtra("action", -1);
            if (action == TelephonyManager.CALL_STATE_IDLE && configPref.phoneRemind().get()) {//结束电话

                Log.i(TAG, "已挂断电话，尝试停止震动");

                // Cancelling stops a delayed vibration that has not fired yet. purge drops the
                // cancelled task from the queue.
                if (mPhoneRemindTimer != null && phoneRemindDeviceCallback != null) {
                    mPhoneRemindTimer.cancel();
                    mPhoneRemindTimer.purge();
                }

                phoneRemindDeviceCallback = null;
                if (closePhoneRemindDeviceCallback == null) {
                    closePhoneRemindDeviceCallback = new ClosePhoneRemindDeviceCallback();
                }
                // The close callback is reused, so a close that already reached the device is not
                // sent again on later broadcasts.
                if (!closePhoneRemindDeviceCallback.isClosingPhoneRemindTask()) {
                    String deviceAddress = deviceBindPref.deviceAddress().get();
                    if (deviceAddress != null && !deviceAddress.isEmpty()) {
                        try {
                            BTSyncTool.findDevice(RemindService.this,
                                    closePhoneRemindDeviceCallback,
                                    deviceAddress,
                                    2);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }

                    }
                }
            } else if (action == TelephonyManager.CALL_STATE_OFFHOOK && configPref.phoneRemind().get()) {//接听电话

                Log.i(TAG, "已挂听电话，尝试停止震动");

                if (mPhoneRemindTimer != null && phoneRemindDeviceCallback != null) {
                    mPhoneRemindTimer.cancel();
                    mPhoneRemindTimer.purge();
                }

                phoneRemindDeviceCallback = null;
                if (closePhoneRemindDeviceCallback == null) {
                    closePhoneRemindDeviceCallback = new ClosePhoneRemindDeviceCallback();
                }
                if (!closePhoneRemindDeviceCallback.isClosingPhoneRemindTask()) {
                    String deviceAddress = deviceBindPref.deviceAddress().get();
                    if (deviceAddress != null && !deviceAddress.isEmpty()) {
                        try {
                            BTSyncTool.findDevice(RemindService.this,
                                    closePhoneRemindDeviceCallback,
                                    deviceAddress,
                                    2);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            } else if (action == TelephonyManager.CALL_STATE_RINGING && configPref.phoneRemind().get()) {
                Log.i(TAG, "有新来电，尝试震动");

                String phoneNumber = intent.getStringExtra("phone");
                // The preference is in seconds. For example, 3 gives 3000 ms before the vibration
                // task runs.
                long delay = configPref.vibrationDelay().get() * 1000;

                // Number and delay are fixed by the first ringing broadcast and stay until idle or
                // offhook clears the callback.
                if (null == phoneRemindDeviceCallback) {
                    phoneRemindDeviceCallback = new PhoneRemindDeviceCallback(phoneNumber, delay);
                }

                closePhoneRemindDeviceCallback = null;

                // No new connect once the task is scheduled. onError clears the flag, so the next
                // ringing broadcast retries.
                if (!phoneRemindDeviceCallback.isStartingPhoneRemindTask()) {
                    String deviceAddress = deviceBindPref.deviceAddress().get();
                    if (deviceAddress != null && !deviceAddress.isEmpty()) {
                        try {
                            BTSyncTool.findDevice(RemindService.this,
                                    phoneRemindDeviceCallback,
                                    deviceAddress,
                                    2);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            } else if ((action == SMS_REMIND) && configPref.smsRemind().get()) {
                String message = intent.getStringExtra("message");
                String body = intent.getStringExtra("body");
                Log.i(TAG, "有新短信，尝试震动:" + message);
                // Needs a non-empty sender and a body that is not among the recent five.
                if (message != null && !message.isEmpty()
                        && body != null
                        && !remindedSMS.contains(body)) {

                    // 只记住最近5条短信，避免重复提醒
                    remindedSMS.add(body);
                    // Adding a sixth distinct body drops the oldest, so the size stays at 5.
                    if (remindedSMS.size() > 5) {
                        remindedSMS.remove(0);
                    }

                    smsRemindDeviceCallback = new SmsRemindDeviceCallback(message);
                    String deviceAddress = deviceBindPref.deviceAddress().get();
                    if (deviceAddress != null && !deviceAddress.isEmpty()) {
                        try {
                            BTSyncTool.findDevice(RemindService.this,
                                    smsRemindDeviceCallback,
                                    deviceAddress,
                                    2);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        }
        return Service.START_STICKY;
    }


    /**
     * Connects for an incoming call and schedules the reminder after remindDelay ms on a new
     * daemon timer.
     */
    private class PhoneRemindDeviceCallback implements BTSyncTool.IFindDevice {
        private boolean isStartingPhoneRemindTask = false;
        private String phoneNumber;
        private long remindDelay;

        public PhoneRemindDeviceCallback(String phoneNumber, long remindDelay) {
            this.phoneNumber = phoneNumber;
            this.remindDelay = remindDelay;
        }

        public boolean isStartingPhoneRemindTask() {
            return isStartingPhoneRemindTask;
        }

        @Override
        public void onSuccess(QuinticDevice quinticDevice) {
            if (closePhoneRemindDeviceCallback != null) {
                return;
            }

            phoneRemindTimerTask = new TimerTask() {
                @Override
                public void run() {
                    String contactName = getContactDisplayNameByNumber(RemindService.this, phoneNumber);
                    Log.i(TAG, "来电" + contactName);
                    // Reminder type 1 is the call reminder, the same code closeSingleRemind(1)
                    // ends.
                    remindDevice(contactName, 1);

                }
            };

            mPhoneRemindTimer = new Timer(true);
            mPhoneRemindTimer.schedule(phoneRemindTimerTask, this.remindDelay);

            isStartingPhoneRemindTask = true;
        }

        @Override
        public void onError() {
            Log.e(TAG, "尝试3次连接设备失败");
            isStartingPhoneRemindTask = false;
        }
    }

    /**
     * Connects after a hang-up or answer and sends closeSingleRemind(1). The flag is set before
     * sending, so repeat broadcasts skip the reconnect.
     */
    private class ClosePhoneRemindDeviceCallback implements BTSyncTool.IFindDevice {

        private boolean isClosingPhoneRemindTask = false;

        public boolean isClosingPhoneRemindTask() {
            return isClosingPhoneRemindTask;
        }

        @Override
        public void onSuccess(QuinticDevice quinticDevice) {
            isClosingPhoneRemindTask = true;

            quinticDevice.closeSingleRemind(1, new QuinticCallback<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    super.onComplete(aVoid);
                    Log.i(TAG, "结束电话提醒成功");

                }

                @Override
                public void onError(QuinticException e) {
                    super.onError(e);
                    Log.i(TAG, "结束电话提醒失败");
                }

                @Override
                public void onProgress(int progress) {
                    super.onProgress(progress);
                }
            });
        }

        @Override
        public void onError() {
            Log.e(TAG, "尝试3次连接设备失败");
            isClosingPhoneRemindTask = false;
        }
    }

    /**
     * message holds the sender number, which is looked up in contacts. The reminder runs without
     * delay, as type 2.
     */
    private class SmsRemindDeviceCallback implements BTSyncTool.IFindDevice {
        private String message;

        public SmsRemindDeviceCallback(String message) {
            this.message = message;
        }

        @Override
        public void onSuccess(QuinticDevice quinticDevice) {
            smsRemindTimerTask = new TimerTask() {
                @Override
                public void run() {
                    String contactName = getContactDisplayNameByNumber(RemindService.this,
                            message);
                    Log.i(TAG, "短信" + contactName);

                    remindDevice(contactName, 2);
                }
            };

            mSmsRemindTimer = new Timer(true);
            mSmsRemindTimer.schedule(smsRemindTimerTask, 0);
        }

        @Override
        public void onError() {
            Log.e(TAG, "尝试3次连接设备失败");
        }
    }

    private void remindDevice(String number, int action) {
        // Sends through QuinticBleAPISdk.resultDevice, not the device given to the callback. If it
        // is null, nothing is sent.
        QuinticDevice quinticDevice = QuinticBleAPISdk.resultDevice;

        if (quinticDevice != null) {
            quinticDevice.singleRemind(action, number, new QuinticCallback<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    super.onComplete(aVoid);
                    Log.i(TAG, "手环提醒成功");
                }

                @Override
                public void onError(QuinticException e) {
                    Log.i(TAG, "手环提醒失败");
                }

                @Override
                public void onProgress(int progress) {
                    super.onProgress(progress);
                }
            });
        }
    }

    /**
     * Returns the contact display name, or the number itself when no contact matches. A null
     * phoneNumber throws at equals.
     */
    public static String getContactDisplayNameByNumber(android.content.Context context,
                                                       String phoneNumber) {
        String name = phoneNumber;
        if (name.equals("\u672a\u77e5\u53f7\u7801")) {
            return name;
        }
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        ContentResolver contentResolver = context.getContentResolver();
        Cursor contactLookupCursor = contentResolver.query(uri, new String[]{
                PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (null != contactLookupCursor && contactLookupCursor.getCount() > 0) {
                // Only the first matching contact is used.
                contactLookupCursor.moveToNext();
                name = contactLookupCursor
                        .getString(contactLookupCursor
                                .getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            // Closed in finally, so a failing getString still releases the cursor.
            if (null != contactLookupCursor) {
                contactLookupCursor.close();
            }
        }

        return name;
    }
}

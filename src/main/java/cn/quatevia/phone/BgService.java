package cn.quatevia.phone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.quatevia.bluetooth.BTSyncTool;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 进程
 *
 */
@EService
public class BgService extends Service {
    /**
     * Service kept running in the background: it restarts itself when destroyed and runs a logging
     * timer every minute.
     */
    public static final String TAG = "BgService";

    private Timer mTimer;
    private TimerTask mTimerTask;

    @Pref
    DeviceBindPref_ deviceBindPref;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    /**
     * Starts the timer on creation. onStartCommand starts another one only if mTimer is still
     * null.
     */
    public void onCreate() {
        Log.i(TAG, "onCreate().");

        startTimer();

        super.onCreate();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy().");

        //启动进程，保证BgService 始终存活
        Intent localIntent = new Intent();
        // The restart targets the generated BgService_ class, not this base class.
        localIntent.setClass(this, BgService_.class);
        localIntent.setAction("cn.quatevia.bgservice");        //设定的BgService的action
        this.startService(localIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //启动定时器
        if (mTimer == null) {
            startTimer();
        }

        // START_STICKY is passed to the superclass in place of the incoming flags. The start mode
        // returned is whatever the superclass returns.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    private void startTimer() {
        // Daemon timer, so its thread alone does not keep the process alive. The task runs at
        // once, then every 60 * 1 * 1000 = 60000 ms.
        mTimer = new Timer(true);
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                Log.i(TAG, "BGService");
            }
        };

        // 1分钟
        mTimer.schedule(mTimerTask, 0, 60 * 1 * 1000);

    }

    /**
     * Callback for BTSyncTool.findDevice. On success it only asks the device for its battery
     * percentage.
     */
    private class FindDeviceCallback implements BTSyncTool.IFindDevice {
        @Override
        public void onSuccess(QuinticDevice quinticDevice) {
            Log.e(TAG, "连接设备成功");

            quinticDevice.getBatteryPercentage(new QuinticCallback<Integer>() {
                @Override
                public void onComplete(Integer batteryPercentage) {
                    super.onComplete(batteryPercentage);
                }
            });
        }

        @Override
        public void onError() {
            Log.e(TAG, "连接设备失败");
        }
    }
}

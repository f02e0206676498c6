package cn.quatevia.phone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Watches the SMS provider while it runs: SMSObserver reads each new inbox message and
 * SMSHandler passes it to RemindService, which notifies the bracelet.
 */
public class SmsService extends Service {
    public static final String TAG = "SmsService";

    private SMSObserver mObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate().");
        mObserver = new SMSObserver(getContentResolver(), new SMSHandler(this));
        getContentResolver().registerContentObserver(SMS.CONTENT_URI, true, mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }
}

package cn.quatevia.phone;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import standin.StartApp;
import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An incoming call and a new SMS reach the bracelet as reminders. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    private Application app;

    @After
    public void tearDown() {
        QuinticBleAPISdk.getInstanceFactory(app).abort();
    }

    /** Android's part: the services the app starts run, one instance each, until the bracelet has shown n reminders. */
    private void runUntilAlerts(RemindService service, Bracelet bracelet, int n) throws InterruptedException {
        for (int i = 0; i < 200 && bracelet.getAlerts().size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                service.onStartCommand(started, 0, i);
            }
            Thread.sleep(50);
        }
    }

    @Test(timeout = 60000)
    public void callAndSmsAreShownOnTheBracelet() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        QuinticBleAPISdk.resultDevice = null;
        new DeviceBindPref_(app).deviceAddress().put("C0:00:00:00:09:06");
        new ConfigPref_(app).phoneRemind().put(true);
        new ConfigPref_(app).vibrationDelay().put(0);
        new ConfigPref_(app).smsRemind().put(true);
        Bracelet bracelet = new Bracelet("C0:00:00:00:09:06", 300);
        bracelet.powerOn(app);
        RemindService service = Robolectric.buildService(RemindService_.class).create().get();
        Robolectric.buildService(SmsService.class).create(); // as the main screen starts it

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13900000001"));
        runUntilAlerts(service, bracelet, 1);
        assertEquals(Arrays.asList("1 13900000001"), bracelet.getAlerts());

        // a message arrives in the phone's SMS inbox
        Robolectric.setupContentProvider(StartApp.SmsInbox.class, "sms");
        StartApp.receiveSms("13900000002", "晚上一起吃饭");
        runUntilAlerts(service, bracelet, 2);
        assertEquals(Arrays.asList("1 13900000001", "2 13900000002"), bracelet.getAlerts());
    }
}
